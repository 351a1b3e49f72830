// Stand-in for Google Play licensing's server-managed policy: it holds nothing, as the stand-in
// server always refuses.
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy implements Policy {
    public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
    }
}
