package com.a8.csdk.model;

/**
 * What a custom event report sends: the event type and its text, with game, device, user and role.
 */
public class CsdkCustomEventLog {
	public String gameId;
	public String channelId;
	public String deviceId;
	public String uid;
	public String serverId;
	public String roleId;
	public String dataType;
	public String info;
	public String ext;
}
