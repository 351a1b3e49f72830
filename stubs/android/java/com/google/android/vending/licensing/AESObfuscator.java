// Stand-in for Google Play licensing's obfuscator of stored answers: the stand-in policy stores
// none, so no key is derived.
package com.google.android.vending.licensing;

public class AESObfuscator {
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
