package com.a8.csdk.http;

import android.content.Context;

import com.a8.csdk.model.CsdkCustomEventLog;
import com.a8.csdk.model.CsdkPayInfoData;
import com.a8.csdk.model.CsdkUsersActionData;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.yolanda.nohttp.Response;

import java.util.Map;

/**
 * Reports the game's events to the CSDK server. Init gives the game and channel and the device is read
 * then; every later event adds its JSON fields (user, role) to what is known, and each report carries it all.
 */
public class A8CSDKGameCenter {
	private static final String VERSION = "1.1.4";
	private static A8CSDKGameCenter instance;

	private final Gson gson = new Gson();
	private Context context;
	private CsdkUsersActionData state = new CsdkUsersActionData();

	private A8CSDKGameCenter() {
	}

	public static synchronized A8CSDKGameCenter getInstance() {
		if (instance == null) {
			instance = new A8CSDKGameCenter();
		}
		return instance;
	}

	/**
	 * json: gameId, channelId, ext. The listener gets the server's answer, or null when none came.
	 */
	public void onInit(Context context, String json, CsdkMobileGameListener listener) {
		this.context = context.getApplicationContext();
		CsdkConstant.getInstance().initDomain(this.context);
		DeviceInfo device = new DeviceInfo(this.context);
		state = gson.fromJson(json, CsdkUsersActionData.class);
		state.deviceId = device.getDeviceId();
		state.mac = device.getWifiMacAddress();
		state.model = DeviceInfo.getModel();
		state.osVersion = DeviceInfo.getRelease();
		state.sdkVersion = VERSION;
		CsdkActionSender.sendInit(this.context, state, answer(listener));
	}

	public void onLogin(String json) {
		CsdkActionSender.sendLogin(context, update(json));
	}

	public void onRegister(String json) {
		CsdkActionSender.sendUsersAction(context, update(json), CsdkConstant.A8AD_REGISTER_URI, null);
	}

	public void onCreateRole(String json) {
		CsdkActionSender.sendCreateRole(context, update(json));
	}

	public void onEnterGame(String json) {
		CsdkActionSender.sendEnterGame(context, update(json));
	}

	public void onLevelUp(String json) {
		CsdkActionSender.sendUsersAction(context, update(json), CsdkConstant.A8AD_LEVELUP_URI, null);
	}

	public void onPay(String json) {
		CsdkActionSender.sendPay(context, with(json, CsdkPayInfoData.class));
	}

	public void onCustomEvent(String json) {
		CsdkActionSender.sendCustomEvent(context, with(json, CsdkCustomEventLog.class));
	}

	public void onExit() {
		CsdkActionSender.sendExit(context, state);
	}

	public void getLastGameServerInfo(CsdkMobileGameListener listener) {
		CsdkActionSender.requestLastGameServerInfo(context, gson.toJson(state), answer(listener));
	}

	public String getVersion() {
		return VERSION;
	}

	private CsdkUsersActionData update(String json) {
		state = with(json, CsdkUsersActionData.class);
		return state;
	}

	/** What is known, with the event's fields over it, read as the given model. */
	private <T> T with(String json, Class<T> type) {
		JsonObject all = gson.toJsonTree(state).getAsJsonObject();
		for (Map.Entry<String, JsonElement> field : JsonParser.parseString(json).getAsJsonObject().entrySet()) {
			all.add(field.getKey(), field.getValue());
		}
		return gson.fromJson(all, type);
	}

	private static HttpCallback<String> answer(final CsdkMobileGameListener listener) {
		return new HttpCallback<String>() {
			@Override
			public void onSucceed(int what, Response<String> response) {
				listener.onResponse(response.get());
			}

			@Override
			public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
				listener.onResponse(null);
			}
		};
	}
}
