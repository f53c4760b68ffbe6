/*
 * Posts IMID and token as username and password for the setEaseMobToken call, and reports plain
 * success or failure to OnSetEaseMobTokenListener.
 */
package com.hk1949.jkhypat.global.business.request;

import com.hk1949.baselib.dataparse.json.GenericTypeWrapper;
import com.hk1949.jkhypat.global.business.request.impl.BusinessRequester;
import com.hk1949.jkhypat.global.business.request.impl.OnRequestBusinessListener;
import com.hk1949.jkhypat.global.business.response.OnSetEaseMobTokenListener;
import com.hk1949.jkhypat.global.data.model.GenericBusinessResponse;
import com.hk1949.jkhypat.global.data.net.UserUrl;

import java.util.HashMap;
import java.util.Map;

public class UserRequester extends BusinessRequester
{
	/**
	 * 提交环信用户的认证信息
	 * 
	 * @param IMID
	 * @param token
	 * @param onSetEaseMobTokenListener
	 * @return
	 */
	public String setEaseMobToken(String IMID, String token, final OnSetEaseMobTokenListener onSetEaseMobTokenListener)
	{
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("username", IMID);
		// The token is sent both as the password field and in the URL built by UserUrl.
		maps.put("password", token);
		String params = dataParser.toDataStr(maps);
		return asyncBusinessRequester.postViaHttp(UserUrl.huanxinUserAuth(token), params, new OnRequestBusinessListener()
		{
			@Override
			public void onBusinessSuccess(String responseStr)
			{
				// The response is parsed with its full generic type, but only success() is used;
				// the String data is ignored.
				GenericBusinessResponse<String> result = (GenericBusinessResponse<String>)dataParser.parseObject(responseStr, new GenericTypeWrapper<GenericBusinessResponse<String>>(){}.getType());
				if (result.success())
				{
					onSetEaseMobTokenListener.onSetEaseMobTokenSuccess();
				} else
				{
					// On a non-success response, the raw response's error field is passed to
					// getErrorException.
					onSetEaseMobTokenListener.onSetEaseMobTokenFail(getErrorException(dataParser.getValue(responseStr, "error", String.class)));
				}
			}

			@Override
			public void onBusinessFail(Exception e)
			{
				onSetEaseMobTokenListener.onSetEaseMobTokenFail(e);
			}
		});
	}
}
