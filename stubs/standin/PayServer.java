/*
 * Stand-in for the SDK's pay server (part of StandInServer, route "/sdk/pay/"), with plain
 * in-memory logic:
 *  POST /sdk/pay/getpaylist.do  {appKey, fee, payId, userId, version, cpParam}
 *       -> {"code":100,"desc":"","payList":[{"payGatewayId":1,"name":"Google Play"}]}
 *  POST /sdk/pay/saveorder.do   {appKey, channel, gameOrder, fee, payId, payName, userId, roleId,
 *       roleName, payGatewayId, lang} -> {"code":100,"desc":"","tradeNo":"T<n>"}, or code 101 when
 *       userId or payId is empty
 *  POST /sdk/pay/google/notify.do {tradeNo, purchaseData, dataSignature} -> {"ret":0} when the
 *       signature holds under the billing stand-in's key and the payload is the trade number,
 *       else {"ret":1}
 * payConfig answers user.do flag 24 for AccountServer: {"code":100,"desc":"","pubKey":<base64 X.509>}.
 */
package standin;

import com.android.vending.billing.StandInBillingService;

import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicInteger;

public class PayServer implements StandInServer.Route {
	private static final AtomicInteger TRADES = new AtomicInteger(1000);

	public static String payConfig(JSONObject request) throws Exception {
		return new JSONObject().put("code", 100).put("desc", "")
				.put("pubKey", StandInBillingService.publicKey()).toString();
	}

	@Override
	public String answer(String host, String path, String body) throws Exception {
		JSONObject req = new JSONObject(body.isEmpty() ? "{}" : body);
		if (path.endsWith("/getpaylist.do")) {
			JSONObject way = new JSONObject().put("payGatewayId", 1).put("name", "Google Play");
			return new JSONObject().put("code", 100).put("desc", "")
					.put("payList", new org.json.JSONArray().put(way)).toString();
		}
		if (path.endsWith("/saveorder.do")) {
			if (req.optString("userId").isEmpty() || req.optString("payId").isEmpty())
				return new JSONObject().put("code", 101).put("desc", "Order data missing").toString();
			return new JSONObject().put("code", 100).put("desc", "")
					.put("tradeNo", "T" + TRADES.incrementAndGet()).toString();
		}
		if (path.endsWith("/google/notify.do")) {
			String data = req.optString("purchaseData");
			boolean ok;
			try {
				Signature s = Signature.getInstance("SHA1withRSA");
				s.initVerify(KeyFactory.getInstance("RSA").generatePublic(
						new X509EncodedKeySpec(Base64.getDecoder().decode(StandInBillingService.publicKey()))));
				s.update(data.getBytes("UTF-8"));
				ok = s.verify(Base64.getDecoder().decode(req.optString("dataSignature")))
						&& new JSONObject(data).optString("developerPayload").equals(req.optString("tradeNo"));
			} catch (Exception e) {
				ok = false;
			}
			return new JSONObject().put("ret", ok ? 0 : 1).toString();
		}
		return null;
	}
}
