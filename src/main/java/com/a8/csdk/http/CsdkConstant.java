/*
 * Holds every report URL as a mutable static string, and each stays empty until initDomain fills
 * it. initDomain reads a domain number from CSDKUtils.getCsdkDomain and picks a plugin base URL
 * and an ad root URL for the test (0), production (1) or Hong Kong (2) servers. It then appends a
 * fixed path to each. Senders such as CsdkActionSender read these fields directly, so initDomain
 * has to run before any report is sent.
 */
package com.a8.csdk.http;

import android.content.Context;

/**
 * http请求地址统一管理类
 */
public class CsdkConstant {
    private static CsdkConstant instance = null;

    public static String INIT_ACTION_URL = ""; //初始化上报接口地址
    public static String LOGIN_ACTION_URL = ""; //登录上报接口地址
    public static String CREATEROLE_ACTION_URL = ""; //创建角色上报接口地址
    public static String ENTERGAME_ACTION_URL = ""; //进入游戏上报地址
    public static String PAY_ACTION_URL = ""; //支付上报地址
    public static String EXIT_ACTION_URL = ""; //退出上报地址
    public static String CUSTOMEVENT_ACTION_URL = ""; //自定义事件
    public static String LASTGAMESERVERINFO_ACTION_URL = ""; //获取最新的游戏服信息
    public static String A8AD_INIT_URI = "";//广告平台数据上报init域名地址
    public static String A8AD_REGISTER_URI = "";//广告平台数据上报注册域名地址
    public static String A8AD_CREATEROLE_URI = "";//广告平台数据上报创建角色域名地址
    public static String A8AD_ENTER_URI = "";//广告平台数据上报进入游戏域名地址
    public static String A8AD_LEVELUP_URI = "";//广告平台数据上报升级域名地址

    private CsdkConstant() {

    }

    /**
     * 获取单例
     * @return
     */
    public static CsdkConstant getInstance() {
        // Unlike the other singletons here, this lazy creation is not synchronized.
        if (instance == null) {
            instance = new CsdkConstant();
        }
        return instance;
    }

    
    /**
     * 初始化请求域名地址  正式服&内部测试服&香港服
     */
    public void initDomain(Context context) {
        // These defaults apply when the number matches no case; for example, a domain number of 5
        // leaves the production addresses in place.
        String BASE_URL = "http://cdn.sdk-host.example:8088/index.php/csdk_plugin";//默认是正式服的域名地址
        String ROOT_URI = "http://ads.sdk-host.example/a8ad";//广告正式服域名地址
        int domainNum=CSDKUtils.getCsdkDomain(context);
        switch (domainNum) {
        case 0: //内部测试服
            BASE_URL = "http://test-api.sdk-host.example:8071/index.php/csdk_plugin";
            ROOT_URI = "http://test-ads.sdk-host.example:8071/a8ad";//广告测试服域名地址
            break;
        case 1: //正式服
            BASE_URL = "http://cdn.sdk-host.example:8088/index.php/csdk_plugin";
            ROOT_URI = "http://ads.sdk-host.example/a8ad";//广告正式服域名地址
            break;
        case 2://  香港服
            BASE_URL = "http://hk-api.sdk-host.example/index.php/csdk_plugin";
            ROOT_URI = "http://hk-ads.sdk-host.example/a8ad";//广告香港服务器地址
            break;
        }
        // Each endpoint is the chosen base plus a fixed path; for example, with domain number 0
        // the init URL is the test base followed by "/onInit".
        INIT_ACTION_URL = BASE_URL + "/onInit"; //初始化上报接口地址
        LOGIN_ACTION_URL = BASE_URL + "/onLogin"; //登录上报接口地址
        CREATEROLE_ACTION_URL = BASE_URL + "/onCreateRole"; //创建角色上报接口地址
        ENTERGAME_ACTION_URL = BASE_URL + "/onEnterGame"; //进入游戏上报地址
        PAY_ACTION_URL = BASE_URL + "/onPay"; //支付上报地址
        EXIT_ACTION_URL = BASE_URL + "/onExit"; //退出上报地址
        CUSTOMEVENT_ACTION_URL=BASE_URL + "/onCustomEvent"; //自定义事件上报
        LASTGAMESERVERINFO_ACTION_URL=BASE_URL + "/getLastGameServerInfo"; //获取最新的游戏服信息

        // Ad endpoints are built on the ad root rather than the plugin base, each with a ".htm"
        // page name.
        A8AD_INIT_URI = ROOT_URI + "/on_init.htm";//广告平台数据上报init域名地址
        A8AD_REGISTER_URI = ROOT_URI + "/on_register.htm";//广告平台数据上报注册域名地址
        A8AD_CREATEROLE_URI = ROOT_URI + "/on_create_role.htm";//广告平台数据上报创建角色域名地址
        A8AD_ENTER_URI = ROOT_URI + "/on_enter_game.htm";//广告平台数据上报进入游戏域名地址
        A8AD_LEVELUP_URI = ROOT_URI + "/on_level_up.htm";//广告平台数据上报升级
        
    }


}
