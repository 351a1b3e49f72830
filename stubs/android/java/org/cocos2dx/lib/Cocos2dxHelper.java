// Stand-in for the cocos2d-x engine's Cocos2dxHelper: only the visibility flag the bridge reads.
package org.cocos2dx.lib;

public class Cocos2dxHelper {
    /** Set by Cocos2dxActivity: true from its resume to its pause. */
    static boolean sActivityVisible = false;

    public static boolean isActivityVisible() {
        return sActivityVisible;
    }
}
