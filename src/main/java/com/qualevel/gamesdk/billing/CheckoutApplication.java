package com.qualevel.gamesdk.billing;

import android.app.Application;

import com.mimetra.sdk.platform.AtlasGameSDK;

import org.solovyev.android.checkout.Billing;

/**
 * The application class: holds the one Billing that CheckoutActivity and CheckoutService check
 * out from, set up with the game's Play public key.
 */
public class CheckoutApplication extends Application {
	private static CheckoutApplication sInstance;

	private final Billing mBilling = new Billing(this, new Billing.DefaultConfiguration() {
		@Override
		public String getPublicKey() {
			return AtlasGameSDK.reflectSDKConfigValue("GOOGLE_PLAY_PUBLIC_KEY");
		}
	});

	public CheckoutApplication() {
		sInstance = this;
	}

	public static CheckoutApplication get() {
		return sInstance;
	}

	public Billing getBilling() {
		return mBilling;
	}
}
