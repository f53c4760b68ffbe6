/*
 * Builds blood pressure API URLs by joining the ServiceHost address, the fixed path
 * /HealthManagerAPI/bloodPressure/, an endpoint name and a token query parameter.
 */
package com.hk1949.jkhypat.device.bloodpressure.data.net;

import com.hk1949.jkhypat.global.data.net.ServiceHost;

public class BloodPressureUrl {
	
	private static final String API_NAME = "bloodPressure";

	private static String getApiBaseUrl() {
		StringBuilder sb = new StringBuilder(ServiceHost.getApiHostAddress());
		sb.append("/HealthManagerAPI/").append(API_NAME).append("/");
		return sb.toString();
	}
	
	/**
	 * 查询血压
	 */
	public static String query(String token) {
		// The token is appended unescaped, so token abc gives .../bloodPressure/query?token=abc.
		StringBuilder sb = new StringBuilder(getApiBaseUrl());
		sb.append("query");
		sb.append("?token=");
		sb.append(token);
		return sb.toString();
	}
	
	/**
	 * 保存血压
	 */
	public static String saveBatched(String token) {
		StringBuilder sb = new StringBuilder(getApiBaseUrl());
		sb.append("saveBatched");
		sb.append("?token=");
		sb.append(token);
		return sb.toString();
	}
}
