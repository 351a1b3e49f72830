// Stand-in for Google Play licensing (not served here), together with the other classes of this
// package: the licence server always refuses.
package com.google.android.vending.licensing;

/** The answers a licence check can give. */
public interface Policy {
    int NOT_LICENSED = 0x0231;
    int RETRY = 0x0123;
}
