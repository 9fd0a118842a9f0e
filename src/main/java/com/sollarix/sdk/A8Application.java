/*
 * Application subclass that keeps the CsdkApplication lifecycle behaviour and then hands creation,
 * base-context attachment and configuration changes to the static hooks in A8ApplicationListener,
 * in each case after the superclass call has run.
 */
package com.sollarix.sdk;

import android.content.Context;
import android.content.res.Configuration;

import com.a8.csdk.http.CsdkApplication;

/**
 * 改类是对application的继承
 */
public class A8Application extends CsdkApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        A8ApplicationListener.onCsdkAppCreate(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        A8ApplicationListener.onCsdkAppAttachBaseContext(base);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        A8ApplicationListener.onCsdkAppConfigurationChanged(newConfig);
    }
}
