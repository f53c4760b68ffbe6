/*
 * Wraps JsonRequestProxy POST and GET calls and turns each JSON response into a success or failure
 * callback on an OnHttpStorageListener. A response counts as success only when its "result" field
 * equals "success". Otherwise the "message" field becomes the HttpException text. Transport errors
 * produce an HttpException with no message. Only post also checks "errorcode" and logs the user
 * out when the code means the user is not logged in.
 */
package com.hk1949.jkhypat.global.data.storage.http;

import android.util.Log;

import com.hk1949.baselib.dataparse.DataParser;
import com.hk1949.baselib.dataparse.DataParserFactory;
import com.hk1949.jkhypat.base.BaseApplication;
import com.hk1949.request.JsonRequestProxy;

/**
 * HTTP调用类
 * */
public class HttpStorage {

    /**
     * Parser obtained from DataParserFactory once per instance and shared by the response
     * callbacks of every request made through this instance.
     */
    private DataParser dataParser;

    public HttpStorage() {

        dataParser = DataParserFactory.getDataParser();
    }

    /**
     * 调用Http Post 接口
     * @param url 接口地址
     * @param content 请求参数
     * @param listener 请求监听
     * */
    public void post(final String url, String content, final OnHttpStorageListener listener) {

        // A new proxy and listener are created per call, so concurrent requests do not share
        // callback state.
        JsonRequestProxy request = new JsonRequestProxy(url);
        request.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResult(String data) {
                    Log.e("O_O","HttpStorage onResult");
                    // Compares the parsed field to the constant, so a missing or null "result"
                    // falls into the failure branch instead of throwing.
                    if ("success".equals(dataParser.getValue(data, "result", String.class))) {
                        listener.onHttpSuccess(data);
                    } else {
                        listener.onHttpFail(new HttpException(dataParser.getValue(data, "message", String.class)));
                    }
                    // Checked after the listener has already been notified, so the logout happens
                    // in addition to the success or failure callback.
                    String errorCode = dataParser.getValue(data, "errorcode", String.class);
                    // 未登录时退出登录
                    if ("ESYS0001".equals(errorCode)) {
                        BaseApplication.getInstance().logoutFromApp();
                    }
            }

            @Override
            public void onResponseSuccess(String data) {

            }

            @Override
            public void onResponseError(String erroMessage) {

                // Network-level errors carry no server message; the error text from the proxy is
                // not forwarded.
                listener.onHttpFail(new HttpException());
            }

            @Override
            public void onResponseLocal(String data) {

            }
        });
        request.post(getParams(content));
    }

    /**
     * 调用http get 接口
     * @param url 接口地址
     * @param content 请求参数
     * @param listener 请求监听
     * */
    public void get(String url, String content, final OnHttpStorageListener listener) {

        JsonRequestProxy request = new JsonRequestProxy(url);
        request.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResult(String data) {

                // Same success test as post, but this path does not check errorcode, so a
                // not-logged-in response here only reaches onHttpFail.
                if ("success".equals(dataParser.getValue(data, "result", String.class))) {
                    listener.onHttpSuccess(data);
                } else {
                    listener.onHttpFail(new HttpException(dataParser.getValue(data, "message", String.class)));
                }
            }

            @Override
            public void onResponseSuccess(String data) {

            }

            @Override
            public void onResponseError(String erroMessage) {

                listener.onHttpFail(new HttpException());
            }

            @Override
            public void onResponseLocal(String data) {

            }
        });
        request.get(getParams(content));
    }

    /**
     * A null or empty body is replaced by "{}", so the proxy always receives a JSON object string;
     * for example, passing "" sends "{}".
     */
    private String getParams(String params) {

        if (params == null || params.length() == 0) {
            return "{}";
        } else {
            return params;
        }
    }
}
