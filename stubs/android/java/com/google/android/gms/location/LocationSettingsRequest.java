// Stand-in for Google Play services' location settings request: it knows whether any of its
// requests asks for high accuracy.
package com.google.android.gms.location;

public class LocationSettingsRequest {
    final boolean mNeedsHighAccuracy;

    private LocationSettingsRequest(boolean needsHighAccuracy) {
        mNeedsHighAccuracy = needsHighAccuracy;
    }

    public static final class Builder {
        private boolean mNeedsHighAccuracy = false;

        public Builder addLocationRequest(LocationRequest request) {
            mNeedsHighAccuracy |= request.mPriority == LocationRequest.PRIORITY_HIGH_ACCURACY;
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest(mNeedsHighAccuracy);
        }
    }
}
