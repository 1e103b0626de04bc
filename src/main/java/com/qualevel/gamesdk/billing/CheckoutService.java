/*
 * Recovers purchases whose goods may not have been delivered. Each start command first queues the
 * delivery requests saved in the files dir, keyed by order id, then loads the user's owned in-app
 * purchases. Each owned purchase not already queued gets a request built and saved, and each owned
 * purchase is consumed. Last, every queued request not yet confirmed is sent to the goods
 * endpoint; a confirmed order is marked and its saved file deleted. The two maps share keys:
 * requestQueue holds the request, requestQueueStatus whether the server confirmed it.
 */
package com.qualevel.gamesdk.billing;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.sylavik.sdk.data.HttpRequestEntity;
import com.sylavik.sdk.data.RequestModel;
import com.sylavik.sdk.utils.Constant;
import com.sylavik.sdk.utils.DoRequestUtils;
import com.sylavik.sdk.utils.NetUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;

import org.json.JSONObject;
import org.solovyev.android.checkout.BillingRequests;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.ProductTypes;
import org.solovyev.android.checkout.Purchase;
import org.solovyev.android.checkout.RequestListener;

/**
 * Google Checkout Service
 * 
 *
 */
public class CheckoutService extends Service{
	
    /**
     * Bound to the service at construction, so CheckoutApplication must already hold its Billing;
     * it is started in onCreate.
     */
    protected final Checkout mCheckout;
    // total request queue
    private HashMap<String,HttpRequestEntity> requestQueue;
    // valid request queue
    private ConcurrentHashMap<String,Boolean> requestQueueStatus;
	
	public CheckoutService(){
        mCheckout = Checkout.forService(this, CheckoutApplication.get().getBilling());
	}
	
	@Override
	public IBinder onBind(Intent arg0) {
		// Works only as a started service; binding returns no interface.
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Both maps live as long as the service, so orders confirmed once stay marked across later
		// start commands.
		requestQueueStatus = new ConcurrentHashMap<String,Boolean>();
		requestQueue = new HashMap<String,HttpRequestEntity>();
		mCheckout.start();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Saved requests are queued before purchases load, so querySDKInventory finds them and
		// builds no second request for the same order.
		loadSDKInventory();
		mCheckout.loadInventory(Inventory.Request.create().loadPurchases(ProductTypes.IN_APP), new InventoryLoadedCallback());
		return super.onStartCommand(intent, flags, startId);
	}
	
    private class InventoryLoadedCallback implements Inventory.Callback {
        @Override
        public void onLoaded(@Nonnull final Inventory.Products products) {
        	mCheckout.whenReady(new Checkout.EmptyListener() {
				@Override
				public void onReady(@Nonnull BillingRequests requests) {
					final Inventory.Product inapp = products.get(ProductTypes.IN_APP);
					List<Purchase> purchaseList = inapp.getPurchases();
					// Each owned purchase is both queued for delivery and consumed;
					// requestSDKLostInventory runs even with none, so saved requests are still
					// resent.
					if(purchaseList != null && purchaseList.size() > 0){
						System.out.println("------------purchaseList.size()------------"+purchaseList.size());
						for(Purchase item : purchaseList){
							querySDKInventory(item);
							consumeInventory(item);
						}
					}
					requestSDKLostInventory();
				}
        		
        	});
        }
    }
    
    private void consumeInventory(final Purchase purchase){
    	mCheckout.whenReady(new Checkout.EmptyListener() {
			@Override
			public void onReady(@Nonnull BillingRequests request) {
				
				// Both outcomes are ignored; a purchase that stays unconsumed is still owned and
				// appears again on the next inventory load.
				request.consume(purchase.token,new RequestListener<Object>(){

					@Override
					public void onSuccess(Object result) {
						
					}

					@Override
					public void onError(int response, Exception e) {
						
					}
					
				});
				
			}
    	});
    }
    
	/**
	 * File names are order ids. Each saved request is queued with its status (false), so it is
	 * sent again.
	 */
	private void loadSDKInventory(){
		String rootPath = this.getFilesDir().getAbsolutePath();
		HashMap<String,HttpRequestEntity> serializableRequestQueue = SerializableHandle.readSerialzableObjects(rootPath);
		if(!serializableRequestQueue.isEmpty()){
			for(Map.Entry<String,HttpRequestEntity> entry : serializableRequestQueue.entrySet()){
				requestQueue.put(entry.getKey(), entry.getValue());
				requestQueueStatus.put(entry.getKey(), false);
			}
		}
	}
	
	/**
	 * Builds the delivery request from the purchase's sku, data, signature and payload, and saves
	 * it under the payload, which is the order id.
	 */
	private HttpRequestEntity constructRequesEntity(Purchase purchase){
		HttpRequestEntity requestEntity = PurchaseHandler.deliveryRequest(purchase.sku, purchase.data,
				purchase.signature, purchase.payload);
		File checkoutPath = this.getFilesDir();
		SerializableHandle.saveSerialzableObject(checkoutPath.getAbsolutePath(), purchase.payload, requestEntity);
		return requestEntity;
	}
    
	private void querySDKInventory(Purchase purchase){
		String orderId = purchase.payload;
		// query request cache queue
		HttpRequestEntity requestEntity = requestQueue.get(orderId);
		// Only purchases without a queued request get one, so a request read from disk at start
		// keeps its saved content.
		if(requestEntity == null){
			HttpRequestEntity entity = constructRequesEntity(purchase);
			File checkoutPath = this.getFilesDir();
			SerializableHandle.saveSerialzableObject(checkoutPath.getAbsolutePath(), orderId, entity);
			// refresh cache request queue
			requestQueue.put(orderId, entity);
			// track request status
			requestQueueStatus.put(orderId, false);
		}
	}
	
	/**
	 * Sends each queued request not yet delivered. A delivery the server confirms is marked and
	 * its saved file deleted; any other answer keeps the file for the next start.
	 */
	private void requestSDKLostInventory(){
		System.out.println("---------------requestSDKLostInventory---------------");
        // Keys are always put into both maps together, so get() below finds a value for every
        // queued order.
        if(!requestQueueStatus.isEmpty()){
            for(Map.Entry<String,HttpRequestEntity> entry : requestQueue.entrySet()){
            	System.out.println("----entry.getKey--:"+entry.getKey()+
						"------entry.getValue()-----"+String.valueOf(entry.getValue()));
            	if(!requestQueueStatus.get(entry.getKey())){
            		final String orderId = entry.getKey();
            		// The callback runs later; orderId is captured per entry so each answer marks
            		// its own order. Errors and other results leave the status false and the file
            		// in place.
            		DoRequestUtils.doRequest(this, new NetUtil.DataCallback<JSONObject>() {
						@Override
						public void callbackSuccess(JSONObject response) {
							if(response.optInt("result") == 1){
								requestQueueStatus.put(orderId, true);
								SerializableHandle.delSerialzableObject(getFilesDir().getAbsolutePath(), orderId);
							}
						}

						@Override
						public void callbackError(String error) {
						}
					}, new RequestModel(Constant.PAYRELEASE_URL + Constant.GOODS_URL, this, entry.getValue()));
            	}
            }
        }
	}
}
