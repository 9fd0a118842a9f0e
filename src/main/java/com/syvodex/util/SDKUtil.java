package com.syvodex.util;

import android.content.Intent;

import com.game.framework.PluginWrapper;
import com.game.framework.java.GameIAP;
import com.game.framework.java.GameListener;
import com.game.framework.java.GamePush;
import com.game.framework.java.GameUser;
import com.syvodex.analytics.AnalyticHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Glue between AppActivity, the plugin framework and Lua: it starts the framework, hands the user,
 * pay and push results on to LuaListener, forwards the activity's lifecycle, and holds the static
 * calls Lua makes (strings in, results back through LuaListener).
 */
public class SDKUtil {
	private static final AnalyticHelper analyticHelper = new AnalyticHelper();

	/**
	 * The listeners are set before the framework creates the plugins, so the init result is
	 * heard.
	 */
	public static void init() {
		LuaListener.init();
		GameUser.getInstance().setListener(new GameListener() {
			@Override
			public void onCallBack(int code, String msg) {
				onUserResult(code, msg);
			}
		});
		GameIAP.getInstance().setListener(new GameListener() {
			@Override
			public void onCallBack(int code, String msg) {
				onPayResult(code, msg);
			}
		});
		GamePush.getInstance().setListener(new GameListener() {
			@Override
			public void onCallBack(int code, String msg) {
				onPushResult(code, msg);
			}
		});
		PluginWrapper.init(AppUtil.getContext());
	}

	/**
	 * User plugin codes: 0 init ok, 1 init fail, 2 login ok, 5 login fail, 6 login cancel, 7 logout
	 * ok, 50000 bound (msg is the bound account type). Other codes are not for Lua.
	 */
	static void onUserResult(int code, String msg) {
		Map<String, String> map = new HashMap<String, String>();
		switch (code) {
		case 0:
			LuaListener.initSuccess();
			break;
		case 1:
			LuaListener.initFalse();
			break;
		case 2:
			map.put("uid", GameUser.getInstance().getUserID());
			LuaListener.loginSuccess(map);
			break;
		case 5:
			LuaListener.loginErrror(msg);
			break;
		case 6:
			LuaListener.loginCancel();
			break;
		case 7:
			LuaListener.loginOutSucess();
			break;
		case 50000:
			map.put("thirdType", msg);
			LuaListener.bindingSuccess(map);
			break;
		default:
			break;
		}
	}

	/**
	 * Pay plugin codes: 0 paid, 1, 3 and 4 failed, 2 cancelled. Other codes are not for Lua.
	 */
	static void onPayResult(int code, String msg) {
		switch (code) {
		case 0:
			Map<String, String> map = new HashMap<String, String>();
			map.put("orderId", GameIAP.getInstance().getOrderId());
			LuaListener.paySuccess(map);
			break;
		case 1:
		case 3:
		case 4:
			LuaListener.payFalse(msg);
			break;
		case 2:
			LuaListener.payCancel();
			break;
		default:
			break;
		}
	}

	/**
	 * Push plugin code 60000 carries the device token. Other codes are not for Lua.
	 */
	static void onPushResult(int code, String msg) {
		if (code == 60000) {
			LuaListener.pushCallback(msg);
		}
	}

	/** The back key goes to Lua. */
	public static void exit() {
		BackListener.KeyDowBack();
	}

	public static void login() {
		GameUser.getInstance().login();
	}

	public static void logout() {
		GameUser.getInstance().logout();
	}

	/**
	 * The user plugin's extra functions by their SDKDef names (FBLogin, GPLogin, EmailLogin,
	 * bindEmail, bindFB, bindGP).
	 */
	public static void callUserFunction(String functionName) {
		GameUser.getInstance().callFunction(functionName);
	}

	/**
	 * productJson: an object of strings with the product keys the pay plugin reads (Product_Id,
	 * Product_Name, Product_Price, Product_Count, Role_Id, Role_Name, Server_Id, optional
	 * Product_Desc, EXT).
	 */
	public static void pay(String productJson) {
		Map<String, String> product = new HashMap<String, String>();
		try {
			JSONObject json = new JSONObject(productJson);
			for (Iterator<String> it = json.keys(); it.hasNext();) {
				String key = it.next();
				product.put(key, json.getString(key));
			}
		} catch (Exception e) {
			LuaListener.payFalse("product is not JSON");
			return;
		}
		GameIAP.getInstance().payForProduct(product);
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		PluginWrapper.onActivityResult(requestCode, resultCode, data);
	}

	public static void onNewIntent(Intent intent) {
		PluginWrapper.onNewIntent(intent);
	}

	public static void onPause() {
		PluginWrapper.onPause();
		analyticHelper.onPause();
	}

	public static void onResume() {
		PluginWrapper.onResume();
		analyticHelper.onResume();
	}

	public static void onRestart() {
		PluginWrapper.onRestart();
	}

	/** The framework's activity callbacks have no start event. */
	public static void onStart() {
	}

	public static void onStop() {
		PluginWrapper.onStop();
	}

	public static void onDestroy() {
		PluginWrapper.onDestroy();
	}
}
