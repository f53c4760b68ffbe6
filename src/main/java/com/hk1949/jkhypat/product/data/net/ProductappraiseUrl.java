/*
 * Builds the URL for saving a service appraisal: the ServiceHost host, the fixed path prefix, the
 * "productappraise" segment, then a "save" action whose only query parameter is the token.
 */
package com.hk1949.jkhypat.product.data.net;

import com.hk1949.jkhypat.global.data.net.ServiceHost;

/**
 * 服务评价模块
 */
public class ProductappraiseUrl {
	// 接口名
	private static final String API_NAME = "productappraise";

	// 接口主机地址
	private static String getApiBaseUrl() {
		return ServiceHost.getApiHostAddress() + "/HealthManagerAPI/" + API_NAME
				+ "/";
	}

	/**
	 * 评价物品或服务
	 * 
	 * @param token
	 * @return
	 */
	public static String save(String token) {
		StringBuilder sb = new StringBuilder();
		sb.append(getApiBaseUrl());
		sb.append("save?");
		sb.append("token=").append(token);
		return sb.toString();
	}

}
