/*
 * Builds the request URL for the service that lists pages linking to one URL, signs it with the
 * shared Authenticator and returns the fetched answer. setAuthenticator must be called before
 * getLinks.
 */
package com.prinetec.api.service;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import com.prinetec.api.authentication.Authenticator;
import com.prinetec.api.util.ConnectionUtil;

/**
 * Pages that link to one URL.
 */
public class LinksService {

	public static final String API_URL = "http://lsapi.prinetec.org/linkscape/links/";

	private Authenticator authenticator;

	public void setAuthenticator(Authenticator authenticator) {
		this.authenticator = authenticator;
	}

	/**
	 * Returns the JSON answer, or an empty string when the request fails.
	 */
	public String getLinks(String objectURL, String scope, String filter, String sort, long col, int offset, int limit) {
		// Only objectURL is URL-encoded; the other parameters go in as given. The authentication
		// string comes last, and its expiry is computed anew on every call.
		String urlToFetch = API_URL + URLEncoder.encode(objectURL, StandardCharsets.UTF_8)
				+ "?Scope=" + scope + "&Filter=" + filter + "&Sort=" + sort + "&SourceCols=" + col
				+ "&Offset=" + offset + "&Limit=" + limit + "&" + authenticator.getAuthenticationStr();
		return ConnectionUtil.makeRequest(urlToFetch);
	}
}
