// Stand-in for Google Play services' location request: only its priority is kept.
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    int mPriority;

    public LocationRequest setPriority(int priority) {
        mPriority = priority;
        return this;
    }
}
