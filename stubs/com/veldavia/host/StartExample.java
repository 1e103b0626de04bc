package com.veldavia.host;

import com.veldavia.gcld.channel.ChannelManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start example: the game starts in its host and makes, as the engine would, a login, a
 * player-info update and a logout. Each engine message is printed as it arrives.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void run() {
        GameHost.start();
        ChannelManager channel = ChannelManager.getInstance();
        System.out.println("channel: " + channel.getChannelId());
        channel.login();
        GameHost.await("the login message", () -> ShadowChannelManager.last("login") != null);
        channel.updatePlayerInfo("10001", "r1", "12", "Hero", "s1", "");
        GameHost.await("the server code report", () -> !SdkServer.requestsTo("add_server").isEmpty());
        channel.logout();
        GameHost.await("the logout message", () -> ShadowChannelManager.last("logout") != null);
        System.out.println("requests the SDK servers answered: " + SdkServer.requests.size());
    }
}
