/*
 * Part of a small working replacement of the plugin framework (outside code not served here):
 * the game's entry to the pay plugin.
 */
package com.game.framework.java;

import com.game.framework.InterfaceIAP;
import com.game.framework.PluginWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GameIAP extends GameBase {
	private static GameIAP sInstance;

	private GameIAP() {
		super("iap");
	}

	public static GameIAP getInstance() {
		if (sInstance == null) {
			sInstance = new GameIAP();
		}
		return sInstance;
	}

	public void payForProduct(Map<String, String> productInfo) {
		InterfaceIAP iap = (InterfaceIAP) plugin();
		if (iap != null) {
			iap.payForProduct(toHashtable(productInfo));
		}
	}

	public String getOrderId() {
		InterfaceIAP iap = (InterfaceIAP) plugin();
		return iap == null ? null : iap.getOrderId();
	}

	/** The ids of all loaded pay plugins. */
	public List<String> getPluginId() {
		List<String> ids = new ArrayList<String>();
		for (Object iap : PluginWrapper.getPlugins("iap")) {
			ids.add(((InterfaceIAP) iap).getPluginId());
		}
		return ids;
	}
}
