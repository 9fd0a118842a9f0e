/*
 * Carries one account between the server answers, the local database, the shared preferences and
 * other screens via Parcel. Each store keeps a different set of fields: DBUtil keeps every field
 * except authCode, and Util.saveUser keeps only a few, so the fields a UserTO has set depend on
 * where it was read from.
 */
package com.sollarix.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户信息 (an account as the server and the local store know it)
 */
public class UserTO implements Parcelable {
	private String uid;
	private String token;
	private String userName;
	private String nickName;
	private String password;
	/**
	 * Travels only through the parcel; neither DBUtil nor Util.saveUser stores it.
	 */
	private String authCode;
	private int thirdType;
	private String thirdToken;
	private String thirdUid;
	/**
	 * Stored as the integer 1 or 0 both in the database and in the parcel.
	 */
	private boolean fast;
	/**
	 * DBUtil.getAllUser sorts on this value, newest first, to find the accounts signed in last.
	 */
	private long lastLoginTime;

	public UserTO() {
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getAuthCode() {
		return authCode;
	}

	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}

	public int getThirdType() {
		return thirdType;
	}

	public void setThirdType(int thirdType) {
		this.thirdType = thirdType;
	}

	public String getThirdToken() {
		return thirdToken;
	}

	public void setThirdToken(String thirdToken) {
		this.thirdToken = thirdToken;
	}

	public String getThirdUid() {
		return thirdUid;
	}

	public void setThirdUid(String thirdUid) {
		this.thirdUid = thirdUid;
	}

	public boolean isFast() {
		return fast;
	}

	public void setFast(boolean fast) {
		this.fast = fast;
	}

	public long getLastLoginTime() {
		return lastLoginTime;
	}

	public void setLastLoginTime(long lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fields are written in a fixed order that createFromParcel must read back in exactly the
		// same order; adding a field means changing both places together.
		dest.writeString(uid);
		dest.writeString(token);
		dest.writeString(userName);
		dest.writeString(nickName);
		dest.writeString(password);
		dest.writeString(authCode);
		dest.writeInt(thirdType);
		dest.writeString(thirdToken);
		dest.writeString(thirdUid);
		// Parcel has no boolean call used here, so true is written as 1 and false as 0.
		dest.writeInt(fast ? 1 : 0);
		dest.writeLong(lastLoginTime);
	}

	public static final Parcelable.Creator<UserTO> CREATOR = new Parcelable.Creator<UserTO>() {
		@Override
		public UserTO createFromParcel(Parcel in) {
			// Reads mirror writeToParcel field by field; any mismatch shifts every later value.
			UserTO user = new UserTO();
			user.uid = in.readString();
			user.token = in.readString();
			user.userName = in.readString();
			user.nickName = in.readString();
			user.password = in.readString();
			user.authCode = in.readString();
			user.thirdType = in.readInt();
			user.thirdToken = in.readString();
			user.thirdUid = in.readString();
			user.fast = in.readInt() == 1;
			user.lastLoginTime = in.readLong();
			return user;
		}

		@Override
		public UserTO[] newArray(int size) {
			return new UserTO[size];
		}
	};
}
