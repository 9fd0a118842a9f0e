/*
 * Holds one order in public fields that callers fill and read directly. toString renders every
 * field as a JSON object; a null text field is left out of the JSON instead of being written as
 * null, because JSONObject.put drops a key whose value is null.
 */
package com.sollarix.sdk.model;

import org.json.JSONObject;

/**
 * 支付信息 (one order as the game hands it to the SDK; price in cents)
 */
public class PaymentInfo {
	public String accounts;
	public int price;
	public String goodsId;
	public String goodsName;
	public String gameOrderId;
	public String roleId;
	public String roleName;
	public String cpParam;
	public int payType;
	public String sdkOrderId;

	@Override
	public String toString() {
		JSONObject json = new JSONObject();
		try {
			json.put("accounts", accounts);
			json.put("price", price);
			json.put("goodsId", goodsId);
			json.put("goodsName", goodsName);
			json.put("gameOrderId", gameOrderId);
			json.put("roleId", roleId);
			json.put("roleName", roleName);
			json.put("cpParam", cpParam);
			json.put("payType", payType);
			json.put("sdkOrderId", sdkOrderId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
