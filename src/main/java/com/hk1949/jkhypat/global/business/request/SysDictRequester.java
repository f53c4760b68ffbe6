/*
 * Posts a list of dictionary type names and delivers the matching SysDict entries, grouped in a
 * map, to OnGetSysDictListener. The HTTP result is parsed asynchronously by
 * dataParser.asyncParseObject, so success and failure arrive through nested callbacks.
 */
package com.hk1949.jkhypat.global.business.request;

import com.hk1949.baselib.dataparse.json.GenericTypeWrapper;
import com.hk1949.baselib.dataparse.json.OnAsyncDeserializeListener;
import com.hk1949.jkhypat.global.business.request.impl.BusinessRequester;
import com.hk1949.jkhypat.global.business.request.impl.OnRequestBusinessListener;
import com.hk1949.jkhypat.global.business.response.OnGetSysDictListener;
import com.hk1949.jkhypat.global.data.model.GenericBusinessResponse;
import com.hk1949.jkhypat.global.data.model.SysDict;
import com.hk1949.jkhypat.global.data.net.SysDictUrl;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SysDictRequester extends BusinessRequester
{
	/**
	 * 根据字典类别查询字典信息
	 * <p>
	 * 请求方式：post
	 * <p>
	 * 请求参数: 参数为字典类别的集合
	 * 
	 * @param typeList
	 * @param onGetSysDictListener
	 * @return
	 */
	public String queryByType(List<String> typeList, final OnGetSysDictListener onGetSysDictListener)
	{
		// The whole type list is serialized as the request body.
		String params = dataParser.toDataStr(typeList);
		return asyncBusinessRequester.postViaHttp(SysDictUrl.query(), params, new OnRequestBusinessListener()
		{
			@Override
			public void onBusinessSuccess(String responseStr)
			{
				// The empty anonymous GenericTypeWrapper subclass keeps the full generic type at
				// runtime, so the parser can build the nested map of SysDict lists.
				dataParser.asyncParseObject(responseStr, new GenericTypeWrapper<GenericBusinessResponse<Map<String, List<SysDict>>>>()
				{
				}.getType(), new OnAsyncDeserializeListener()
				{

					@Override
					public void onAsyncDeserializeSuccess(Object data)
					{
						GenericBusinessResponse<Map<String, List<SysDict>>> result = (GenericBusinessResponse<Map<String, List<SysDict>>>)data;
						if (result.success())
						{
							Map<String, List<SysDict>> map = result.getData();
							if (map == null)
							{
								// An absent data map becomes an immutable empty map, so listeners
								// never receive null.
								map = Collections.emptyMap();
							}
							onGetSysDictListener.onGetSysDictSuccess(map);
						} else
						{
							// Unlike the member and user requesters, this one takes the failure
							// text from the parsed message rather than from an error field.
							onGetSysDictListener.onGetSysDictFail(getErrorException(result.getMessage()));
						}
					}

				});

			}

			@Override
			public void onBusinessFail(Exception error)
			{
				onGetSysDictListener.onGetSysDictFail(error);
			}
		});
	}
}
