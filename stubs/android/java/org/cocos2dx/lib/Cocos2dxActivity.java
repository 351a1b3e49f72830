// Stand-in for the cocos2d-x engine's Cocos2dxActivity: only what the Java bridge calls. The real
// activity also hosts the engine's GL view and native side, which this stand-in does not.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    private static Context sContext = null;

    /** The running activity, as the engine hands it to the game's code. */
    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Cocos2dxHelper.sActivityVisible = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        Cocos2dxHelper.sActivityVisible = false;
    }
}
