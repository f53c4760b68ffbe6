/*
 * Fetches an image over HTTP on a background thread, reads the whole body into a byte array, and
 * decodes it twice. The first pass reads only the size; the second decodes the image scaled down
 * toward the screen width. The outcome is posted through a Handler created on the calling thread
 * before the worker starts, and reaches DownLoadListener as getBitmap or error.
 */
package com.hk1949.jkhypat.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import io.bugtags.agent.instrumentation.HttpInstrumentation;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * @ClassName: DownloadBitmap 
 * @Description: 通过图片的URL获得图片BITMAP
 *
 */
public class DownloadBitmap {
	
	/**
	 * Must be called on a thread with a Looper, because the Handler binds to it and both callbacks
	 * run there. Failures, including OutOfMemoryError, reach error() instead of the declared
	 * IOException.
	 */
	public static void download(final Context context, final String imgURL, final DownLoadListener mDownLoadListener) throws IOException {
		final Handler mHandler = new Handler();
		new Thread(){
			@Override
			public void run() {
				try {
					Logger.test("download imgURL "+imgURL);
					BitmapFactory.Options opts = new  BitmapFactory.Options();
					URL url = new URL(imgURL);
					HttpGet httpRequest = new HttpGet(url.toURI());
					HttpClient httpclient = new DefaultHttpClient();  
					// httpclient is a non-null HttpClient, so the instanceof test is true and the
					// request always goes through HttpInstrumentation.execute.
					HttpResponse response = (HttpResponse) (!(httpclient instanceof HttpClient) ? httpclient.execute(httpRequest) : HttpInstrumentation.execute((HttpClient) httpclient, httpRequest));  
					HttpEntity entity = response.getEntity(); 
					BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
					InputStream input = bufHttpEntity.getContent();
					// Both decode passes reuse this one array, so the network body is read only
					// once.
					byte[] data =getBytes(input);
					// With inJustDecodeBounds set, decodeByteArray only fills outWidth and
					// outHeight and allocates no pixels.
					opts.inJustDecodeBounds = true;  
				 	Bitmap bm = BitmapFactory.decodeByteArray(data, 0,  data.length,opts);   
					DisplayMetrics dm = ScreenUtil.getScreenMetrics((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
					// The ratio is truncated. A 2160-pixel-wide image on a 1080-pixel-wide screen
					// gives 2, while any image narrower than the screen gives 0, which
					// BitmapFactory treats as 1. BitmapFactory also rounds other values down to a
					// power of two, so 3 decodes as 2.
					int scale = (int)((float)opts.outWidth / (float)dm.widthPixels);
					Logger.test("原始图片 尺寸（宽高 ）"+opts.outWidth+"*"+opts.outHeight); 
					Logger.e("目标缩放倍数  "+scale); 
					opts.inSampleSize = scale;   
					opts.inJustDecodeBounds = false; 
					bm = BitmapFactory.decodeByteArray(data, 0,  data.length,opts); 
					Logger.test("实际图片 尺寸（宽高 ）"+bm.getWidth()+"*"+bm.getHeight());
					final Bitmap final_bm = bm;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if(final_bm == null)
								mDownLoadListener.error();
							else
								mDownLoadListener.getBitmap(final_bm);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					if(mDownLoadListener != null)
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mDownLoadListener.error();
						}
					});
				}catch(OutOfMemoryError e)
				{   
					 System.gc();   
					 e.printStackTrace(); 
					 if(mDownLoadListener != null)
					 mHandler.post(new Runnable() {
						@Override
						public void run() {
							mDownLoadListener.error();
						}
					 });
				}
			}
		}.start();
	}
	
	/**
	 * Reads the stream in 2048-byte chunks until it reaches the end. An IOException ends the loop
	 * and returns whatever bytes were read so far, which may be none.
	 */
	private static byte[] getBytes(InputStream is){
		 ByteArrayOutputStream baos = new ByteArrayOutputStream();       
	        byte[] b = new byte[2048]; 
	        int len = 0;     
	        try {  
	            while((len = is.read(b, 0, b.length)) != -1) {  
	                baos.write(b, 0, len);  
	                baos.flush();  
	            }
	        } catch (IOException e) {  
	            e.printStackTrace();  
	        }  
	        return baos.toByteArray();
	}
	
	/**
	 * Callback pair for download; both methods run on the thread the Handler was created on.
	 */
	public interface DownLoadListener{
		public void getBitmap(Bitmap bitmap);
		public void error();
	}
}
