/*
 * Sends an empty-body POST to the URL and returns the HTTP status code, or 0 if the request
 * throws.
 */
package com.quatazo.web;

import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class Url_jc {
	public static int getStatusCode(String url){
		int statusCode=0;
		HttpPost hp = new HttpPost(url);
		HttpParams httpParams=new BasicHttpParams();
		// Timeouts are in milliseconds: 60 seconds to connect and 120 seconds to wait for data.
		HttpConnectionParams.setConnectionTimeout(httpParams, 60 * 1000);
		HttpConnectionParams.setSoTimeout(httpParams, 120 * 1000);

		DefaultHttpClient hc = new DefaultHttpClient(httpParams);

		try {
			HttpResponse response = hc.execute(hp);
			statusCode = response.getStatusLine().getStatusCode();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("3dddd", e.toString());
		}
		// Runs after both success and failure; the response body is never read.
		hc.getConnectionManager().shutdown();
		return statusCode;
	}
}
