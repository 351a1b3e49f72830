// Stand-in for Google Play services' status: a code, and the screen that resolves it, if any.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Intent;

public class Status {
    private final int mStatusCode;
    private final Intent mResolution;

    public Status(int statusCode, Intent resolution) {
        mStatusCode = statusCode;
        mResolution = resolution;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    /** Opens the resolving screen for a result with the given request code. */
    public void startResolutionForResult(Activity activity, int requestCode) {
        if (mResolution != null) {
            activity.startActivityForResult(mResolution, requestCode);
        }
    }
}
