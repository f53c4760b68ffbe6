/*
 * Sends one JSON request through Volley to a configurable URL, optionally answering from a disk
 * cache instead of the network. A caller sets the URL, cache flag, cache name, cache time, timeout
 * and listener, then calls post or get. Both build a cache key from the cache name plus an MD5 of
 * URL and params, return a fresh cached reply if there is one, and otherwise queue a request on
 * the application's request queue and register it with JsonRequestProxyHolder. The object is
 * itself the Volley success and error listener, so replies arrive in onResponse or
 * onErrorResponse, which forward to the listener and remove the request held in jsonRequest from
 * the holder.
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
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonRequestProxy_Get implements Response.ErrorListener,
		Response.Listener<String> {

	/**
	 * When null, requests still run and responses are still cached, but no result reaches any
	 * caller.
	 */
	JsonResponseListener_GET mJsonResponseListener;
	/**
	 * Only the Context constructor sets this; without it caching and clearCache do nothing.
	 */
	CacheUtil mCacheUtil;

	/**
	 * Milliseconds handed to DefaultRetryPolicy for each request built after it is set.
	 */
	private int timeout = 5000;
	/**
	 * Holds only the most recently built request; each post or get overwrites it, so cancel and
	 * the holder removal act on that latest one.
	 */
	private JsonRequest<String> jsonRequest;

	private String mUrl = "";

	public JsonRequestProxy_Get(String url) {
		this.mUrl = url;
	}

	public JsonRequestProxy_Get(Context context, String url) {
		this(url);
		mCacheUtil = CacheUtil.getInstance(context);
	}

	//是否支持缓存 默认不支持
	boolean canCache = false;
	//缓存时间
	long cache_time = -1;

	/**
	 * Needs mCacheUtil as well, so setCache(true) on an instance made with the URL-only
	 * constructor has no effect.
	 */
	public void setCache(boolean c) {
		this.canCache = c;
	}

	public String getURL() {
		return mUrl;
	}

	public void setURL(String url) {
		this.mUrl = url;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	/**
	 * Prefix of every cache file name, and the selector clearCache uses to pick files to delete.
	 */
	String cache_name = "";


	public void clearCache() {
		if (mCacheUtil != null) {
			// Deletes cache files under the app's files directory that match cache_name and logs
			// how many went.
			int count = mCacheUtil.clearTypeCacheFolder(mCacheUtil.getContext().getFilesDir(), cache_name);
			Logger.e("清除缓存文件 " + count + " 个");
		}
	}

	/**
	 * 缓存名字
	 *
	 * @param name
	 */
	public void setCacheName(String name) {
		this.cache_name = name;
	}

	/**
	 * Passed unchanged to readObject as the expiry setting; the default is -1.
	 */
	public void setCacheTime(long cacheTime) {
		this.cache_time = cacheTime;
	}

	public void post(String params) {
		post(null, params);
	}

	/**
	 * Calls toString on params, so a null JSONObject throws NullPointerException.
	 */
	public void post(JSONObject params) {
		post(null, params.toString());
	}

	public void post(Map<String, String> params) {
		JSONObject jsonObject = new JSONObject(params);
		post(null, jsonObject.toString());
	}

	/**
	 * Sends "{}" rather than an empty string, so the isEmpty guard below lets it through.
	 */
	public void post() {
		JSONObject jsonObject = new JSONObject();
		post(null, jsonObject.toString());
	}

	/**
	 * Null or empty params do nothing at all: no request, no cache lookup, no callback.
	 */
	public void post(Object tag, String params) {
		if (!TextUtils.isEmpty(params)) {
			Logger.e(JsonRequestProxy_Get.class.getSimpleName(), mUrl);
			Logger.e(JsonRequestProxy_Get.class.getSimpleName(), params);
			// Example: cache_name "news", URL U, params "{}" gives "news_" + MD5(U + "_{}"); the
			// anonymous request captures this same name to save the reply.
			String origin_file_name = cache_name + "_" + MD5.encodeByMD5(getURL() + "_" + params);
			if (mCacheUtil != null && canCache) {
				JsonBean cached_bean = (JsonBean) mCacheUtil.readObject(origin_file_name, cache_time);
				if (cached_bean != null) {
					Logger.e("缓存 未过期 返回");
					if (mJsonResponseListener != null) {
						// A cache hit calls onResponseLocal then onResult, never
						// onResponseSuccess, and the return below skips the network entirely.
						mJsonResponseListener.onResponseLocal(cached_bean.getJson());
						mJsonResponseListener.onResult(cached_bean.getJson());
						Logger.e(getClass().getSimpleName(), "cache"
								+ cached_bean.getJson() + "");
					}
					return;
				} else {
					Logger.e("缓存 过期或不存在 重新网络请求");
				}
			}
			// For POST the params string is the request body.
			jsonRequest = new JsonRequest<String>(Request.Method.POST, mUrl, params, this, this) {
				@Override
				public Map<String, String> getHeaders() {
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put("Accept", "application/json");
					headers.put("Content-Type", "application/json; charset=UTF-8");
					headers.put("devicetype", "android");
					headers.put("version", "" + AppVersionUtil.getAppVersionName(BaseApplication
							.getInstance()));
					return headers;
				}

				@Override
				protected Response<String> parseNetworkResponse(NetworkResponse response) {
					Response<String> customResponse;
					// The body is checked as JSON before it is decoded; invalid data becomes a
					// ParseError delivered to onErrorResponse.
					if (HKJsonUtil.isValidateJsonData(response.data, HttpHeaderParser
							.parseCharset(response.headers))) {
						try {
							String json = new String(response.data, HttpHeaderParser
									.parseCharset(response.headers));
							if (mCacheUtil != null && canCache) {
								// only successful results are cached
								String result = new JSONObject(json).getString("result");
								if ("success".equals(result)) {
									JsonBean bean = new JsonBean(json);
									// Runs inside parseNetworkResponse, so the file is written
									// before the listener sees the reply.
									mCacheUtil.saveObject(bean, origin_file_name);
								}
							}
							customResponse = Response.success(
									json,
									HttpHeaderParser.parseCacheHeaders(response));
						} catch (UnsupportedEncodingException | JSONException e) {
							customResponse = Response.error(new ParseError(e));
						}

					} else {
						customResponse = Response.error(new ParseError(response));
					}

					return customResponse;
				}
			};
			// Zero retries and no backoff: a single attempt that fails after timeout milliseconds.
			DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(timeout, 0, 0.0F);
			jsonRequest.setRetryPolicy(retryPolicy);
			if (null != tag){
				jsonRequest.setTag(tag);
			}
			BaseApplication.getInstance().getRequestQueue().add(jsonRequest);
			// Tracked in the holder until onResponse or onErrorResponse removes it.
			JsonRequestProxyHolder.getInstance().put(jsonRequest);
		}
	}

	public void setJsonResponseListener(
			JsonResponseListener_GET jsonResponseListener) {
		this.mJsonResponseListener = jsonResponseListener;
	}


	public void get(String params) {
		get(null, params);
	}

	public void get(JSONObject params) {
		get(null, params.toString());
	}

	public void get(Map<String, String> params) {
		JSONObject jsonObject = new JSONObject(params);
		get(null, jsonObject.toString());
	}

	public void get() {
		JSONObject jsonObject = new JSONObject();
		get(null, jsonObject.toString());
	}

	/**
	 * Same flow as post, except params go into the URL via JsonRequestProxy.appendQuery and the
	 * body is null.
	 */
	public void get(Object tag, String params) {
		if (!TextUtils.isEmpty(params)) {
			Logger.e(JsonRequestProxy_Get.class.getSimpleName(), mUrl);
			Logger.e(JsonRequestProxy_Get.class.getSimpleName(), params);
			String origin_file_name = cache_name + "_" + MD5.encodeByMD5(getURL() + "_" + params);
			if (mCacheUtil != null && canCache) {
				JsonBean cached_bean = (JsonBean) mCacheUtil.readObject(origin_file_name, cache_time);
				if (cached_bean != null) {
					Logger.e("缓存 未过期 返回");
					if (mJsonResponseListener != null) {
						mJsonResponseListener.onResponseLocal(cached_bean.getJson());
						mJsonResponseListener.onResult(cached_bean.getJson());
						Logger.e(getClass().getSimpleName(), "cache"
								+ cached_bean.getJson() + "");
					}
					return;
				} else {
					Logger.e("缓存 过期或不存在 重新网络请求");
				}
			}
			jsonRequest = new JsonRequest<String>(Request.Method.GET, JsonRequestProxy.appendQuery(mUrl, params), null, this, this) {
				@Override
				public Map<String, String> getHeaders() {
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put("Accept", "application/json");
					headers.put("Content-Type", "application/json; charset=UTF-8");
					headers.put("devicetype", "android");
					headers.put("version", "" + AppVersionUtil.getAppVersionName(BaseApplication.getInstance()));
					return headers;
				}

				@Override
				protected Response<String> parseNetworkResponse(NetworkResponse response) {
					Response<String> customResponse;
					if (HKJsonUtil.isValidateJsonData(response.data, HttpHeaderParser
							.parseCharset(response.headers))) {
						try {
							String json = new String(response.data, HttpHeaderParser
									.parseCharset(response.headers));
							// Unlike post, any reply that passed the JSON check is cached,
							// whatever its "result" value.
							if (mCacheUtil != null && canCache) {
								JsonBean bean = new JsonBean(json);
								mCacheUtil.saveObject(bean, origin_file_name);
							}
							customResponse = Response.success(
									json,
									HttpHeaderParser.parseCacheHeaders(response));
						} catch (UnsupportedEncodingException e) {
							customResponse = Response.error(new ParseError(e));
						}

					} else {
						customResponse = Response.error(new ParseError(response));
					}

					return customResponse;
				}
			};
			DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(timeout, 0, 0.0F);
			jsonRequest.setRetryPolicy(retryPolicy);
			if (null != tag) {
				jsonRequest.setTag(tag);
			}
			BaseApplication.getInstance().getRequestQueue().add(jsonRequest);
			JsonRequestProxyHolder.getInstance().put(jsonRequest);
		}

	}

	/**
	 * Cancels only the last request this object sent.
	 */
	public void cancel() {
		if (jsonRequest != null) {
			jsonRequest.cancel();
		}
	}

	/**
	 * onResponseLocal is called for cached replies, onResponseSuccess for network replies, and
	 * onResult after either.
	 */
	public interface JsonResponseListener_GET {
		public void onResponseError(String error);

		public void onResponseSuccess(String jsonStr);

		void onResponseLocal(String jsonStr);

		void onResult(String jsonStr);
	}

	@Override
	public void onResponse(String jsonStr) {
		// onResponseSuccess is called before onResult.
		if (mJsonResponseListener != null) {
			mJsonResponseListener.onResponseSuccess(jsonStr);
			mJsonResponseListener.onResult(jsonStr);
		}
		JsonRequestProxyHolder.getInstance().remove(jsonRequest);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		Logger.e(getClass().getSimpleName() + "_ERROR", error.getMessage()
				+ ";" + error.getCause() + ";" + error.toString()
				+ ";" + mUrl);
		if (mJsonResponseListener != null) {
			// Throwable.toString gives the bare class name only when the message is null, so this
			// branch catches a TimeoutError without a message.
			if ("com.android.volley.TimeoutError".equals(error.toString()
					.trim())) {
				mJsonResponseListener.onResponseError("请求超时,请稍后再试!");
			} else if (error.getCause() == null) {
				// Errors with no cause, for example a ParseError built from a response, get this
				// generic network message.
				mJsonResponseListener.onResponseError("网络状况不好,请稍后再试!");
			} else if (error.getCause() instanceof ConnectException
					|| error.getCause() instanceof UnknownHostException) {
				mJsonResponseListener.onResponseError("网络状况不好,请稍后再试!");
			} else if (error.getCause() instanceof IOException) {
				mJsonResponseListener.onResponseError("网络异常,请稍后再试!");
			} else {
				// Any other cause passes the raw message through, which becomes the text "null"
				// when there is no message.
				mJsonResponseListener.onResponseError("" + error.getMessage());
			}
		}
		JsonRequestProxyHolder.getInstance().remove(jsonRequest);
	}

}
