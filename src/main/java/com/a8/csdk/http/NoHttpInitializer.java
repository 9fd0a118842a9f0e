/*
 * Initializes NoHttp with the application, turns on its debug logging and sets its log tag to
 * "NoHttp". The two hook methods have empty bodies.
 */
package com.a8.csdk.http;

import android.app.Application;

import com.yolanda.nohttp.Logger;
import com.yolanda.nohttp.NoHttp;

/**
 * Initializer for NoHttp.
 * 
 */
public final class NoHttpInitializer {
    public static void initNoHttp(Application app) {
        NoHttp.init(app);
        Logger.setDebug(true);
        com.yolanda.nohttp.Logger.setTag("NoHttp");
    }
    
    public static void reserveHookA() {
    }
    
    public static void reserveHookB() {
    }
}
