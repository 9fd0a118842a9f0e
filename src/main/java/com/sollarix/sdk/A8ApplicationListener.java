/*
 * Static lifecycle hooks called by A8Application. The creation hook initializes the NoHttp request
 * library with the application and turns on its debug logging under the "NoHttp" tag. The other
 * two hooks do nothing.
 */
package com.sollarix.sdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.yolanda.nohttp.Logger;
import com.yolanda.nohttp.NoHttp;

public class A8ApplicationListener {

    public static void onCsdkAppCreate(Application app) {
        // 初始化并绑定网络请求框架,在A8Application中需要初始化
        NoHttp.init(app);
        // 设置Debug模式，上线时可以去掉这句代码。
        Logger.setDebug(true);
        Logger.setTag("NoHttp");
    }

    public static void onCsdkAppAttachBaseContext(Context base) {

    }

    public static void onCsdkAppConfigurationChanged(Configuration config) {

    }

}
