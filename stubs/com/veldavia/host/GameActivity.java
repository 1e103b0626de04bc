package com.veldavia.host;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.veldavia.gcld.channel.ChannelManager;

/**
 * Stand-in for the game's activity: sets up the channel and forwards its lifecycle and activity
 * results, as the game does.
 */
public class GameActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ChannelManager.getInstance().initChannelManager(this, this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ChannelManager.getInstance().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ChannelManager.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        ChannelManager.getInstance().onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        ChannelManager.getInstance().onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        ChannelManager.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ChannelManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
