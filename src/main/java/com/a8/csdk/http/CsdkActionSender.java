package com.a8.csdk.http;

import android.content.Context;

import com.a8.csdk.model.CsdkCustomEventLog;
import com.a8.csdk.model.CsdkPayInfoData;
import com.a8.csdk.model.CsdkUsersActionData;
import com.google.gson.Gson;

/**
 * 对外提供服务的http操作类
 * 
 */
public final class CsdkActionSender {
    /**
     * Send users request action
     * 
     * @param context context
     * @param userActionData data to be sent
     * @param url request url
     * @param listener listener for callback
     */
    public final static void sendUsersAction(Context context, CsdkUsersActionData userActionData, String url, HttpCallback<String> listener) {
        String params = new Gson().toJson(userActionData, new UsersActionTypeToken().getType());
        ActionRequester.getInstance().sendRequest(context, params, url, listener);
    }

    /**
     * 上报init
     * @param context
     * @param userActionData
     * @param listener
     */
    public final static void sendInit(Context context, CsdkUsersActionData userActionData, HttpCallback<String> listener) {
        CsdkActionSender.sendUsersAction(context , userActionData, CsdkConstant.INIT_ACTION_URL, listener);
    }

    /**
     * 上报login
     * @param context
     * @param userActionData
     */
    public final static void sendLogin(Context context, CsdkUsersActionData userActionData) {
        CsdkActionSender.sendUsersAction(context, userActionData, CsdkConstant.LOGIN_ACTION_URL, null);
    }

    /**
     * 上报createRole
     * @param context
     * @param userActionData
     */
    public final static void sendCreateRole(Context context, CsdkUsersActionData userActionData) {
        CsdkActionSender.sendUsersAction(context, userActionData, CsdkConstant.CREATEROLE_ACTION_URL, null);
    }

    /**
     * 上报enterGame
     * @param context
     * @param userActionData
     */
    public final static void sendEnterGame(Context context, CsdkUsersActionData userActionData) {
        CsdkActionSender.sendUsersAction(context, userActionData, CsdkConstant.ENTERGAME_ACTION_URL, null);
    }

    /**
     * 上报Exit
     * @param context
     * @param userActionData
     */
    public final static void sendExit(Context context, CsdkUsersActionData userActionData) {
        CsdkActionSender.sendUsersAction(context, userActionData, CsdkConstant.EXIT_ACTION_URL, null);
    }

    /**
     * 上报pay
     * @param context
     * @param payInfoData
     */
    public final static void sendPay(Context context, CsdkPayInfoData payInfoData) {
        String params = new Gson().toJson(payInfoData, new PayInfoTypeToken().getType());
        ActionRequester.getInstance().sendRequest(context, params, CsdkConstant.PAY_ACTION_URL, null);
    }

    /**
     * 获取最新游戏服务器信息
     * @param context
     * @param params 请求内容
     * @param listener
     */
    public final static void requestLastGameServerInfo(Context context, String params, HttpCallback<String> listener) {
        ActionRequester.getInstance().sendRequest(context, params, CsdkConstant.LASTGAMESERVERINFO_ACTION_URL, listener);
    }

    public final static void sendCustomEvent(Context context, CsdkCustomEventLog csdkCustomEventLog) {
        String params = new Gson().toJson(csdkCustomEventLog, new CustomEventLogTypeToken().getType());
        ActionRequester.getInstance().sendRequest(context, params, CsdkConstant.CUSTOMEVENT_ACTION_URL, null);
    }

}
