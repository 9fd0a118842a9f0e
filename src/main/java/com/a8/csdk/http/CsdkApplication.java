package com.a8.csdk.http;

import android.app.Application;

/**
 * Application base that gets NoHttp ready before any report is sent.
 */
public class CsdkApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		NoHttpInitializer.initNoHttp(this);
	}
}
