/*
 * Part of a small working replacement of the plugin framework (outside code not served here):
 * pay plugin results go to the listener set on GameIAP; the order built from a product; the order
 * id from the framework's order server ("serverUrl" + "order").
 */
package com.game.framework;

import android.content.Context;

import com.game.Util.SdkHttpListener;
import com.game.framework.java.GameIAP;

import java.util.Hashtable;

public class IAPWrapper {
	/** The product fields an order cannot do without. */
	static final String[] REQUIRED = { "Product_Id", "Product_Name", "Product_Price", "Product_Count", "Role_Id",
			"Role_Name", "Server_Id" };

	public static void onPayResult(InterfaceIAP adapter, int code, String msg) {
		GameIAP.getInstance().onResult(code, msg);
	}

	/** The product's fields plus User_Id; null when the user id or a required field is missing or empty. */
	public static Hashtable<String, String> getOrderInfo(Hashtable<String, String> productInfo, String userId) {
		if (userId == null || userId.length() == 0) {
			return null;
		}
		for (String key : REQUIRED) {
			String value = productInfo.get(key);
			if (value == null || value.length() == 0) {
				return null;
			}
		}
		Hashtable<String, String> order = new Hashtable<String, String>(productInfo);
		order.put("User_Id", userId);
		return order;
	}

	public static void getPayOrderId(Context context, Hashtable<String, String> orderInfo, SdkHttpListener listener) {
		PluginHelper.post("order", orderInfo, listener);
	}
}
