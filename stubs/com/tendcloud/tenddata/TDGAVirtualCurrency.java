/*
 * A stand-in for TalkingData's TDGAVirtualCurrency (see TalkingDataGA): records each call in TalkingDataGA.EVENTS.
 */
package com.tendcloud.tenddata;

public class TDGAVirtualCurrency {
	public static void onChargeRequest(String orderId, String iapId, double amount, String currencyType, double virtualCurrency, String paymentType) {
		TalkingDataGA.record("onChargeRequest", orderId, iapId, amount, currencyType, virtualCurrency, paymentType);
	}

	public static void onChargeSuccess(String orderId) {
		TalkingDataGA.record("onChargeSuccess", orderId);
	}
}
