/*
 * Holds one shared callback of each kind: AtlasGameSDKApi stores the game's callback just before
 * it starts a bind, unbind or purchase, and the part that finishes that work reads it back later.
 */
package com.qualevel.gamesdk.callback;

/**
 * Holds the game's callbacks for the SDK parts that run apart from the call that started them
 * (InteractiveHandle, CheckoutActivity).
 */
public class CallbackInstance {
    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final CallbackInstance instance = new CallbackInstance();

    private BindCallback bindCallback;
    private UnbindCallback mUnbundCallback;
    private PurchaseCallback purchaseCallback;

    public static CallbackInstance getInstance() {
        return instance;
    }

    public BindCallback getBindCallback() {
        return bindCallback;
    }

    /**
     * Overwrites any earlier bind callback, so only the latest one is held.
     */
    public void setBindCallback(BindCallback bindCallback) {
        this.bindCallback = bindCallback;
    }

    public UnbindCallback getmUnbundCallback() {
        return mUnbundCallback;
    }

    public void setmUnbundCallback(UnbindCallback unbundCallback) {
        this.mUnbundCallback = unbundCallback;
    }

    public PurchaseCallback getPurchaseCallback() {
        return purchaseCallback;
    }

    public void setPurchaseCallback(PurchaseCallback purchaseCallback) {
        this.purchaseCallback = purchaseCallback;
    }
}
