package com.prinetec.api.example;

import com.prinetec.api.authentication.Authenticator;

public class Sample {

	/**
	 * Builds an Authenticator from the access ID and secret key set just above.
	 */
	public static void main(String[] args) {

		// set URL 
		String objectURL = "www.prinetec.org";
		String accessID  = "";
		String secretKey = "";

		// create authenticator object and set user information
		Authenticator authenticator = new Authenticator();
		// ACCESS_ID
		authenticator.setAccessID(accessID);
		// SECRET_KEY
		authenticator.setSecretKey(secretKey);
	}
}
