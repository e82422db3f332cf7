package app.ui;

import android.content.Context;
import android.location.Location;
import android.os.Build;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * The store's JSON calls. Each builder posts its
 * arguments as form parameters through ApiRequest.postJson to AppConfig.serverUrl + path and
 * returns the reply, or null when the request or its JSON failed. Paths on the server:
 *   api/login             user, pass                                   -> result, user{id, name, email}
 *   api/register          user, pass, email (also in the URL, registerBaseUrl)
 *   api/like              user, app_id, device_id                      -> result
 *   api/unlike            user, app_id                                 -> current
 *   api/like_state        user, app_id                                 -> current
 *   api/payment_status    link_id, user, app_id                        -> status
 *   api/balance           link_id                                      -> status, balance
 *   api/account           user_id                                      -> status
 *   api/money_app         user_id, price                               -> status, user_id, money_app, amount, msg
 *   api/purchase          user_id, user, imei, app_id, price           -> status
 *   api/sms_purchase      type, user_id, user, imei, app_id, price, tel_money -> status
 *   api/sms_code          type, user, link_id, price, app_id           -> status, msg, syntax, telnumber, telmoney, amount
 *   api/transfer          link_id, user_id, user                       -> status
 *   api/user_apps         user, list (1 installed, 2 favourites)       -> result, count, app
 *   api/device            token, user_id, imei, referrer, model, os
 *   api/installed         name, app_id, imei, referrer                 -> result
 *   api/coin              user_id                                      -> status, coin
 *   api/coin_sms          type, user, transaction_id, money, app_id    -> status, syntax, telnumber, telmoney
 *   api/coin_transaction  type, user_id, user, imei, app_id, money_app, money -> status
 *   api/card              card_type, card_number, card_serial, transaction_id, target_name,
 *                         target_mobile, target_email, user, user_id, imei -> result, massage
 *   api/coin_sms_status   transaction_id                               -> status
 */
public final class ApiClient {
	// Hidden strings: the encoded table and its decoder are not in the code.
	// These members only let the callers compile; they decode nothing, so decodeString gives ""
	// and each caller's request ends in its own error path.
	public static byte[] encodedBytes = new byte[512];
	public static byte[] encodedTable = encodedBytes;
	public static int decodeMask = 0;

	public static String decodeString(int first, int second, int length) {
		return "";
	}

	public static String registerBaseUrl;
	public static String passParam = "&pass=";
	public static String emailParam = "&email=";
	public static String registerUrl;

	public static Location lastLocation;
	public static long lastLocationTime;

	public ApiClient() {
		registerBaseUrl = AppConfig.serverUrl + "api/register?user=";
	}

	private static JSONObject post(String path, String... pairs) {
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			params.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
		}
		return ApiRequest.postJson(AppConfig.serverUrl + path, params);
	}

	public static JSONObject buildLoginRequest(String user, String passHash) {
		return post("api/login", "user", user, "pass", passHash);
	}

	public static JSONObject buildLikeRequest(String user, String appId, String deviceId) {
		return post("api/like", "user", user, "app_id", appId, "device_id", deviceId);
	}

	public static JSONObject buildUnlikeRequest(String user, String appId) {
		return post("api/unlike", "user", user, "app_id", appId);
	}

	public static JSONObject buildLikeStateRequest(String user, String appId) {
		return post("api/like_state", "user", user, "app_id", appId);
	}

	public static JSONObject buildTransactionStatusRequest(String linkId, String user, String appId) {
		return post("api/payment_status", "link_id", linkId, "user", user, "app_id", appId);
	}

	public static JSONObject buildTransactionIdRequest(String linkId) {
		return post("api/balance", "link_id", linkId);
	}

	public static JSONObject buildUserIdRequest(String userId) {
		return post("api/account", "user_id", userId);
	}

	public static JSONObject buildUserPurchaseRequest(String userId, String price) {
		return post("api/money_app", "user_id", userId, "price", price);
	}

	public static JSONObject buildMoneyAppRequest(String userId, String price) {
		return buildUserPurchaseRequest(userId, price);
	}

	public static JSONObject buildPurchaseRequest(String userId, String user, String imei, String appId, String price) {
		return post("api/purchase", "user_id", userId, "user", user, "imei", imei, "app_id", appId, "price", price);
	}

	public static JSONObject buildUserPurchaseRequest(String userId, String user, String imei, String appId, String price) {
		return buildPurchaseRequest(userId, user, imei, appId, price);
	}

	public static JSONObject buildSmsPurchaseRequest(String type, String userId, String user, String imei, String appId,
			String price, String telMoney) {
		return post("api/sms_purchase", "type", type, "user_id", userId, "user", user, "imei", imei, "app_id", appId,
				"price", price, "tel_money", telMoney);
	}

	public static JSONObject buildPurchaseRequest(String type, String userId, String user, String imei, String appId,
			String price, String telMoney) {
		return buildSmsPurchaseRequest(type, userId, user, imei, appId, price, telMoney);
	}

	public static JSONObject buildTransactionRequest(String type, String user, String linkId, String price, String appId) {
		return post("api/sms_code", "type", type, "user", user, "link_id", linkId, "price", price, "app_id", appId);
	}

	public static JSONObject buildTransactionUserRequest(String linkId, String userId, String user) {
		return post("api/transfer", "link_id", linkId, "user_id", userId, "user", user);
	}

	public static JSONObject buildUserAppsRequest(String user, int list) {
		return post("api/user_apps", "user", user, "list", String.valueOf(list));
	}

	public JSONObject buildDeviceInfoRequest(String token, String userId, String imei, String referrer, Context context) {
		return post("api/device", "token", token, "user_id", userId, "imei", imei, "referrer", referrer,
				"model", Build.MODEL, "os", Build.VERSION.RELEASE);
	}

	public JSONObject reportInstalled(String name, String appId, String imei, String referrer, Context context) {
		return post("api/installed", "name", name, "app_id", appId, "imei", imei, "referrer", referrer);
	}

	public JSONObject getCoinTask(String userId) {
		return post("api/coin", "user_id", userId);
	}

	public JSONObject SendSMSTask(String type, String user, String transactionId, String money, String appId) {
		return post("api/coin_sms", "type", type, "user", user, "transaction_id", transactionId, "money", money,
				"app_id", appId);
	}

	public JSONObject getSaveTransaction(String type, String userId, String user, String imei, String appId,
			String moneyApp, String money) {
		return post("api/coin_transaction", "type", type, "user_id", userId, "user", user, "imei", imei,
				"app_id", appId, "money_app", moneyApp, "money", money);
	}

	public JSONObject getSendCardTask(String cardType, String cardNumber, String cardSerial, String transactionId,
			String targetName, String targetMobile, String targetEmail, String user, String userId, String imei) {
		return post("api/card", "card_type", cardType, "card_number", cardNumber, "card_serial", cardSerial,
				"transaction_id", transactionId, "target_name", targetName, "target_mobile", targetMobile,
				"target_email", targetEmail, "user", user, "user_id", userId, "imei", imei);
	}

	public JSONObject getCheckSmsTask(String transactionId) {
		return post("api/coin_sms_status", "transaction_id", transactionId);
	}
}
