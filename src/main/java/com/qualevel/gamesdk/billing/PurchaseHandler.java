package com.qualevel.gamesdk.billing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.mimetra.sdk.platform.AtlasGameSDK;
import com.sylavik.sdk.data.HttpRequestEntity;
import com.sylavik.sdk.data.RequestModel;
import com.sylavik.sdk.data.UserInformation;
import com.sylavik.sdk.utils.CommonUtils;
import com.sylavik.sdk.utils.Constant;
import com.sylavik.sdk.utils.DoRequestUtils;
import com.sylavik.sdk.utils.NetUtil;

import org.json.JSONObject;

/**
 * The server side of one purchase: the order request before the Play purchase, and the delivery
 * request after it. The extras are the ones sqSDKInAppPurchase puts on CheckoutActivity's intent.
 */
public class PurchaseHandler {
	private static final String FIRST_PURCHASE = "first_purchase_reported";

	private final Activity mActivity;
	private final Bundle mExtras;

	public PurchaseHandler(Activity activity, Bundle extras) {
		mActivity = activity;
		mExtras = extras;
	}

	/**
	 * Asks the server for an order of the extras' product at the price the store shows.
	 */
	public void requestServerOrderId(String localCurrency, String localAmount,
			NetUtil.DataCallback<JSONObject> callback) {
		String loginAccount = UserInformation.getInstance().getLOGIN_ACCOUNT();
		Bundle params = new Bundle(mExtras);
		params.putString("userId", UserInformation.getInstance().getUserId());
		params.putString("loginAccount", loginAccount);
		params.putString("gameServerId", mExtras.getString("serverId"));
		params.putString("localCurrency", localCurrency);
		params.putString("localAmount", localAmount);
		DoRequestUtils.doSignedRequest(mActivity, Constant.PAYRELEASE_URL + Constant.ORDER_URL,
				loginAccount + mExtras.getString("productId"), params, callback);
	}

	/**
	 * Sends the Play purchase for delivery. The request is saved under the order id first, so
	 * CheckoutService still has it when this one is lost.
	 */
	public void requestServerSendGoods(String sku, String purchaseData, String dataSignature,
			String orderId, NetUtil.DataCallback<JSONObject> callback) {
		HttpRequestEntity entity = deliveryRequest(sku, purchaseData, dataSignature, orderId);
		SerializableHandle.saveSerialzableObject(mActivity.getFilesDir().getAbsolutePath(), orderId, entity);
		DoRequestUtils.doRequest(mActivity, callback, new RequestModel(
				Constant.PAYRELEASE_URL + Constant.GOODS_URL, mActivity, entity));
	}

	/**
	 * The delivery request of one Play purchase, sent here and by CheckoutService for the
	 * purchases it recovers. purchaseData must be the data exactly as the store signed it.
	 */
	static HttpRequestEntity deliveryRequest(String sku, String purchaseData, String dataSignature,
			String orderId) {
		String timeStamp = CommonUtils.getSystemTimeMillis();
		// The parts are joined in a fixed order, then MD5-hashed. The server must concatenate in
		// the same order, so reordering breaks verification.
		String sign = CommonUtils.getMd5EncryptionStr(AtlasGameSDK.reflectSDKConfigValue("SECRETKEY")
				+ purchaseData + dataSignature + orderId + timeStamp);
		Bundle params = new Bundle();
		params.putString("gameId", AtlasGameSDK.reflectSDKConfigValue("PRODUCTID"));
		params.putString("productId", sku);
		params.putString("timeStamp", timeStamp);
		params.putString("sign", sign);
		params.putString("purchaseData", purchaseData);
		params.putString("dataSignature", dataSignature);
		params.putString("orderId", orderId);
		params.putString("gameCode", AtlasGameSDK.reflectSDKConfigValue("GAMECODE"));
		return new HttpRequestEntity(params);
	}

	/**
	 * Logs the first delivered purchase of this install as a Facebook app event, once.
	 */
	public void reportFirstPurchaseEvent(Context context) {
		SharedPreferences sp = context.getSharedPreferences(Constant.SETTINGS_FILE, Context.MODE_PRIVATE);
		if (sp.getBoolean(FIRST_PURCHASE, false)) {
			return;
		}
		Bundle params = new Bundle();
		params.putString("fb_content_id", mExtras.getString("productId"));
		AppEventsLogger.newLogger(context).logEvent("first_purchase", params);
		sp.edit().putBoolean(FIRST_PURCHASE, true).commit();
	}
}
