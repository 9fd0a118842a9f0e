package com.a8.csdk.model;

/**
 * What a user action report (init, login, register, role, enter game, level up, exit) sends:
 * the game and device, then the user and role as far as they are known.
 */
public class CsdkUsersActionData {
	public String gameId;
	public String channelId;
	public String deviceId;
	public String mac;
	public String model;
	public String osVersion;
	public String sdkVersion;
	public String uid;
	public String uname;
	public String serverId;
	public String serverName;
	public String roleId;
	public String roleName;
	public String roleLevel;
	public String ext;
}
