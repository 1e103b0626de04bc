package com.sylavik.sdk.data;

/**
 * How the user logged in. The ordinal is what SharedPreferencesHelper stores, so keep the order.
 */
public enum UserType {
    ANYNOMOUS_TYPE,
    FACEBOOK_TYPE,
    GOOGLE_TYPE
}
