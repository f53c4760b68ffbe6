/*
 * Builds token-bearing URLs under haPhysicalVisit for listing, deleting, uploading, fetching and
 * updating visit records, and for binding a user report. HaPhysicalVisitUrl shares this API name.
 * Ids go in as path segments before the token query.
 */
package com.hk1949.jkhypat.physicalexam.data.net;

import com.hk1949.jkhypat.global.data.net.ServiceHost;

public class PhysicalReportUrl {
	
	private static final String API_NAME = "haPhysicalVisit";

	private static String getApiBaseUrl() {
		return ServiceHost.getApiHostAddress() +
				"/HealthManagerAPI/" + API_NAME + "/";
	}
	
	public static String queryArchivePhysical(String token) {
		return getApiBaseUrl() + "queryList?token=" + token;
	}
	
	public static String deleteArchivePhysicalFile(String fileId, String token) {
		return getApiBaseUrl() + "deleteVisitInfo/" + fileId + "?token=" + token;
	}
	
	public static String saveReport(String token) {
		return getApiBaseUrl() + "uploadVisitInfo?token=" + token;
	}
	
	/**
	 * String concatenation turns the int id into decimal text, so 42 gives
	 * .../haPhysicalVisit/queryById/42?token=...
	 */
	public static String queryReportByVisitId(int visitIdNo, String token) {
		return getApiBaseUrl() + "queryById/" + visitIdNo + "?token=" + token;
	}
	
	public static String updateReport(String token) {
		return getApiBaseUrl() + "updateVisitInfo?token=" + token;
	}

	public static String bindAndQueryUserReport(String token) {
        return getApiBaseUrl() + "bindUserReport?token=" + token;
    }
}
