package com.prinetec.api.service;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import com.prinetec.api.authentication.Authenticator;
import com.prinetec.api.util.ConnectionUtil;

/**
 * Link metrics of one URL.
 */
public class URLMetricsService {

	public static final String API_URL = "http://lsapi.prinetec.org/linkscape/url-metrics/";

	private Authenticator authenticator;

	public URLMetricsService(Authenticator authenticator) {
		this.authenticator = authenticator;
	}

	/**
	 * Returns the JSON answer, or an empty string when the request fails.
	 */
	public String getUrlMetrics(String objectURL, long col) {
		String urlToFetch = API_URL + URLEncoder.encode(objectURL, StandardCharsets.UTF_8)
				+ "?Cols=" + col + "&" + authenticator.getAuthenticationStr();
		return ConnectionUtil.makeRequest(urlToFetch);
	}
}
