/*
 * Loads the full province, city and county tree from the server and hands it to a registered
 * IGetProvince callback. initDefaultRQ builds a proxy with caching on under a fixed cache name and
 * posts an empty JSON object. Its listener routes each outcome: onResult parses the data into the
 * shared provinces list and reports it, while request errors and parse errors both call onError
 * when a callback is set.
 */
package com.hk1949.jkhypat.basework;

import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.base.SingleNetworkBusiness;
import com.hk1949.jkhypat.bean.City;
import com.hk1949.jkhypat.bean.County;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.global.data.model.Province;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestCitiesNetWork extends SingleNetworkBusiness{


	public RequestCitiesNetWork(BaseActivity activity) {
		super(activity);
	}

	@Override
	public String getRequestParams() {
		// An empty JSON object, so the query sends no parameters.
		return "{}";
	}

	@Override
	public JsonRequestProxy initDefaultRQ() {
		JsonRequestProxy rq_location=new JsonRequestProxy(getActivity(), URL.queryAllProvince());
		rq_location.setCache(true);
		rq_location.setCacheTime(604800000);
		rq_location.setCacheName("cache_all_locations");
		rq_location.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {

			// Left empty, as is onResponseLocal; only onResult feeds the parser below.
			@Override
			public void onResponseSuccess(String response) {
			}

			@Override
			public void onResponseLocal(String response) {
			}

			@Override
			public void onResponseError(String erroMessage) {
				if (mIGetProvince != null) {
					mIGetProvince.onError();
				}
				ToastFactory.showToast(getActivity(), erroMessage);
			}

			@Override
			public void onResult(String response) {
				onResponse(response);
			}
			private void onResponse (String response) {
				// When getSuccess returns null, nothing is parsed and neither callback method is
				// called.
				JSONObject jo = JsonUtil.getSuccess(getActivity(), response);
				if (jo != null) {
					try {
						JSONArray data = jo.getJSONArray("data");

						// The same list instance is cleared and refilled on each response, so
						// entries never accumulate. A caller keeping the list from an earlier
						// callback will see it change.
						provinces.clear();
						for(int i=0;i<data.length();i++){
							JSONObject location = data.getJSONObject(i);
							String provinceCode = location.getString("provinceCode");
							String provinceName = location.getString("provinceName");
							Province bean = new Province();
							bean.setProvinceCode(provinceCode);
							bean.setProvinceName(provinceName);

							// A missing key or wrong type at any level throws JSONException and
							// abandons the whole parse, leaving provinces partly filled.
							JSONArray jsoncity = location.getJSONArray("citys");

							ArrayList<City>  cities = new ArrayList<>();

							for (int j =0; j<jsoncity.length();j++) {

								JSONObject joCities = jsoncity.getJSONObject(j);
								String cityCode = joCities.getString("cityCode");
								String cityName = joCities.getString("cityName");
								City city = new City();
								city.setCityCode(cityCode);
								city.setCityName(cityName);
								// Each city keeps its parent's provinceCode, so it can be traced
								// back without walking the tree.
								city.setProvince(provinceCode);

								JSONArray countys = joCities.getJSONArray("countys");
								ArrayList<County> counties = new ArrayList<>();
								for (int q = 0; q <countys.length(); q++) {
									JSONObject countyBean = countys.getJSONObject(q);
									County county = new County();
									county.setCountyName(countyBean.getString("countyName"));
									county.setCountyCode(countyBean.getString("countyCode"));
									counties.add(county);
								}
								city.setCountys(counties);
								cities.add(city);
							}
							bean.setCitys(cities);
							provinces.add(bean);
						}
						if (mIGetProvince != null) {
							mIGetProvince.getProvinces(provinces);
						}

					} catch (JSONException e) {
						ToastFactory.showToast(getActivity(), "解析错误");
						e.printStackTrace();
						if (mIGetProvince != null) {
							mIGetProvince.onError();
						}
					}

				}
			}
		});
		return rq_location;
	}

	private ArrayList<Province> provinces = new ArrayList<>();
	/**
	 * Package-visible and may stay null; every use checks for null first.
	 */
	IGetProvince mIGetProvince;
	public void setCallBack(IGetProvince getProvince) {
		mIGetProvince = getProvince;
	}

	public interface IGetProvince {
		public void getProvinces(ArrayList<Province> provinces);
		public void onError();
	}
}
