package com.a8.csdk.model;

/**
 * What a pay report sends; price and count go out as numbers.
 */
public class CsdkPayInfoData {
	public String gameId;
	public String channelId;
	public String deviceId;
	public String uid;
	public String serverId;
	public String roleId;
	public String orderId;
	public double price;
	public int count;
	public String goodsId;
	public String goodsName;
	public String title;
	public String ext;
}
