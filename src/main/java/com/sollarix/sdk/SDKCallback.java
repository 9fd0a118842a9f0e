package com.sollarix.sdk;

/**
 * 回调
 * 
 * 
 */
public abstract class SDKCallback {
	/** 成功 */
	public static final int RESULT_OK = 0;
	/** 初始化失败 */
	public static final int INIT_FAIL = 1;
	/** 支付失败 */
	public static final int PAY_FAIL = 2;

	/**
	 * 初始化结果回调
	 *
	 * @param code
	 *            RESULT_OK:成功 INIT_FAIL:初始化失败
	 * @param msg
	 *            提示消息
	 */
	public abstract void onInitResult(int code, String msg);

	/**
	 * 登陆成功
	 *
	 * @param uid
	 *            用户id
	 * @param token
	 *            服务器返回的token
	 * @param uName
	 *            用户名
	 */
	public abstract void onLoginSuccess(String uid, String token, String uName);

	/**
	 * 登出
	 */
	public abstract void onLogoutSuccess();

	/**
	 * 账号绑定成功
	 * 
	 * @param thirdType
	 *            绑定的账号类型
	 */
	public abstract void onBindSuccess(int thirdType);

	/**
	 * 支付结果回调
	 * 
	 * @param code
	 *            RESULT_OK:成功 PAY_FAIL:支付失败
	 * @param msg
	 *            提示消息
	 */
	public abstract void onPayResult(int code, String msg);

	/**
	 * 取消操作
	 */
	public abstract void onCancel();
}
