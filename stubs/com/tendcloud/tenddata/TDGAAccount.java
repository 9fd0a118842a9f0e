/*
 * A stand-in for TalkingData's TDGAAccount (see TalkingDataGA): records each call in TalkingDataGA.EVENTS,
 * the account methods with the account id first, e.g. "setLevel(u7, 12)".
 */
package com.tendcloud.tenddata;

public class TDGAAccount {
	public enum Gender {
		MALE
	}

	private final String accountId;

	private TDGAAccount(String accountId) {
		this.accountId = accountId;
	}

	public static TDGAAccount setAccount(String accountId) {
		TalkingDataGA.record("setAccount", accountId);
		return new TDGAAccount(accountId);
	}

	public void setAccountName(String name) {
		TalkingDataGA.record("setAccountName", accountId, name);
	}

	public void setGameServer(String server) {
		TalkingDataGA.record("setGameServer", accountId, server);
	}

	public void setLevel(int level) {
		TalkingDataGA.record("setLevel", accountId, level);
	}

	public void setAge(int age) {
		TalkingDataGA.record("setAge", accountId, age);
	}

	public void setGender(Gender gender) {
		TalkingDataGA.record("setGender", accountId, gender);
	}
}
