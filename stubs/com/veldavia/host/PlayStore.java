/*
 * getBuyIntent keeps the latest SKU and payload, payNextPurchase arms one payment, and
 * answerPurchase signs that as an owned purchase, which getPurchases lists until consumePurchase
 * drops its token.
 */
package com.veldavia.host;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the Play Store's billing service (in-app billing v3), bound through Robolectric's
 * bind-service hook. It sells the products the run adds, answers every purchase unpaid unless a
 * test's own call pays for it, and signs purchase data with the stub key whose public half is the
 * SDK's GOOGLE_PLAY_PUBLIC_KEY setting.
 */
public class PlayStore extends IInAppBillingService.Stub {
    private static final String PRIVATE_KEY =
            "MIICdQIBADANBgkqhkiG9w0BAQEFAASCAl8wggJbAgXUQyQXERijVIwu6TvrQLop4fD2U5SkO6mVzUNxkkK/xHrJRMsoLZlfC+NwFywvCDEMVZPinjF7OLFFO50/rQuYcKbjFid3WatWmj1IDKftCEFY76IPBlQPOP7qVvvoE0WlkIuU60AUHbd1xzrpKWunJJjWbVoqw5RUA5c+VIc2MUn/FHrQGeRHMSDEpVAOh74NsewLLBFVH4FWyz7AYBz6VJgZ0FlNSYsSncq3fPn7STUDoVv7cb3IrJDHGrpQAvaNWAgKmEr/FJqVEcND4Ec4rHRbNgnfeUuDpMRB/hOWKe3dUjRkhhJjVQSyAc0NMy1UNMT5k9dwcbWHX1QDyVcBB78T7WgARsFfNo/khXGAJQe6fZdqjuuqZoofFfBLythYN9g+vYOjAKGDJk3qunenrP36Qj0Y0rHD/Gu/f3wyO4axCWggVtyyrIT+arizYS5JTCUoQ0wwbdxQL8DdvKvsuu4AMvQIe63+xVXl/Tnmo4S5Rlf3XyakhDsc/IvmSJVVOZXZbi+Hf9U7UhyXMoOIzR+cPmEiS/+fOxDiFA6a1i0me2vz4+J/4aHUKJr94vvF80gRtKcJWHeBQhfcar5n1KfMq4gzeeqCSBSKp/zAu4aTV4NaZfPM78rZg36KNF00+G2j8VaNMR8V9gMWlvQNYXJbE3jyBLycPTUnpAhfBET+UuKKcH9yQQFfKiXNoH90XF4ZJN1zJnS1T6gQdO4mp42Z1nRaa6H20qPUMuSyhpwdQZzPW/HY+KWBR6KzWYdQKq/lOuFscRfzwPa5l7mlugYG/iTPurP1";

    private static PlayStore installed;

    private final Application application;
    private final Map<String, JSONObject> products = new LinkedHashMap<>();
    /** Owned, unconsumed purchases by token: purchase data and its signature. */
    private final Map<String, String[]> owned = new LinkedHashMap<>();
    private String[] pendingBuy;
    private boolean payNext;

    private PlayStore(Application application) {
        this.application = application;
    }

    /** Puts a new store on the device, where Checkout's bindService finds it. */
    public static PlayStore install(Application application) {
        installed = new PlayStore(application);
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "InAppBillingService"), installed);
        return installed;
    }

    public static PlayStore get() {
        return installed;
    }

    public void addProduct(String sku, long priceMicros, String currency) throws Exception {
        // The price reads like "USD 0.99" for 990000 micros, not the locale-formatted price the
        // Play Store sends.
        products.put(sku, new JSONObject().put("productId", sku).put("type", "inapp")
                .put("price", currency + " " + priceMicros / 1e6).put("price_amount_micros", priceMicros)
                .put("price_currency_code", currency).put("title", sku).put("description", sku));
    }

    /** The user pays for the next purchase the store is asked for. */
    public void payNextPurchase() {
        payNext = true;
    }

    /** A purchase the user owns and that was never consumed, as after a lost delivery. */
    public String addOwnedPurchase(String sku, String payload) throws Exception {
        return own(sku, payload);
    }

    public int ownedCount() {
        return owned.size();
    }

    /**
     * The purchase screen closes: paid when a test paid for it, else cancelled. The result goes to
     * the activity that started the purchase.
     */
    public void answerPurchase(Activity activity) throws Exception {
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        Intent data = new Intent();
        int resultCode = Activity.RESULT_CANCELED;
        if (payNext) {
            payNext = false;
            String[] purchase = owned.get(own(pendingBuy[0], pendingBuy[1]));
            data.putExtra("INAPP_PURCHASE_DATA", purchase[0]).putExtra("INAPP_DATA_SIGNATURE", purchase[1]);
            resultCode = Activity.RESULT_OK;
        }
        data.putExtra("RESPONSE_CODE", resultCode == Activity.RESULT_OK ? 0 : 1);
        shadowOf(activity).callOnActivityResult(request.requestCode, resultCode, data);
    }

    private String own(String sku, String payload) throws Exception {
        String token = UUID.randomUUID().toString();
        String data = new JSONObject().put("orderId", "GPA." + token).put("packageName", application.getPackageName())
                .put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                .put("developerPayload", payload).put("purchaseToken", token).toString();
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(KeyFactory.getInstance("RSA").generatePrivate(
                new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY))));
        signer.update(data.getBytes("UTF-8"));
        owned.put(token, new String[]{data, Base64.getEncoder().encodeToString(signer.sign())});
        return token;
    }

    /**
     * Answers 0 for any API version and type, while the Play Store answers 3 (billing unavailable)
     * for ones it does not support.
     */
    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return 0;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (products.containsKey(sku)) {
                details.add(products.get(sku).toString());
            }
        }
        Bundle result = response(0);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    /**
     * Owned purchases are not checked, so an unconsumed SKU sells again, while the Play Store
     * answers 7 (item already owned).
     */
    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
        if (!products.containsKey(sku)) {
            return response(4);
        }
        pendingBuy = new String[]{sku, payload};
        Bundle result = response(0);
        result.putParcelable("BUY_INTENT", PendingIntent.getActivity(application, 0,
                new Intent("com.android.vending.billing.PURCHASE"), PendingIntent.FLAG_IMMUTABLE));
        return result;
    }

    /**
     * Type and continuation token are ignored and all owned purchases come back in one page, while
     * the Play Store filters by type and may page through INAPP_CONTINUATION_TOKEN.
     */
    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (String[] purchase : owned.values()) {
            try {
                skus.add(new JSONObject(purchase[0]).getString("productId"));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            data.add(purchase[0]);
            signatures.add(purchase[1]);
        }
        Bundle result = response(0);
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return result;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return owned.remove(purchaseToken) != null ? 0 : 8;
    }

    @Override
    public int stub(int apiVersion, String packageName, String type) {
        return 3;
    }

    /**
     * Always answers 3 (billing unavailable), with no buy intent for replacing SKUs.
     */
    @Override
    public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, java.util.List<String> oldSkus,
            String newSku, String type, String payload) {
        return response(3);
    }

    @Override
    public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type,
            String payload, Bundle extraParams) {
        return getBuyIntent(apiVersion, packageName, sku, type, payload);
    }

    /**
     * Always answers 3, with no purchase history.
     */
    @Override
    public Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String continuationToken,
            Bundle extraParams) {
        return response(3);
    }

    @Override
    public int isBillingSupportedExtraParams(int apiVersion, String packageName, String type, Bundle extraParams) {
        return 0;
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }
}
