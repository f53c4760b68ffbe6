/*
 * Base for network helpers that own one JSON request proxy. A subclass supplies the proxy through
 * initDefaultRQ and the request body through getRequestParams, and sendDefaultRQ rebuilds the
 * proxy and posts that body.
 */
package com.hk1949.jkhypat.base;

import com.hk1949.request.JsonRequestProxy;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class SingleNetworkBusiness  extends  BaseNetWorkBusiness{
	private JsonRequestProxy request;

	@Override
	public void initRQS() {
		request= initDefaultRQ();
	}

	public SingleNetworkBusiness(BaseActivity activity) {
		super(activity);
		// This runs inside the constructor chain, so a subclass's initDefaultRQ executes before
		// that subclass's own field initializers have run.
		initRQS();
	}
	/**
	 * Every sendRQ overload calls cancel() on the given proxy before post(). They differ only in
	 * the type of body they send.
	 */
	public void sendRQ(JsonRequestProxy request,String json){
		request.cancel();
		request.post(json);
	}
	public void sendDefaultRQ() {
		// Builds a fresh request on every send, replacing the previous one after cancelling it.
		if (this.request != null) {
			this.request.cancel();
		}
		this.request=initDefaultRQ();
		sendRQ(request, getRequestParams());
	}
	public void sendRQ(JsonRequestProxy request, JSONObject cartbeans) {
		request.cancel();
		request.post(cartbeans.toString());
	}
	public void sendRQ(JsonRequestProxy request, JSONArray cartbeans) {
		request.cancel();
		request.post(cartbeans.toString());
	}
	public void sendRQ(JsonRequestProxy request,HashMap<String, String>params){
		request.cancel();
		request.post(params);
	}
	public abstract String getRequestParams();
    public abstract JsonRequestProxy initDefaultRQ();
}
