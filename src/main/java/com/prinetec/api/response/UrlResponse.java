package com.prinetec.api.response;

/**
 * URL metrics answer. A field the answer did not hold stays null.
 */
public class UrlResponse {

	/** title */
	private String ut;
	/** links to the page */
	private Long uid;
	/** external links to the page */
	private Long ueid;
	/** links to any page of its host */
	private Long pid;
	/** pages of its host */
	private Long pp;
	/** page authority (1-100) */
	private Double upa;
	/** domain authority (1-100) */
	private Double pda;

	public String getUt() {
		return ut;
	}

	public Long getUid() {
		return uid;
	}

	public Long getUeid() {
		return ueid;
	}

	public Long getPid() {
		return pid;
	}

	public Long getPp() {
		return pp;
	}

	public Double getUpa() {
		return upa;
	}

	public Double getPda() {
		return pda;
	}
}
