/*
 * Sends one JSON request through the application's Volley queue and reports to a
 * JsonResponseListener. Before sending, post and get can serve an unexpired copy from CacheUtil,
 * keyed by cache_name plus an MD5 of URL and params. A cache hit calls onResponseLocal then
 * onResult and touches no network. Otherwise the request goes out with fixed and extra headers, no
 * retries and the configured timeout. Valid responses can be written to the cache. Success calls
 * onResponseSuccess then onResult. Errors are mapped to user-facing messages. Each request sent is
 * registered with JsonRequestProxyHolder and removed on success or error.
 */
package com.hk1949.request;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.hk1949.baselib.dataparse.HKJsonUtil;
import com.hk1949.jkhypat.base.BaseApplication;
import com.hk1949.jkhypat.utils.AppVersionUtil;
import com.hk1949.jkhypat.utils.CacheUtil;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.jkhypat.utils.MD5;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//一个JsonRequest请求代理
public class JsonRequestProxy implements Response.ErrorListener, Response.Listener<String> {
    //5秒超时
    private int timeout = 5000;
    private String mUrl = "";
    private JsonRequest<String> jsonRequest;
    /**
     * mCacheUtil is set only by the Context constructor; without it canCache has no effect and
     * every call goes to the network.
     */
    CacheUtil mCacheUtil;
    boolean canCache = false;
    /**
     * Passed unchanged to CacheUtil.readObject as the expiry for cached entries.
     */
    long cache_time = -1;
    String cache_name = "";

    public JsonRequestProxy(final String url) {
        mUrl = url;
    }

    /**
     * Deletes the files under the app files directory whose type matches cache_name and logs how
     * many were removed.
     */
    public void clearCache() {
        if (mCacheUtil != null)
            Logger.e("清除缓存文件 " + mCacheUtil.clearTypeCacheFolder(mCacheUtil.getContext().getFilesDir(), cache_name) + " 个");
    }

    //请求响应监听
    JsonResponseListener mJsonResponseListener;

    public void setJsonResponseListener(JsonResponseListener listener) {
        mJsonResponseListener = listener;

    }

    public void setCacheName(String name) {
        cache_name = name;
    }

    public JsonRequestProxy(Context context, final String url) {
        this(url);
        mCacheUtil = CacheUtil.getInstance(context);
    }

    public void setCacheTime(long time) {
        cache_time = time;
    }

    public void setCache(boolean cache) {
        canCache = cache;
    }

    public String getURL() {
        return mUrl;
    }

    public void setURL(String url) {
        mUrl = url;
    }


    public void setTimeout(int time) {
        timeout = time;
    }

    /**
     * These overloads all end in post(Object, String); the no-argument form sends "{}", which is
     * non-empty and so still goes out.
     */
    public void post(String json) {
        post(null, json);
    }

    public void post(JSONObject json) {
        post(null, json.toString());
    }

    public void post(Map<String, String> requestParams) {
        post(null, new JSONObject(requestParams).toString());
    }

    public void post() {
        post(null, new JSONObject().toString());
    }

