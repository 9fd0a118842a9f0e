/*
 * Builds JSON request bodies for account and payment calls and hands them to the shared request
 * tasks. Account calls fill a UserTO, flatten it through initEntity with an action flag, and post
 * it through UserReqHttpTask, which uses the same flag as the request id. Payment calls build
 * their own JSON from a PaymentInfo and post it through HttpReqTask to a per-call URL. Results
 * reach the caller only through the HttpReqListener passed in.
 */
package com.sollarix.sdk.http;

import android.content.Context;
import android.util.Log;

import com.sollarix.sdk.FFSDK;
import com.sollarix.sdk.PayConfig;
import com.sollarix.sdk.UserConfig;
import com.sollarix.sdk.model.PaymentInfo;
import com.sollarix.sdk.model.UserTO;
import com.sollarix.sdk.util.DES;
import com.sollarix.sdk.util.Util;

import org.json.JSONObject;

public class A8HttpEvents {
	
	/**
	 * Used for device id, language and app metadata lookups, and handed to the request tasks on
	 * every call.
	 */
	private Context mContext;
	
	public static final String CODE = "code";// 服务端返回码字段名
    public static final String DESC = "desc";// 服务端返回描述字段名
    public static final int RESULT_OK = 100;// 服务端正常返回状态码
	
	public A8HttpEvents(Context context){
		mContext = context;
	}
	
	/**
	 * Only the user name and the DES-encrypted password are set, and FLAG_REGISTER serves both as
	 * the body's flag and as the request id.
	 */
	public void regist(String userName, String password, HttpReqListener listener){
		UserTO to = new UserTO();
		to.setUserName(userName);
		to.setPassword(DES.encrypt(password, "YOUR_KEY"));
		String entity = initEntity(to, UserConfig.FLAG_REGISTER);
		UserReqHttpTask.newInstance().doRequest(mContext, UserConfig.FLAG_REGISTER, 
				entity, listener);
	}
	
	/**
	 * Same body as regist, plus thirdType set to FFSDK.A8_LOGIN_CODE.
	 */
	public void login(String userName, String password, HttpReqListener listener){
		UserTO to = new UserTO();
		to.setUserName(userName);
		to.setPassword(DES.encrypt(password, "YOUR_KEY"));
		to.setThirdType(FFSDK.A8_LOGIN_CODE);
		String entity = initEntity(to, UserConfig.FLAG_LOGIN);
		
		UserReqHttpTask.newInstance().doRequest(mContext,UserConfig.FLAG_LOGIN, 
				entity, listener);
	}
	
	/**
	 * The session is identified by uid and token alone; no user name or password is sent.
	 */
	public void logout(String uid, String token, HttpReqListener listener){
		UserTO to = new UserTO();
		to.setUid(uid);
		to.setToken(token);
		String entity = initEntity(to, UserConfig.FLAG_LOGOUT);
		
		UserReqHttpTask.newInstance().doRequest(mContext, UserConfig.FLAG_LOGOUT,
				entity, listener);
	}
	
	/**
	 * The caller picks the action, so one method serves any flag whose request needs only a user
	 * name.
	 */
	public void findPwd(String uName, int flag, HttpReqListener listener){
		UserTO to = new UserTO();
		to.setUserName(uName);
		String entity = initEntity(to, flag);
		// the flag doubles as the request id
		UserReqHttpTask.newInstance().doRequest(mContext, flag, 
				entity, listener);
	}
	
	/**
	 * Needs no input: the device id is used as the user name, isfast becomes "1" and thirdType is
	 * FFSDK.FAST_LOGIN_CODE.
	 */
	public void tryPlay(HttpReqListener listener){
		UserTO to = new UserTO();
		to.setThirdType(FFSDK.FAST_LOGIN_CODE);
		to.setUserName(Util.getDeviceId(mContext));
		to.setFast(true);
		String entity = initEntity(to, UserConfig.FLAG_TRY_PLAY);
		UserReqHttpTask.newInstance().doRequest(mContext, UserConfig.FLAG_TRY_PLAY,
				entity, listener);
	}
	
	/**
	 * Sends the current session's uid and token together with the user name and password to
	 * attach, under FLAG_BIND_ACCOUNT.
	 */
	public void bindEmail(String uid, String token, String uName, String pwd, HttpReqListener listener){
		UserTO to = new UserTO();
		to.setUid(uid);
		to.setToken(token);
		to.setUserName(uName);
		to.setPassword(pwd);
		String entity = initEntity(to, UserConfig.FLAG_BIND_ACCOUNT);
		UserReqHttpTask.newInstance().doRequest(mContext, UserConfig.FLAG_BIND_ACCOUNT,
				entity, listener);
	}
	
	/**
	 * The caller fills the UserTO, for example thirdType, thirdToken and thirdUid, and initEntity
	 * copies its fields as they are.
	 */
	public void thirdLoginOauth(UserTO to, HttpReqListener listener){
		String entity = initEntity(to, UserConfig.FLAG_THIRD_LOGIN_OAUTH);

		UserReqHttpTask.newInstance().doRequest(mContext, UserConfig.FLAG_THIRD_LOGIN_OAUTH,
				entity, listener);
	}
	
