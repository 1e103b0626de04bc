/*
 * Holds the channel name string as a shared constant.
 */
package com.veldavia.gcld.channel.sdk;

public class Constants {
    public static final String channel = "and_en37wan";
}
