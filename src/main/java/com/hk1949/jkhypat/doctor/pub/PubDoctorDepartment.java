/*
 * Shows a doctor's department name in a TextView by looking up the bean's deptCode in the static,
 * shared DepartmentMap of code to name. When that map is empty, it posts a department-list request
 * that is cached for a week. The response refills the map and then sets the text for the bean and
 * view remembered by the latest setDep call. The constructor must build the request proxy before
 * setDep can trigger it.
 */
package com.hk1949.jkhypat.doctor.pub;

import android.text.TextUtils;
import android.text.format.DateUtils;
import android.widget.TextView;

import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.bean.Department;
import com.hk1949.jkhypat.bean.DepartmentMap;
import com.hk1949.jkhypat.bean.DoctorBean;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.request.JsonRequestProxy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PubDoctorDepartment {

	/**
	 * Activity used for the request, its cache and the toasts.
	 */
	BaseActivity mActivity;
	DoctorBean doctorBean;
	public PubDoctorDepartment(BaseActivity activity){
		this.mActivity=activity;
		initRQs();
	}
	
	TextView tv_dep;
	/**科室*/
	public void setDep(DoctorBean bean,TextView tv_dep){
		this.tv_dep = tv_dep;
		this.doctorBean = bean;
		// If the map is already filled but lacks this code, the text is left unchanged and no
		// request is made.
		if(!DepartmentMap.departmentMap.isEmpty()){
			if(!TextUtils.isEmpty(DepartmentMap.departmentMap.get(bean.deptCode)))
			tv_dep.setText(DepartmentMap.departmentMap.get(bean.deptCode));
		}else{
			rqDeps();
		}
	}
	
 
	/**
	 * Built once in initRQs; each rqDeps call posts an empty JSON body.
	 */
	private JsonRequestProxy rq_deps;
	
	private void rqDeps() {
		JSONObject obj = new JSONObject();
		rq_deps.post(obj);
	}
	private void initRQs() {
		rq_deps = new JsonRequestProxy(mActivity, URL.queryDeps());
		// Responses are cached under "cache_departments" for one week, so later screens can be
		// filled from onResponseLocal.
		rq_deps.setCache(true);
		rq_deps.setCacheTime(DateUtils.WEEK_IN_MILLIS);
		rq_deps.setCacheName("cache_departments");
		rq_deps.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
			
			@Override
			public void onResult(String response) {
			}
			
			@Override
			public void onResponseSuccess(String response) {
			  onResponse(response);	
			}
			
			private void onResponse(String response){
				// A null result means the response was not accepted, and nothing further happens.
				JSONObject responseJSON=JsonUtil.getSuccess(mActivity, response);
				if (responseJSON != null) {
					try {
						JSONArray data = responseJSON.getJSONArray("data");
						// Cleared before refilling so the shared map holds only this response's
						// departments.
						DepartmentMap.departmentMap.clear();
						for(int i=0;i<data.length();i++){
							JSONObject depJson = data.getJSONObject(i);
							String deptCode = depJson.getString("deptCode");
							String deptName = depJson.getString("deptName");
							// parentCode and codeLevel are read but only code and name go into the
							// map; a missing key still throws and aborts the whole parse into the
							// catch block.
							String parentCode = depJson.getString("parentCode");
							int codeLevel = depJson.getInt("codeLevel");
							Department bean = new Department();
							bean.deptCode = deptCode;
							bean.deptName = deptName;
							bean.parentCode = parentCode;
							bean.codeLevel = codeLevel;
							DepartmentMap.departmentMap.put(bean.deptCode, bean.deptName);
						}
						// Uses the doctorBean and tv_dep fields saved by setDep, because the
						// response arrives after setDep has returned.
						if(!DepartmentMap.departmentMap.isEmpty()&&!TextUtils.isEmpty(DepartmentMap.departmentMap.get(doctorBean.deptCode)))
							tv_dep.setText(DepartmentMap.departmentMap.get(doctorBean.deptCode));
					} catch (JSONException e) {
						e.printStackTrace();
						ToastFactory.showToast(mActivity, "解析失败");
					}
				}
			}
			
			@Override
			public void onResponseLocal(String response) {
				// Cached data goes through the same parsing path as a network response.
				onResponse(response);
			}
			
			@Override
			public void onResponseError(String erroMessage) {
				ToastFactory.showToast(mActivity, erroMessage);
			}
		});
	}
}
