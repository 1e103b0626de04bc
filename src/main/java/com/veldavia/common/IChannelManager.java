package com.veldavia.common;

import android.app.Activity;
import android.content.Context;

/**
 * What the game engine calls on a channel. Results go back to the engine as native messages.
 */
public interface IChannelManager {
    void initChannelManager(Activity act, Context ctx);

    String getChannelId();

    void initSDK();

    void login();

    void loginWithSdkId(int ChannelIndex);

    void logout();

    void logoutWithSdkId(int ChannelIndex);

    void destorySDK();

    void updatePlayerInfo(String userID, String roleID, String curVipLevel, String roleName,
                          String serverID, String info);

    void pay(String uid, String playerId, String playerName, String serverId, String args);

    void shareLink(String name, String caption, String description, String link, String picture);
}
