package com.prinetec.api.response;

/**
 * One page of a links answer.
 */
public class LinksResponse {

	/** linking page, URL without its scheme */
	private String uu;

	public String getUu() {
		return uu;
	}
}
