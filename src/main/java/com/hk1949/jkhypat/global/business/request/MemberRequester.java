/*
 * Posts a family-member query for one member and hands the parsed Person list, or an error, to
 * OnGetMemeberListener. memberId and token go into the URL from MemberUrl, and only idNo goes in
 * the body. The method returns whatever string postViaHttp returns.
 */
package com.hk1949.jkhypat.global.business.request;

import com.hk1949.jkhypat.bean.Person;
import com.hk1949.jkhypat.global.business.request.impl.BusinessRequester;
import com.hk1949.jkhypat.global.business.request.impl.OnRequestBusinessListener;
import com.hk1949.jkhypat.global.business.response.OnGetMemeberListener;
import com.hk1949.jkhypat.global.data.model.BusinessResponse;
import com.hk1949.jkhypat.global.data.net.MemberUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MemberRequester extends BusinessRequester
{
	/**
	 * 根据用户id和证件号获取与此用户关联的所有用户， 其中可包括自身
	 * 
	 * @param memberId
	 * @param idNo
	 * @param token
	 * @param onGetMemeberListener
	 * @return
	 */
	public String queryFamilyMemberById(int memberId, int idNo, String token, final OnGetMemeberListener onGetMemeberListener)
	{
		Map<String, String> maps = new HashMap<String, String>();
		// The body carries the number as a string under personIdNo.
		maps.put("personIdNo", idNo + "");
		String params = dataParser.toDataStr(maps);
		return asyncBusinessRequester.postViaHttp(MemberUrl.queryFamilyMember(memberId, token), params, new OnRequestBusinessListener()
		{
			@Override
			public void onBusinessSuccess(String responseStr)
			{
				BusinessResponse result = dataParser.parseObject(responseStr, BusinessResponse.class);
				// A null data list becomes an empty one, so success never delivers null. A
				// non-success response is reported using the raw response's error field.
				if (result.success())
				{
					List<Person> list = dataParser.parseList(result.getData(), Person.class);
					if (list == null)
					{
						list = new ArrayList<Person>();
					}
					onGetMemeberListener.onGetMemeberSuccess(list);
				} else
				{
					onGetMemeberListener.onGetMemeberFail(getErrorException(dataParser.getValue(responseStr, "error", String.class)));
				}
			}

			@Override
			public void onBusinessFail(Exception e)
			{
				// Transport failures reach the same fail callback.
				onGetMemeberListener.onGetMemeberFail(e);
			}
		});
	}
}
