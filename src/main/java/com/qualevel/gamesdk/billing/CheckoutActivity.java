/*
 * Runs one Google Play in-app purchase for the product id passed in the launching intent's extras,
 * while a blinking image shows progress. After checking Play services and starting Checkout, it
 * loads that SKU, asks the game server for an order id using the SKU's local currency and amount,
 * then launches the purchase flow with that order id as payload. A successful purchase is sent to
 * the server for delivery and also consumed. A confirmed delivery deletes the saved file named by
 * the order id, finishes the activity and reports result 1. Each failure path goes through
 * purchaseException, which finishes the activity and reports result 0 with a message.
 */
package com.qualevel.gamesdk.billing;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;

import com.qualevel.gamesdk.callback.CallbackInstance;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.sylavik.sdk.utils.CommonUtils;
import com.sylavik.sdk.utils.NetUtil;
import com.sylavik.sdk.utils.ResourceMans;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

import org.json.JSONObject;
import org.solovyev.android.checkout.ActivityCheckout;
import org.solovyev.android.checkout.BillingRequests;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.ProductTypes;
import org.solovyev.android.checkout.Purchase;
import org.solovyev.android.checkout.RequestListener;
import org.solovyev.android.checkout.Sku;

/**
 * 
 * Google Pay Class
 *
 */
public class CheckoutActivity extends Activity {
	// for log
	private final static String TAG = CheckoutActivity.class.getSimpleName();
	/**
	 * Bound to this activity in the constructor, so CheckoutApplication must already hold its
	 * Billing when the system creates the activity; the same object drives start-up, inventory,
	 * the purchase flow and activity results.
	 */
	protected final ActivityCheckout mCheckout;
	private Inventory mInventory;
	/**
	 * Built in onCreate from the intent extras; it sends the order-id and delivery requests and
	 * reports the first-purchase event.
	 */
	private PurchaseHandler purchaseHandler;
	/**
	 * Product id from the extras; InventoryLoadedCallback compares each loaded SKU code against
	 * it.
	 */
	private String purchaseSku;

	public CheckoutActivity() {
		mCheckout = Checkout.forActivity(this,
				CheckoutApplication.get().getBilling());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceMans.getLayoutId(this, "sdk_activity_googlepay"));
		final ImageView loadingView = findViewById(ResourceMans.getResourceId(this, "pay_loading_image"));
		final AnimatorSet animatorSet = new AnimatorSet();
		ObjectAnimator blink = ObjectAnimator.ofFloat(loadingView, "alpha", 1f,
				0f);
		blink.setRepeatMode(ValueAnimator.REVERSE);
		blink.setRepeatCount(ValueAnimator.INFINITE);// 永远重复闪动
		animatorSet.play(blink);
		// The set's duration applies to the blink, which fades alpha from 1 to 0 over 800 ms and,
		// with REVERSE and INFINITE, fades back and repeats without end.
		animatorSet.setDuration(800);
		animatorSet.start();

