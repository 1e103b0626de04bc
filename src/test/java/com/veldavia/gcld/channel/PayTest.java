/*
 * Tests pay from the engine call to the end of a Google Play purchase: the checkout screen, the
 * order on SdkServer, the store's answer, delivery, consumption, and the request file saved under
 * the order id. PlayStore offers one product, gold60. Failure cases cover an unpaid purchase,
 * missing Play services, an order the server refuses, and an unknown product. Recovery tests
 * restart the game, run the CheckoutService it starts, and expect a purchase that was never
 * delivered to be delivered then.
 */
package com.veldavia.gcld.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.google.android.gms.common.ConnectionResult;
import com.qualevel.gamesdk.billing.CheckoutActivity;
import com.qualevel.gamesdk.billing.CheckoutService;
import com.sylavik.sdk.R;
import com.veldavia.host.GameHost;
import com.veldavia.host.PlayStore;
import com.veldavia.host.SdkServer;
import com.veldavia.host.ShadowGoogleApiAvailability;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class PayTest extends ChannelTestBase {
    /**
     * %s takes the product id; every other pay argument is the same in every test.
     */
    private static final String ARGS = "{\"itemId\":\"%s\",\"money\":\"0.99\",\"playerLv\":12,\"gold\":60,\"orderId\":\"o42\"}";
    private PlayStore store;

    @Before
    public void openStore() throws Exception {
        store = PlayStore.install(RuntimeEnvironment.getApplication());
        store.addProduct("gold60", 990000, "USD");
    }

    /** The engine pays; the system then starts the checkout screen the SDK asked for. */
    private CheckoutActivity pay(String product) {
        // Robolectric only records the intent the SDK starts, so the test builds CheckoutActivity
        // from that intent itself.
        channel.pay("10001", "r1", "Hero", "s1", String.format(ARGS, product));
        GameHost.await("the checkout screen", () -> shadowOf(game).peekNextStartedActivity() != null);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(CheckoutActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CheckoutActivity.class, intent).setup().get();
    }

    private void awaitToast(String text) {
        GameHost.await(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void paidPurchaseIsOrderedVerifiedDeliveredAndConsumed() throws Exception {
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        loginAsGuest();
        CheckoutActivity checkout = pay("gold60");
        // The checkout is at the purchase step once it has asked for an IntentSender result; by
        // then the order has been submitted.
        GameHost.await("the purchase screen", () -> shadowOf(checkout).getLastIntentSenderRequest() != null);
        assertEquals("1", request("google_play/submit", 1).get("result"));
        // payNextPurchase makes the next answer a paid one; without it, the same answer is unpaid,
        // as in the next test.
        store.payNextPurchase();
        store.answerPurchase(checkout);
        // After the success toast the order is delivered, both requests went over https, the
        // checkout is finishing, and the saved order1 file is gone.
        awaitToast("productId: order1");
        assertEquals("delivered", SdkServer.orderState("order1"));
        assertEquals("https", request("google_play/submit", 1).get("scheme"));
        assertEquals("https", request("google_play/callback", 1).get("scheme"));
        assertTrue(checkout.isFinishing());
        assertFalse(new File(checkout.getFilesDir(), "order1").exists());
        GameHost.await("the purchase consumed", () -> store.ownedCount() == 0);
        // The Facebook debug logging switched on at the start is what puts this first_purchase
        // event in the log.
        assertTrue(ShadowLog.getLogsForTag("FacebookSDK.AppEvents").stream()
                .anyMatch(log -> log.msg.contains("\"first_purchase\"")));
    }

    @Test
    public void unpaidPurchaseEndsWithTheBillingCode() throws Exception {
        loginAsGuest();
        CheckoutActivity checkout = pay("gold60");
        GameHost.await("the purchase screen", () -> shadowOf(checkout).getLastIntentSenderRequest() != null);
        store.answerPurchase(checkout);
        awaitToast("message: Can't purchase item due to this:1");
        assertEquals("ordered", SdkServer.orderState("order1"));
    }

    @Test
    public void missingPlayServicesEndThePurchase() {
        loginAsGuest();
        // Set before pay, so the checkout finds Play services missing, shows a toast and finishes.
        ShadowGoogleApiAvailability.status = ConnectionResult.SERVICE_MISSING;
        CheckoutActivity checkout = pay("gold60");
        awaitToast("message: Google play Service is Unavailable!");
        assertTrue(checkout.isFinishing());
    }

    @Test
    public void orderRefusedByTheServerEndsWithItsMessage() {
        // nobody logged in: the store server knows no such account
        pay("gold60");
        awaitToast("message: unknown account");
    }

    @Test
    public void productTheStoreDoesNotKnowGetsNoOrder() {
        loginAsGuest();
        CheckoutActivity checkout = pay("gold999");
        // An unknown product is only logged after the inventory query: the checkout stays open and
        // no order is submitted.
        GameHost.await("the inventory", () -> ShadowLog.getLogsForTag("CheckoutActivity").stream()
                .anyMatch(log -> log.msg.endsWith("foundFlag == false")));
        assertFalse(checkout.isFinishing());
        assertTrue(SdkServer.requestsTo("google_play/submit").isEmpty());
    }

    /** The game starts again, and the system starts the CheckoutService the SDK asks for. */
    private void restartGame() {
        // Cleared so that the next started service is the one from this start, not the one from
        // startGame.
        shadowOf(game).clearStartedServices();
        GameHost.start();
        Intent intent = shadowOf(game).getNextStartedService();
        assertEquals(CheckoutService.class.getName(), intent.getComponent().getClassName());
        // Robolectric does not run a started service, so the test creates CheckoutService from the
        // intent and runs its start command.
        Robolectric.buildService(CheckoutService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void paidPurchaseNeverDeliveredIsRecoveredAtTheNextStart() throws Exception {
        loginAsGuest();
        CheckoutActivity checkout = pay("gold60");
        GameHost.await("the purchase screen", () -> shadowOf(checkout).getLastIntentSenderRequest() != null);
        // paid on the store, but the game closed before the purchase came back to it
        store.addOwnedPurchase("gold60", "order1");
        restartGame();
        GameHost.await("the delivery", () -> "delivered".equals(SdkServer.orderState("order1")));
        GameHost.await("the purchase consumed", () -> store.ownedCount() == 0);
        GameHost.await("the saved request deleted", () -> !new File(game.getFilesDir(), "order1").exists());
    }

    @Test
    public void deliveryLostForLackOfNetworkIsSentFromItsFileAtTheNextStart() throws Exception {
        loginAsGuest();
        CheckoutActivity checkout = pay("gold60");
        GameHost.await("the purchase screen", () -> shadowOf(checkout).getLastIntentSenderRequest() != null);
        ShadowConnectivityManager connectivity = shadowOf(game.getSystemService(ConnectivityManager.class));
        NetworkInfo network = game.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        // With no network when the answer arrives, the purchase is still consumed, but the order
        // stays ordered and its delivery request stays in a file named after the order.
        connectivity.setActiveNetworkInfo(null);
        store.payNextPurchase();
        store.answerPurchase(checkout);
        awaitToast("message: [10001]" + game.getString(R.string.network_error_notice));
        GameHost.await("the purchase consumed", () -> store.ownedCount() == 0);
        assertEquals("ordered", SdkServer.orderState("order1"));
        assertTrue(new File(game.getFilesDir(), "order1").exists());

        // The network is restored before the restart, so the service can send the saved request
        // and delete its file.
        connectivity.setActiveNetworkInfo(network);
        restartGame();
        GameHost.await("the delivery", () -> "delivered".equals(SdkServer.orderState("order1")));
        GameHost.await("the saved request deleted", () -> !new File(game.getFilesDir(), "order1").exists());
    }
}
