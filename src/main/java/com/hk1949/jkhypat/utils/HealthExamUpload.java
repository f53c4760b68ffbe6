/*
 * Sends multipart POST requests with Apache HttpClient and returns the response body as a single
 * string. Each method creates a fresh DefaultHttpClient and adds every file as a part under the
 * repeated name "files", together with text fields. It then executes the request through
 * HttpInstrumentation and joins the body lines. The uploadFile overloads differ in which fields go
 * with the files, while updateFile sends new files, renames of stored files and ids to delete in
 * one request. Caught failures are printed and return the text read so far, often "".
 */
package com.hk1949.jkhypat.utils;

import com.hk1949.jkhypat.physicalexam.data.model.FileInfo;
import com.hk1949.jkhypat.physicalexam.data.model.HealthReport;

import io.bugtags.agent.instrumentation.HttpInstrumentation;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class HealthExamUpload {
	/**
	 * The photourl argument is sent as the userId text field. No timeouts are set here. Because
	 * Exception is caught, any runtime failure also ends in the partial or empty string.
	 */
	public static String uploadFile(String server, String photourl, List<File> photofilelist)// 上傳文件
	{
		String returninfo = "";
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(server);

		try {
			MultipartEntityBuilder entity = MultipartEntityBuilder.create();
			// BROWSER_COMPATIBLE makes httpmime write minimal part headers, the way HTML form
			// posts do.
			entity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
			entity.addTextBody("userId", photourl);
			for (File file : photofilelist) {
				FileBody photo = new FileBody(file);
				entity.addPart("files", photo);
			}

			HttpEntity httpEntity = entity.build();
			httppost.setEntity(httpEntity);
			
			HttpResponse response;
			// httpclient is a non-null HttpClient, so this test is false and the instrumented
			// branch always runs.
			if (!(httpclient instanceof HttpClient)) {
				response = httpclient.execute(httppost);
			} else {
				response = HttpInstrumentation.execute((HttpClient) httpclient, httppost);
			}
			if (null != response) {
				InputStream in = response.getEntity().getContent();
				// InputStreamReader decodes with the platform default charset. readLine drops line
				// breaks, so a multi-line body comes back joined without separators.
				BufferedReader br = new BufferedReader(new InputStreamReader(in));
				String line = null;
				while ((line = br.readLine()) != null) {
					returninfo += line;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// Shutting down the connection manager in finally releases its connections whether or
			// not the request succeeded.
			httpclient.getConnectionManager().shutdown();
		}
		Logger.e("UploadFile", returninfo);
		return returninfo;
	}

	/**
	 * Works like the first overload but has no userId field and sets 10-second timeouts. Only
	 * IOException is caught, so other exceptions reach the caller after the finally shutdown.
	 */
	public static String uploadFile(String server, List<File> photofilelist)// 上傳文件
	{
		String returninfo = "";
		HttpClient httpclient = new DefaultHttpClient();

		// These keys are the HttpClient parameter names for the connect timeout and the socket
		// read timeout, both in milliseconds, so 10*1000 means 10 seconds.
		httpclient.getParams().setParameter("http.connection.timeout", 10*1000);
		httpclient.getParams().setParameter("http.socket.timeout", 10*1000);
		
		HttpPost httppost = new HttpPost(server);

		try {
			MultipartEntityBuilder entity = MultipartEntityBuilder.create();
			entity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
			for (File file : photofilelist) {
				FileBody photo = new FileBody(file);
				entity.addPart("files", photo);
				Logger.e("路径 "+file.getAbsolutePath());
			}

			HttpEntity httpEntity = entity.build();
			httppost.setEntity(httpEntity);
			
			
			HttpResponse response;
			if (!(httpclient instanceof HttpClient)) {
				response = httpclient.execute(httppost);
			} else {
				response = HttpInstrumentation.execute((HttpClient) httpclient, httppost);
			}
			if (null != response) {
				InputStream in = response.getEntity().getContent();
				BufferedReader br = new BufferedReader(new InputStreamReader(in));
				String line = null;
				while ((line = br.readLine()) != null) {
					returninfo += line;
				}
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		Logger.e("UploadFile", returninfo);
		return returninfo;
	}
	
	/**
	 * bean must be non-null because its hospitalIdNo is read for logging before anything else.
	 * picList must be non-null as well. Only IOException is caught here.
	 */
	public static String uploadFile(String server, List<FileInfo> picList, HealthReport bean) {
		Logger.e(" bean.hospitalIdNo ", " bean.hospitalIdNo "+bean.hospitalIdNo);
		String returninfo = "";
		HttpClient httpclient = new DefaultHttpClient();
		httpclient.getParams().setParameter("http.connection.timeout", 10*1000);
		httpclient.getParams().setParameter("http.socket.timeout", 10*1000);
		HttpPost httppost = new HttpPost(server);
		try {


        	// Parts built with this ContentType are declared as UTF-8 and carry the rename and
        	// hospital-name text. Fields added through addTextBody use the builder's default
        	// content type instead.
        	ContentType contentType = ContentType.create("text/plain", "UTF-8");
            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			// The builder charset covers part headers such as file names, and here it follows the
			// device default.
			builder.setCharset(Charset.defaultCharset());	//设置请求的编码格式
            builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
			// Each file part is immediately followed by its renames part, so the nth file and the
			// nth rename match only by position.
			for (FileInfo pic : picList) {
                Logger.e(" 名稱-- " + pic.fileRename + " 路徑 --" + pic.filePath);
                FileBody filebody = new FileBody(new File(pic.getFilePath()));
                builder.addPart("files", filebody);
                StringBody stringBody = new StringBody(pic.fileRename, contentType);
                builder.addPart("renames", stringBody);
            }
			StringBody hospName = new StringBody(bean.hospitalName, contentType);
			builder.addPart("hospitalName", hospName);
			// hospitalIdNo, personIdNo and physicalDateTime are sent as the string form produced
			// by concatenation.
			builder.addTextBody("hospitalIdNo", "" + bean.hospitalIdNo);
			Logger.e("医院名 " + bean.hospitalName +" 类型  "+bean.archiveType);
			builder.addTextBody("personIdNo", "" + bean.personIdNo);
			builder.addTextBody("physicalDateTime", "" + bean.physicalDateTime);
			Logger.e(" uploadFile bean ", " uploadFile physicalDateTime "+bean.physicalDateTime);
			
			HttpEntity httpEntity = builder.build();
			httppost.setEntity(httpEntity);
			
			HttpResponse response;
			if (!(httpclient instanceof HttpClient)) {
				response = httpclient.execute(httppost);
			} else {
				response = HttpInstrumentation.execute((HttpClient) httpclient, httppost);
			}
			if (null != response) {
				InputStream in = response.getEntity().getContent();
				BufferedReader br = new BufferedReader(new InputStreamReader(in));
				String line = null;
				while ((line = br.readLine()) != null) {
					returninfo += line;
				}
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		Logger.e("UploadFile", returninfo);
		return returninfo;  
	}
	
	/** update 已有文件的重命名 */
	public static String updateFile(String server, List<FileInfo> picList, List<FileInfo> addPicList, HealthReport bean, ArrayList<FileInfo> deletedFiles) {
		// picList, addPicList, deletedFiles and bean must all be non-null, because their sizes or
		// fields are read before the request is built. Only IOException is caught, and any other
		// exception propagates.
		Logger.e("updateFile", " picList " + picList.size() + " addPicList " + addPicList.size());
		String returninfo = "";
		HttpClient httpclient = new DefaultHttpClient();
		httpclient.getParams().setParameter("http.connection.timeout", 10*1000);
		httpclient.getParams().setParameter("http.socket.timeout", 10*1000);
		HttpPost httppost = new HttpPost(server);
		try {
			ContentType contentType = ContentType.create("text/plain", "UTF-8");
			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			builder.setCharset(Charset.defaultCharset());	//设置请求的编码格式
			builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
			/** 新添加的图片 */
			for(int j=0; j<addPicList.size(); j++) {
				// New files use the same file-then-rename pairing as uploadFile, so each rename
				// matches its file by position.
				FileInfo pic = addPicList.get(j);
				Logger.e(" 名稱-- " + pic.fileRename + " 路徑 --" + pic.filePath);
                FileBody filebody = new FileBody(new File(pic.getFilePath()));
                builder.addPart("files", filebody);
                StringBody stringBody = new StringBody(pic.fileRename, contentType);
                builder.addPart("renames", stringBody);
			}
			/** 不更动地址只改名的图片 */
			int i = 0;
			// i starts at 0 and rises by one per stored file, so both fields of a file share one
			// index, as in fileInfos[0].fileRename and fileInfos[0].fileIdNo.
			for (FileInfo pic : picList) {
				StringBody fileRenameBody = new StringBody(pic.fileRename, contentType);
				builder.addPart("fileInfos[" + i + "].fileRename", fileRenameBody);
				StringBody fileIdNo = new StringBody(pic.fileIdNo + "", contentType);
				builder.addPart("fileInfos[" + i + "].fileIdNo", fileIdNo);
				i++;
				Logger.e("picList", " pic.fileIdNo "+pic.fileIdNo +" pic.fileRename "+pic.fileRename);
			}
			//	删除的图片
			for (int j = 0; j< deletedFiles.size(); j++) {
				FileInfo delfile = deletedFiles.get(j);
				Logger.e(" delfile.fileIdNo ", " delfile.fileIdNo "+delfile.fileIdNo);
				// Every deleted id is added under the same name, so the server receives a repeated
				// field. An empty deletedFiles list sends no such field.
				builder.addTextBody("delFileInfoIdNoList", ""+delfile.fileIdNo);
			}
			StringBody hospName = new StringBody(bean.hospitalName, contentType);
			builder.addPart("hospitalName", hospName);
			Logger.e(" bean.getVisitIdNo() ", " bean.getVisitIdNo() " + bean.getVisitIdNo());
			// This request carries visitIdNo in the place where uploadFile sends hospitalIdNo.
			builder.addTextBody("visitIdNo", "" + bean.getVisitIdNo());
			Logger.e("医院名 " + bean.hospitalName + " 类型  " + bean.archiveType);
			builder.addTextBody("personIdNo", "" + bean.personIdNo);
			Logger.e("updateFile ", "updateFile get personIdNo" + bean.personIdNo + " personName value " + bean.personName);
			builder.addTextBody("physicalDateTime", bean.physicalDateTime + "");
			Logger.e(" updateFile bean ", " updateFile physicalDateTime " + bean.physicalDateTime);
			HttpEntity httpEntity = builder.build();
			httppost.setEntity(httpEntity);

			HttpResponse response;
			if (!(httpclient instanceof HttpClient)) {
				response = httpclient.execute(httppost);
			} else {
				response = HttpInstrumentation.execute((HttpClient) httpclient, httppost);
			}
			if (null != response) {
				InputStream in = response.getEntity().getContent();
				BufferedReader br = new BufferedReader(new InputStreamReader(in));
				String line = null;
				while ((line = br.readLine()) != null) {
					returninfo += line;
				}
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		Logger.e("UploadFile", returninfo);
		return returninfo;
	}
}