		Intent purchaseIntent = getIntent();
		Bundle bundle = purchaseIntent.getExtras();
		// getExtras() is used without a null check, so the activity must be launched with extras
		// that include productId.
		purchaseHandler = new PurchaseHandler(this, bundle);
		purchaseSku = bundle.getString("productId");
		// When Play services are unavailable the activity has been finished and Checkout was
		// never started, so no inventory is loaded.
		prepareCheckout();
		if (!isFinishing()) {
			reloadInventory(purchaseSku);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Answer to the order-id request: result 1 carries data.orderId and data.productId, which
	 * start the purchase flow; any other result shows the server's msg and reports it without the
	 * code prefix.
	 */
	NetUtil.DataCallback<JSONObject> orderCallback = new NetUtil.DataCallback<JSONObject>() {
		@Override
		public void callbackSuccess(JSONObject response) {
			if (response.optInt("result") == 1) {
				JSONObject content = response.optJSONObject("data");
				String orderId = content.optString("orderId");
				String productId = content.optString("productId");
				purchase(productId, orderId);
			} else {
				CommonUtils.showToast(CheckoutActivity.this,response.optString("msg"));
				Log.d(TAG, "获取order id 失败");
				purchaseException(10002,response.optString("msg"), false);
			}
		}

		@Override
		public void callbackError(String error) {
			CommonUtils.showToast(CheckoutActivity.this, error);
			purchaseException(10001, error,
					true);
		}
	};

	/**
	 * Sends the price's currency and String.valueOf of its amount field, unformatted, so the
	 * server creates the order for the price Play shows this user.
	 */
	private void requestServerOrderId(Sku sku) {
		String localCurrency = sku.detailedPrice.currency;
		String localAmount = String.valueOf(sku.detailedPrice.amount);
		purchaseHandler.requestServerOrderId(localCurrency, localAmount,
				orderCallback);
	}

	/**
	 * Answer to the delivery request; on result 1 the saved file for the order is removed before
	 * the activity finishes, and the game callback gets result 1 with the order id under the key
	 * productId.
	 */
	NetUtil.DataCallback<JSONObject> sendGoodsCallbackWithFinish = new NetUtil.DataCallback<JSONObject>() {
		@Override
		public void callbackSuccess(JSONObject response) {
			int retValue = response.optInt("result");
			if (retValue == 1) {
				Log.d(TAG, "发货成功");
				JSONObject content = response.optJSONObject("data");
				String orderId = content.optString("orderId");
				purchaseHandler.reportFirstPurchaseEvent(CheckoutActivity.this);
				File checkoutPath = CheckoutActivity.this.getFilesDir();
				SerializableHandle.delSerialzableObject(
						checkoutPath.getAbsolutePath(), orderId);
				CheckoutActivity.this.finish();
				Map<String, String> params = new HashMap<String, String>();
				params.put("productId", orderId);
				CallbackInstance.getInstance()
						.getPurchaseCallback()
						.onResult(1,
								params);
			} else {
				Log.d(TAG, "发货失败");
				purchaseException(10002,
						response.optString("msg"), false);
			}
		}

		@Override
		public void callbackError(String error) {
			CommonUtils.showToast(CheckoutActivity.this, error);
			purchaseException(10001, error,
					true);
		}
	};

	/**
	 * The payload is the order id that purchase() passed in, which lets the server match the Play
	 * purchase data and signature to its own order.
	 */
	private void requestServerSendGoods(Purchase purchase) {
		String sku = purchase.sku;
		String orderId = purchase.payload;
		String purchaseData = purchase.data;
		String dataSignature = purchase.signature;
		purchaseHandler.requestServerSendGoods(sku, purchaseData,
				dataSignature, orderId, sendGoodsCallbackWithFinish);
	}

	/**
	 * Any status other than SUCCESS ends the purchase: when the user can resolve the problem a
	 * dialog is shown first, with 2044 as its request code, then failure 10003 is reported and the
	 * activity finished.
	 */
	private void prepareCheckout() {
		GoogleApiAvailability g = GoogleApiAvailability.getInstance();
		int isGPlayAvailable = g.isGooglePlayServicesAvailable(CheckoutActivity.this);
		Log.d(TAG, "prepareCheckout--------isGooglePlayServicesAvailable:"+isGPlayAvailable);
		if(isGPlayAvailable != ConnectionResult.SUCCESS) {
			if(g.isUserResolvableError(isGPlayAvailable)) {
				g.getErrorDialog(CheckoutActivity.this, isGPlayAvailable, 2044).show();
			}
			purchaseException(10003,"Google play Service is Unavailable!", false);
		}else{
			// These callbacks only log; later steps wait for readiness through whenReady instead.
			mCheckout.start(new Checkout.Listener() {
	            @Override
	            public void onReady(@Nonnull BillingRequests requests, @Nonnull String productId, boolean billingSupported) {
	                System.out.println("-----------mCheckout------------"+productId+"----------billingSupported:"+billingSupported);
	            }

	            @Override
	            public void onReady(@Nonnull BillingRequests requests) {

	            }
	        });
		}
	}


	/**
	 * Requests SKU details for this one product plus the user's existing in-app purchases; the
	 * result arrives in InventoryLoadedCallback.
	 */
	private void reloadInventory(String productId) {
		mInventory = mCheckout.makeInventory();
		mInventory.load(
				Inventory.Request.create().loadSkus(ProductTypes.IN_APP,
						productId).loadPurchases(ProductTypes.IN_APP),
				new InventoryLoadedCallback());
	}


	/**
	 * Consuming lets the same product be bought again; ConsumeListener cancels the purchase flow
	 * on success or error.
	 */
	private void consumeInventoryPurchase(final Purchase purchase) {
		mCheckout.whenReady(new Checkout.EmptyListener() {
			@Override
			public void onReady(@Nonnull BillingRequests requests) {
				requests.consume(purchase.token, new ConsumeListener());
			}
		});
	}


	/**
	 * The flow must exist before the request runs, because requests.purchase is handed
	 * mCheckout.getPurchaseFlow(); the order id goes in as payload and comes back as
	 * Purchase.payload.
	 */
	private void purchase(final String productId, final String orderId) {
		mCheckout.createPurchaseFlow(new PurchaseListener());
		mCheckout.whenReady(new Checkout.EmptyListener() {
			@Override
			public void onReady(@Nonnull BillingRequests requests) {
				requests.purchase(ProductTypes.IN_APP, productId, orderId,
						mCheckout.getPurchaseFlow());
			}
		});
	}

	/**
	 * Finishes first, then reports result 0. With diffCode the code is prefixed, e.g. 10001 and
	 * "timeout" give "[10001]timeout"; otherwise msg is sent as is.
	 */
	private void purchaseException(int errorCode, String msg, boolean diffCode) {
		finish();
		Map<String, String> purhcaseInfo = new HashMap<String, String>();
		if (diffCode) {
			purhcaseInfo.put("msg", "[" + errorCode + "]" + msg);
		} else {
			purhcaseInfo.put("msg", msg);
		}
		CallbackInstance
				.getInstance()
				.getPurchaseCallback()
				.onResult(0,
						purhcaseInfo);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding is needed for the purchase flow to receive Play's result and call
		// PurchaseListener.
		mCheckout.onActivityResult(requestCode, resultCode, data);
	}


	private class InventoryLoadedCallback implements Inventory.Callback {
		@Override
		public void onLoaded(@Nonnull final Inventory.Products products) {
			mCheckout.whenReady(new Checkout.EmptyListener() {
				@Override
				public void onReady(@Nonnull BillingRequests requests) {
					
					final Inventory.Product inapp = products.get(ProductTypes.IN_APP);
					// When in-app products are unsupported it returns without requesting an order;
					// a product missing from the SKU list is only logged below.
					if (!inapp.supported) {
						return;
					}
					boolean foundFlag = false;
					List<Sku> skus = inapp.getSkus();
					if (skus != null && !skus.isEmpty()){
						for (Sku sku : skus) {
							// Each SKU whose code equals purchaseSku starts a server order
							// request; the loop keeps scanning after a match.
							if(purchaseSku.equals(sku.id.code)){
								foundFlag = true;
								requestServerOrderId(sku);
							} 
						}
					}
					if(!foundFlag){
						Log.d(TAG, "InventoryLoadedCallback--------foundFlag == false");
					}
				}
			});
		}
	}

	/**
	 * Shared error logging for the listeners below; subclasses add their own handling before or
	 * after it.
	 */
	private abstract class BaseRequestListener<R> implements RequestListener<R> {
		@Override
		public void onError(int response, @Nonnull Exception e) {
			Log.e("Checkout", "onError: response=" + response, e);
		}
	}

	private class ConsumeListener extends
			BaseRequestListener<Object> {
		@Override
		public void onSuccess(@Nonnull Object result) {
			onConsumed();
		}

		private void onConsumed() {
			// Called on both success and error so the flow created in purchase() is closed either
			// way.
			mCheckout.getPurchaseFlow().cancel();
		}

		@Override
		public void onError(int response, @Nonnull Exception e) {
			onConsumed();
			super.onError(response, e);
		}
	}


	private class PurchaseListener extends BaseRequestListener<Purchase> {
		@Override
		public void onSuccess(@Nonnull Purchase purchase) {
			System.out.println("-----------onSuccess------------:"
					+ purchase.sku);
			// Delivery and consumption start together; neither waits for the other's result.
			requestServerSendGoods(purchase);
			consumeInventoryPurchase(purchase);

		}

		@Override
		public void onError(int response, @Nonnull Exception e) {
			// The Play response code is appended to the text; with diffCode false the code 10005
			// itself stays out of the message.
			purchaseException(10005,
					"Can't purchase item due to this:" + response, false);
			super.onError(response, e);
		}
	}

}
