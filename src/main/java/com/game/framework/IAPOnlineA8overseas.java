/*
 * A payment plugin that charges through the A8overseas SDK. The constructor makes this instance
 * the adapter and starts A8overseasWrapper initialisation on the main thread; init success and
 * failure are reported as pay results 5 and 6. payForProduct checks init, network and login on the
 * main thread, logging in first if needed, and then getPayOrderId asks the server for an order id
 * and channel product id. Those ids are stored in fields that payInSDK reads when it turns the
 * price into integer cents and hands a PaymentInfo to FFSDK. Every outcome goes through payResult
 * to IAPWrapper with this adapter.
 */
package com.game.framework;

import android.app.Activity;
import android.content.Context;

import com.sollarix.sdk.FFSDK;
import com.sollarix.sdk.model.PaymentInfo;
import com.game.Util.SdkHttpListener;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class IAPOnlineA8overseas implements InterfaceIAP {
	private static final String LOG_TAG = "IAPOnlineA8overseas";
	private static final int PAYRESULT_EXIT = 30001;
	private Context mContext = null;
	/**
	 * Points to this instance. It is passed to initSDK and to every IAPWrapper.onPayResult call.
	 */
	private IAPOnlineA8overseas mAdapter = null;
	/**
	 * Both ids are filled from the order server response and read later by payInSDK's main-thread
	 * runnable. getOrderId returns the most recent order.
	 */
	private String mOrderId = "";
	private String mChannelProductId = "";

	public IAPOnlineA8overseas(Context context) {
		mContext = context;
		mAdapter = this;
		// The result of initialisation arrives later through payResult codes 5 and 6, not as a
		// return value.
		configDeveloperInfo(PluginHelper.getParamsInfo());
	}

	@Override
	public String getOrderId() {
		return mOrderId;
	}

	@Override
	public String getPluginId() {
		LogD("getPluginId() invoked!");
		return A8overseasWrapper.getInstance().getPluginId();
	}

	@Override
	public String getPluginVersion() {
		LogD("getPluginVersion() invoked!");
		return A8overseasWrapper.getInstance().getPluginVersion();
	}

	@Override
	public String getSDKVersion() {
		LogD("getSDKVersion() invoked!");
		return A8overseasWrapper.getInstance().getSDKVersion();
	}

	@Override
	public void payForProduct(Hashtable<String, String> productInfo) {
		LogD("payForProduct(" + productInfo.toString() + ")invoked!");

		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// The checks run in order: init (code 1), network (code 3), then login.
				if (!A8overseasWrapper.getInstance().isInited()) {
					payResult(1, "init fail");
					return;
				}
				if (!PluginHelper.networkReachable(mContext)) {
					payResult(3, "Network not available!");
					return;
				}
				if (!A8overseasWrapper.getInstance().isLogined()) {
					// When not logged in, the order request is made only after the login succeeds.
					// A failed login becomes code 1, with the login message appended.
					A8overseasWrapper.getInstance().userLogin(new ILoginCallback() {

						@Override
						public void onSuccessed(int code, String content) {
							getPayOrderId(productInfo);
						}

						@Override
						public void onFailed(int code, String content) {
							payResult(1, "login fail,msg:" + content);
						}
					});
					return;
				}
				getPayOrderId(productInfo);
			}
		});
	}

	/**
	 * Matches any public method name, inherited ones included, because Class.getMethods returns
	 * all public members. For example, "payForProduct" and "toString" both give true.
	 */
	public boolean isFunctionSupported(String functionName) {
		LogD("isFunctionSupported(" + functionName + ") invoked!");
		Method[] methods = IAPOnlineA8overseas.class.getMethods();
		for (int i = 0; i < methods.length; i++) {
			if (methods[i].getName().equals(functionName)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void setDebugMode(boolean bDebug) {
		LogD("setDebugMode(" + bDebug + ") invoked! it is not used.");
	}

	private void configDeveloperInfo(Hashtable<String, String> cpInfo) {
		LogD("configDeveloperInfo(" + cpInfo.toString() + ")invoked!");
		final Hashtable<String, String> curCPInfo = cpInfo;
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				ILoginCallback listener = new ILoginCallback() {

					@Override
					public void onSuccessed(int code, String content) {
						payResult(5, content);
					}

					@Override
					public void onFailed(int code, String content) {
						payResult(6, content);
					}
				};
				// A false return is reported at once as code 6. Later init callbacks may report
				// again through the listener.
				if (!A8overseasWrapper.getInstance().initSDK(mContext, curCPInfo, mAdapter, listener)) {
					payResult(6, "initSDK false");
				}
			}
		});
	}

	/**
	 * 获取orderId
	 */
	private void getPayOrderId(final Hashtable<String, String> productInfo) {
		// The order request is built from the product info and the wrapper's current user id. A
		// null result is reported as code 4.
		Hashtable<String, String> orderInfo = IAPWrapper
				.getOrderInfo(productInfo, A8overseasWrapper.getInstance().getUserID());

		if (null == orderInfo) {
			payResult(4, "something is null");
			return;
		} else {
			orderInfo.put("plugin_id", getPluginId());
		}
		LogD("orderInfo:" + orderInfo.toString());
		IAPWrapper.getPayOrderId(mContext, orderInfo, new SdkHttpListener() {

			@Override
			public void onResponse(String response) {
				LogD("getPayOrderId onResponse:" + response);
				try {
					JSONObject jsonObject = new JSONObject(response);

					// getString throws when status is missing; the catch below turns that into
					// code 1. A present status other than "ok" gives code 1 "status error".
					String status = jsonObject.getString("status");
					// status_judge OK： 成功，其他：失败
					if ((status == null) || (!status.equals("ok"))) {
						payResult(1, "status error");
						return;
					}
					JSONObject dataJsonObj = jsonObject.getJSONObject("data");
					// Both ids must be present, otherwise a JSONException leads to code 1. They
					// are stored before payInSDK, which reads the fields.
					mOrderId = dataJsonObj.getString("order_id");
					mChannelProductId = dataJsonObj.getString("channel_product_id");
					payInSDK(productInfo);
				} catch (JSONException e) {
					LogE("getPayOrderId response error", e);
					payResult(1, "getPayOrderId onResponse error");
				}

			}

			@Override
			public void onError() {
				payResult(1, "getPayOrderId onError");
				return;
			}
		});
	}

	private void payInSDK(final Hashtable<String, String> productInfo) {

		try {
			final String productName = productInfo.get("Product_Name");
			final String ext = productInfo.get("EXT");

			final String roleId = productInfo.get("Role_Id");
			final String roleName = productInfo.get("Role_Name");
			String productPrice = productInfo.get("Product_Price");
			String productCount = productInfo.get("Product_Count");
			int count;
			// A count below 1 is treated as 1. A missing or non-numeric count or price throws, and
			// the outer catch reports code 1 "payInSDK error".
			if (Integer.parseInt(productCount) < 1) {
				count = 1;
			} else {
				count = Integer.parseInt(productCount);
			}
			BigDecimal p = new BigDecimal(productPrice);
			BigDecimal c = new BigDecimal(count);
			// The amount is price × count × 100, truncated to an int. For example, "4.99" with
			// count 2 gives 9.98 × 100 = 998. "0.004" gives 0.4, which truncates to 0 and is
			// raised to 1 below.
			int price = p.multiply(c).multiply(new BigDecimal(100)).intValue();
			price = (price < 1 ? 1 : price);
			
			LogD("pay params:");
			final int money = price;
			PluginWrapper.runOnMainThread(new Runnable() {
				
				@Override
				public void run() {
					PaymentInfo info = new PaymentInfo();
					// Reads the user id and order fields when the runnable runs, not when it is
					// posted.
					info.accounts = A8overseasWrapper.getInstance().getUserID();
					info.price = money;
					info.goodsId = mChannelProductId;
					info.goodsName = productName;
					info.gameOrderId = mOrderId;
					info.roleId = roleId;
					info.roleName = roleName;
					info.cpParam = ext;
					FFSDK.getInstance((Activity) mContext).pay(info);
				}
			});

		} catch (Exception e) {
			LogE("payInSDK error", e);
			payResult(1, "payInSDK error");
		}

	}

	protected void LogE(String msg, Exception e) {
		if (null == e) {
			PluginHelper.LogE(LOG_TAG, msg);
		} else {
			PluginHelper.LogE(LOG_TAG, msg, e);
		}
	}

	protected void LogD(String msg) {
		try {
			PluginHelper.LogD(LOG_TAG, msg);
		} catch (Exception e) {
			LogE("LogD error", e);
		}
	}

	/**
	 * The single exit point for every payment outcome, each tagged with this adapter.
	 */
	public void payResult(int code, String msg) {
		LogD("payResult( " + code + ", " + msg + ") invoked!");
		IAPWrapper.onPayResult(mAdapter, code, msg);
	}
}