	/**
	 * An empty UserTO means the body carries only the flag plus the device, language, version and
	 * app key fields that initEntity always adds.
	 */
	public void getLastLoginType(HttpReqListener listener){
		UserTO to = new UserTO();
		String entity = initEntity(to, UserConfig.FLAG_GET_LAST_LOGIN_TYPE);
		UserReqHttpTask.newInstance().doRequest(mContext, UserConfig.FLAG_GET_LAST_LOGIN_TYPE,
				entity, listener);
	}
	
	/**
	 * Goes to the account endpoint through UserReqHttpTask, not to the payment URLs, and is told
	 * apart only by FLAG_GET_INIT_CONFIG.
	 */
	public void getPayConfig(HttpReqListener listener){
		UserTO to = new UserTO();
		String entity = initEntity(to, UserConfig.FLAG_GET_INIT_CONFIG);
		UserReqHttpTask.newInstance().doRequest(mContext, UserConfig.FLAG_GET_INIT_CONFIG,
				entity, listener);
	}
	
	/**
	 * Built directly rather than through initEntity, so appKey comes from PayConfig.AKEY instead
	 * of the A_KEY app metadata.
	 */
	public void getPayList(PaymentInfo info,HttpReqListener lisener){
		JSONObject entityObj = new JSONObject();
		try{
			entityObj.put("appKey", PayConfig.AKEY);
			entityObj.put("fee", info.price);
			entityObj.put("payId", info.goodsId);
			entityObj.put("userId", info.accounts);
			entityObj.put("version", PayConfig.VERSION);
			entityObj.put("cpParam", info.cpParam);
		} catch(Exception e){
			e.printStackTrace();
		}
		
		Log.d("A8", "A8_Pay:getPayListReq:Params:" + entityObj.toString());
		// GET_PAYLIST_WHAT is the request id; HttpReqTask shows no progress dialog for it.
		HttpReqTask.newInstance().doRequest(mContext, PayConfig.GET_PAYLIST_WHAT, "http://sdk-host.example/sdk/pay/getpaylist.do", 
				entityObj.toString(), lisener);
	}

	
	public void savePayInfo(PaymentInfo info, HttpReqListener listener){
		JSONObject entityObj = new JSONObject();
		try{
			entityObj.put("appKey", PayConfig.AKEY);
			entityObj.put("channel", PayConfig.ACHANNEL);
			entityObj.put("gameOrder", info.gameOrderId);
			entityObj.put("fee", info.price);
			entityObj.put("payId", info.goodsId);
			entityObj.put("payName", info.goodsName);
			entityObj.put("userId", info.accounts);
			entityObj.put("roleId", info.roleId);
			entityObj.put("roleName", info.roleName);
			// The gateway id sent to the server is info.payType.
			entityObj.put("payGatewayId", info.payType);
			entityObj.put("lang", Util.getLanguage(mContext));
			
		} catch (Exception e){
			e.printStackTrace();
		}
		Log.d("A8", "A8_Pay:savePayInfoReq:Params:" + entityObj.toString());
		
		HttpReqTask.newInstance().doRequest(mContext, PayConfig.SAVE_PAYINFO_WHAT, "http://sdk-host.example/sdk/pay/saveorder.do",
				entityObj.toString(), listener);
	}
	
	
	
	
	/**
	 * Every account request gets the same key set, and the server tells actions apart by flag.
	 * Fields whose getter returns null are left out, because JSONObject.put with a null value
	 * removes the key. For example, tryPlay yields flag FLAG_TRY_PLAY, isfast "1", and uName equal
	 * to imei, since both are the device id. On an exception the fields put so far are still
	 * returned.
	 */
	private String initEntity(UserTO userTO, int actionType){
		JSONObject params = new JSONObject();
		try {
				params.put("uid", userTO.getUid());
				params.put("token", userTO.getToken());
				params.put("uName", userTO.getUserName());
				params.put("nickName", userTO.getNickName());
				params.put("password", userTO.getPassword());
				params.put("version", PayConfig.VERSION);
				params.put("imei", Util.getDeviceId(mContext));
				params.put("authCode", userTO.getAuthCode());
				params.put("flag", actionType);
				// The boolean goes out as the string "1" or "0", not as a JSON boolean.
				params.put("isfast", userTO.isFast() ? "1" : "0");
				params.put("thirdType", userTO.getThirdType());
				params.put("thirdToken", userTO.getThirdToken());
				params.put("thirdUid", userTO.getThirdUid());
				params.put("language", Util.getLanguage(mContext));
				params.put("appKey", Util.getApplicationData(mContext, "A_KEY"));
				// credentials and tokens are kept out of the log
				Log.d("A8", "A8 LoginReq flag:" + actionType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return params.toString();
	}


}
