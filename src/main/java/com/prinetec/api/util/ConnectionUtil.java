/*
 * Fetches a URL with an HTTP GET and returns the response body as a string, using a new client for
 * each call that is shut down before the method returns.
 */
package com.prinetec.api.util;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class ConnectionUtil {
	 	  public static String makeRequest(String urlToFetch) {
          HttpClient httpclient = new DefaultHttpClient();
		  HttpGet httpget = new HttpGet(urlToFetch);
		  

		  // Create a response handler
		  ResponseHandler<String> responseHandler = new BasicResponseHandler();
		  String responseBody = "";

		  // If execute throws, the empty string set above is returned; this includes the exception
		  // BasicResponseHandler raises for statuses of 300 or above.
		  try {
		    responseBody = httpclient.execute( httpget, responseHandler );
		  } 
		  catch( ClientProtocolException e ) {
		  }
		  catch( IOException e ) {
		  }

		  // Close the connection
		  httpclient.getConnectionManager().shutdown();

		  // Return result
		  return responseBody;
		}
	 
}
