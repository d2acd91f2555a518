package com.jalvitro.https;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class HttpClientFactory{

	public static OkHttpClient build(){
		return	new OkHttpClient.Builder()
				.k(15L, TimeUnit.SECONDS)
				.j0(15L, TimeUnit.SECONDS)
				.R0(15L, TimeUnit.SECONDS)
				.build();
	}
}
