/*
 * Creates a new OkHttp client on each call, with 15-second connect, read and write timeouts and
 * otherwise default settings.
 */
package com.jalvitro.https;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class HttpClientFactory{

	public static OkHttpClient build(){
		return	new OkHttpClient.Builder()
				.connectTimeout(15L, TimeUnit.SECONDS)
				.readTimeout(15L, TimeUnit.SECONDS)
				.writeTimeout(15L, TimeUnit.SECONDS)
				.build();
	}
}
