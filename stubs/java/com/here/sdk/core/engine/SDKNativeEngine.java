// Stand-in for the HERE SDK's SDKNativeEngine, a map renderer and routing service that can't be had here:
// the shared engine the map and the routing engine need, made once from the credentials.
package com.here.sdk.core.engine;

import android.content.Context;

import com.here.sdk.core.errors.InstantiationError;
import com.here.sdk.core.errors.InstantiationErrorException;

public final class SDKNativeEngine {
    private static SDKNativeEngine sharedInstance;
    private SDKNativeEngine() {
    }

    /** Replaces the shared instance; blank credentials leave it as it was and throw. */
    public static void makeSharedInstance(Context context, SDKOptions options) throws InstantiationErrorException {
        if (options.accessKeyId == null || options.accessKeyId.trim().isEmpty()) {
            throw new InstantiationErrorException(InstantiationError.MISSING_ACCESS_KEY_ID);
        }
        if (options.accessKeySecret == null || options.accessKeySecret.trim().isEmpty()) {
            throw new InstantiationErrorException(InstantiationError.MISSING_ACCESS_KEY_SECRET);
        }
        sharedInstance = new SDKNativeEngine();
    }

    public static SDKNativeEngine getSharedInstance() {
        return sharedInstance;
    }
}