    public void post(Object tag, String params) {
        // An empty or null params string does nothing at all, and no listener callback fires.
        if (!TextUtils.isEmpty(params)) {
            Logger.e(JsonRequestProxy.class.getSimpleName(), mUrl);
            Logger.e(JsonRequestProxy.class.getSimpleName(), params);
            // Cache key: cache_name + "_" + MD5(url + "_" + params). The same URL with different
            // params, or with the same params under another cache_name, gets its own file.
            final String origin_file_name = cache_name + "_" + MD5.encodeByMD5(getURL() + "_" + params);
            if (mCacheUtil != null && canCache) {
                /**
                 * 读取未过期的缓存
                 */
                JsonBean cached_bean = (JsonBean) mCacheUtil.readObject(origin_file_name,
                        cache_time/*缓存过期时间*/);
                // On a hit the method returns before building a request, so nothing is added to
                // the queue or to JsonRequestProxyHolder.
                if (cached_bean != null) {
                    Logger.e("缓存 未过期 返回");
                    if (mJsonResponseListener != null) {
                        mJsonResponseListener.onResponseLocal(cached_bean.getJson());
                        mJsonResponseListener.onResult(cached_bean.getJson());
                        Logger.e(getClass().getSimpleName(), "cache" + cached_bean.getJson());
                    }
                    return;
                } else {
                    Logger.e("缓存 过期或不存在 重新网络请求");
                }
            }
            jsonRequest = new JsonRequest<String>(Request.Method.POST, mUrl, params, JsonRequestProxy.this, JsonRequestProxy.this) {
                //设置请求头
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Accept", "application/json");
                    headers.put("Content-Type", "application/json; charset=UTF-8");
                    headers.put("devicetype", "android");//添加设备类型
                    headers.put("version", "" + AppVersionUtil.getAppVersionName(BaseApplication.getInstance()));//添加版本号
                    // Extra headers are copied after the defaults, so addHeader can override any
                    // of them, for example Content-Type.
                    for (Map.Entry<String, String> header : extraHeaders.entrySet()) {
                        headers.put(header.getKey(), header.getValue());
                    }
                    return headers;
                }

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    // Bodies that fail HKJsonUtil.isValidateJsonData become a ParseError and reach
                    // onErrorResponse, never the listener's success path.
                    if (!HKJsonUtil.isValidateJsonData(response.data, HttpHeaderParser.parseCharset(response.headers))) {
                        return Response.error(new ParseError(response));
                    }
                    String jsonString = null;
                    try {
                        jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

                        /**
                         * 只缓存result为success的响应
                         */
                        if (mCacheUtil != null && canCache) {
                            // With caching on, a body without a "result" key throws JSONException
                            // here and is returned as a ParseError. Only a result of "success" is
                            // written to the cache.
                            String result = new JSONObject(jsonString).getString("result");
                            if ("success".equals(result)) {
                                JsonBean bean = new JsonBean(jsonString);
                                mCacheUtil.saveObject(bean, origin_file_name);
                            }

                        }

                        return Response.success(jsonString, HttpHeaderParser.parseCacheHeaders(response));
                    } catch (UnsupportedEncodingException | JSONException e) {
                        return Response.error(new ParseError(e));
                    }
                }
            };
            // Timeout in milliseconds, 0 retries and backoff 0, so each request is tried exactly
            // once.
            DefaultRetryPolicy policy = new DefaultRetryPolicy(
                    timeout,
                    0,//最大重试次数
                    0f
            );
            jsonRequest.setRetryPolicy(policy);
            if (tag != null)
                jsonRequest.setTag(tag);
            BaseApplication.getInstance().getRequestQueue().add(jsonRequest);
            // The holder keeps the request until onResponse or onErrorResponse removes it.
            JsonRequestProxyHolder.getInstance().put(jsonRequest);
        }
    }


    public void get(String json) {
        get(null, json);
    }

    public void get(JSONObject json) {
        get(null, json.toString());
    }

    public void get(Map<String, String> requestParams) {
        get(null, new JSONObject(requestParams).toString());
    }

    public void get() {
        get(null, new JSONObject().toString());
    }

    public void get(Object tag, String params) {
        if (!TextUtils.isEmpty(params)) {
            Logger.e(JsonRequestProxy.class.getSimpleName(), mUrl);
            Logger.e(JsonRequestProxy.class.getSimpleName(), params);
            final String origin_file_name = cache_name + "_" + MD5.encodeByMD5(getURL() + "_" + params);
            if (mCacheUtil != null && canCache) {
                /**
                 * 读取未过期的缓存
                 */
                JsonBean cached_bean = (JsonBean) mCacheUtil.readObject(origin_file_name,
                        cache_time/*缓存过期时间*/);
                if (cached_bean != null) {
                    Logger.e("缓存 未过期 返回");
                    if (mJsonResponseListener != null) {
                        mJsonResponseListener.onResponseLocal(cached_bean.getJson());
                        mJsonResponseListener.onResult(cached_bean.getJson());
                        Logger.e(getClass().getSimpleName(), "cache" + cached_bean.getJson());
                    }
                    return;
                } else {
                    Logger.e("缓存 过期或不存在 重新网络请求");
                }
            }

            // GET sends no body; the params JSON is turned into query parameters by appendQuery.
            jsonRequest = new JsonRequest<String>(Request.Method.GET, appendQuery(mUrl, params), null, JsonRequestProxy.this, JsonRequestProxy.this) {
                //设置请求头
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Accept", "application/json");
                    headers.put("Content-Type", "application/json; charset=UTF-8");
                    headers.put("devicetype", "android");//添加设备类型
                    headers.put("version", "" + AppVersionUtil.getAppVersionName(BaseApplication.getInstance()));//添加版本号
                    for (Map.Entry<String, String> header : extraHeaders.entrySet()) {
                        headers.put(header.getKey(), header.getValue());
                    }
                    return headers;
                }

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    if (!HKJsonUtil.isValidateJsonData(response.data, HttpHeaderParser.parseCharset(response.headers))) {
                        return Response.error(new ParseError(response));
                    }
                    String jsonString = null;
                    try {
                        jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

                        /**
                         * 响应存入缓存
                         */
                        if (mCacheUtil != null && canCache) {
                            // Unlike post, get caches every response that passes validation,
                            // whatever its result field says.
                            JsonBean bean = new JsonBean(jsonString);
                            mCacheUtil.saveObject(bean, origin_file_name);
                        }

                        return Response.success(jsonString, HttpHeaderParser.parseCacheHeaders(response));
                    } catch (UnsupportedEncodingException e) {
                        return Response.error(new ParseError(e));
                    }
                }
            };
            DefaultRetryPolicy policy = new DefaultRetryPolicy(
                    timeout,
                    0,//最大重试次数
                    0f
            );
            jsonRequest.setRetryPolicy(policy);
            if (tag != null)
                jsonRequest.setTag(tag);
            BaseApplication.getInstance().getRequestQueue().add(jsonRequest);
            JsonRequestProxyHolder.getInstance().put(jsonRequest);
        }
    }


    /**
     * Adds each top-level key of the params JSON as a URL-encoded pair. It uses '?' unless the URL
     * already has one, then '&'. For example, "/list" with {"page":"1","q":"a b"} becomes
     * "/list?page=1&q=a+b", with keys in the order JSONObject.keys() gives them. If params are not
     * valid JSON, the URL is returned unchanged.
     */
    static String appendQuery(String url, String params) {
        try {
            JSONObject obj = new JSONObject(params);
            StringBuilder sb = new StringBuilder(url);
            char sep = url.contains("?") ? '&' : '?';
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                sb.append(sep).append(URLEncoder.encode(key, "UTF-8")).append('=')
                        .append(URLEncoder.encode(obj.optString(key), "UTF-8"));
                sep = '&';
            }
            return sb.toString();
        } catch (JSONException | UnsupportedEncodingException e) {
            return url;
        }
    }

    /**
     * Cancels only the request made by the latest post or get call on this proxy.
     */
    public void cancel() {
        if (jsonRequest != null)
            jsonRequest.cancel();
    }

    /**
     * Volley success callback: onResponseSuccess comes before onResult, which lets listeners
     * handle data before hiding their dialog.
     */
    @Override
    public void onResponse(String jsonStr) {
        if (mJsonResponseListener != null) {
            mJsonResponseListener.onResponseSuccess(jsonStr);
            mJsonResponseListener.onResult(jsonStr);
        }
        JsonRequestProxyHolder.getInstance().remove(jsonRequest);
    }

    private Map<String, String> extraHeaders = new HashMap<String, String>();

    @Override
    public void onErrorResponse(VolleyError error) {


        // 访问不成功，在这里对访问失败的情况进行统一处理
        Logger.e(getClass().getSimpleName() + "_ERROR", error.getMessage() + ";" + error.getCause() + ";" + error.toString() + ";" + mUrl);
        if (mJsonResponseListener != null) {
            // The error becomes one message. A TimeoutError is recognised by its toString matching
            // the class name. No cause, or a connect or unknown-host cause, gives the poor-network
            // text; any other IOException gives the network-error text; anything else passes
            // getMessage through.
            if ("com.android.volley.TimeoutError".equals(error.toString().trim())) {
                mJsonResponseListener.onResponseError("请求超时,请稍后再试!");
            } else if (error.getCause() == null) {
                mJsonResponseListener.onResponseError("网络状况不好,请稍后再试!");
            } else if (error.getCause() instanceof ConnectException
                    || error.getCause() instanceof UnknownHostException) {
                mJsonResponseListener.onResponseError("网络状况不好,请稍后再试!");
            } else if (error.getCause() instanceof IOException) {
                mJsonResponseListener.onResponseError("网络异常,请稍后再试!");
            } else {
                mJsonResponseListener.onResponseError(error.getMessage() + "");
            }
        }
        // The request is removed from the holder even when no listener is set.
        JsonRequestProxyHolder.getInstance().remove(jsonRequest);
    }


    //添加头部
    public void addHeader(String key, String value) {
        // Headers are read when Volley builds the request, so addHeader takes effect for requests
        // that have not been dispatched yet; repeating a key keeps the last value.
        extraHeaders.put(key, value);
    }


    //异步回调监听
    public interface JsonResponseListener {
        void onResponseError(String erroMessage);

        /**
         * Called only for cache hits, in place of onResponseSuccess.
         */
        void onResponseLocal(String response);

        void onResponseSuccess(String response);

        /**
         * Called after either onResponseLocal or onResponseSuccess, but never after
         * onResponseError.
         */
        void onResult(String response);
    }

}
