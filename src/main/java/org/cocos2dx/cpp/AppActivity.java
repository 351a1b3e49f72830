package org.cocos2dx.cpp;

import android.content.Intent;
import android.os.Bundle;

import com.privono.jgm.Ark;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity. It keeps the running instance for the bridge and forwards its lifecycle to
 * Ark, which hands it on to each module.
 */
public class AppActivity extends Cocos2dxActivity {
    private static AppActivity sInstance = null;

    public static AppActivity getInstance() {
        return sInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sInstance = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Ark.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Ark.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Ark.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Ark.onActivityResult(requestCode, resultCode, data);
    }
}
