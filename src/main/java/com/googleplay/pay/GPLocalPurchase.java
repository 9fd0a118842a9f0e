package com.googleplay.pay;

/**
 * A store purchase kept in the database until the pay server has verified it. postFlag 0 waits
 * for posting, 1 was posted; times counts failed posts, lastTime is the last try in millis.
 */
public class GPLocalPurchase {
	private String sdkOrderId;
	private String purchaseData;
	private String dataSignature;
	private long lastTime;
	private int times;
	private int postFlag;

	public String getSdkOrderId() {
		return sdkOrderId;
	}

	public void setSdkOrderId(String sdkOrderId) {
		this.sdkOrderId = sdkOrderId;
	}

	public String getPurchaseData() {
		return purchaseData;
	}

	public void setPurchaseData(String purchaseData) {
		this.purchaseData = purchaseData;
	}

	public String getDataSignature() {
		return dataSignature;
	}

	public void setDataSignature(String dataSignature) {
		this.dataSignature = dataSignature;
	}

	public long getLastTime() {
		return lastTime;
	}

	public void setLastTime(long lastTime) {
		this.lastTime = lastTime;
	}

	public int getTimes() {
		return times;
	}

	public void setTimes(int times) {
		this.times = times;
	}

	public int getPostFlag() {
		return postFlag;
	}

	public void setPostFlag(int postFlag) {
		this.postFlag = postFlag;
	}
}
