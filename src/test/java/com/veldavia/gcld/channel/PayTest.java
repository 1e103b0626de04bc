package com.veldavia.gcld.channel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.qualevel.gamesdk.billing.CheckoutActivity;
import com.veldavia.host.GameActivity;
import com.veldavia.host.GameHost;
import com.veldavia.host.PlayStore;
import com.veldavia.host.SdkServer;
import com.veldavia.host.ShadowChannelManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    @Test
    public void pay() throws Exception {
        PlayStore store = PlayStore.install(RuntimeEnvironment.getApplication());
        store.addProduct("gold60", 990000, "USD");
        GameActivity a = GameHost.start().get();
        ChannelManager.getInstance().login();
        GameHost.await("login", () -> ShadowChannelManager.last("login") != null);
        ChannelManager.getInstance().pay("u", "p1", "Hero", "s1", "{\"itemId\":\"gold60\",\"money\":\"0.99\",\"playerLv\":12,\"gold\":60,\"orderId\":\"o42\"}");
        GameHost.await("checkout", () -> shadowOf(a).peekNextStartedActivity() != null);
        Intent intent = shadowOf(a).getNextStartedActivity();
        CheckoutActivity c = Robolectric.buildActivity(CheckoutActivity.class, intent).setup().get();
        GameHost.await("buy", () -> shadowOf(c).getLastIntentSenderRequest() != null);
        store.payNextPurchase();
        store.answerPurchase(c);
        GameHost.await("finish", () -> c.isFinishing());
        GameHost.await("consumed", () -> store.ownedCount() == 0);
        System.out.println(SdkServer.requests);
    }
}
