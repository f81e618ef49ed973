package com.prinetec.api.authentication;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Holds the access ID and secret key and signs each request with them.
 */
public class Authenticator {

	/** Seconds for which a signed request stays valid. */
	private static final long EXPIRES_INTERVAL = 300;

	private String accessID;
	private String secretKey;

	public void setAccessID(String accessID) {
		this.accessID = accessID;
	}

	public void setSecretKey(String secretKey) {
		this.secretKey = secretKey;
	}

	/**
	 * The authentication part of a request's query string:
	 * AccessID=..&amp;Expires=..&amp;Signature=.. where the signature is the URL-encoded Base64 of
	 * HMAC-SHA1(secretKey, accessID + "\n" + expires).
	 */
	public String getAuthenticationStr() {
		long expires = System.currentTimeMillis() / 1000 + EXPIRES_INTERVAL;
		String toSign = accessID + "\n" + expires;
		String signature = "";
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
			signature = Base64.getEncoder().encodeToString(mac.doFinal(toSign.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			// an empty key cannot sign: the request then goes out without a valid signature
		}
		return "AccessID=" + URLEncoder.encode(accessID, StandardCharsets.UTF_8) + "&Expires=" + expires
				+ "&Signature=" + URLEncoder.encode(signature, StandardCharsets.UTF_8);
	}
}
