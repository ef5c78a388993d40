// Stand-in for the HERE SDK's SDKOptions, a map renderer and routing service that can't be had here:
// the credentials the shared engine is made with.
package com.here.sdk.core.engine;

public final class SDKOptions {
    public final String accessKeyId;
    public final String accessKeySecret;

    public SDKOptions(String accessKeyId, String accessKeySecret) {
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
    }
}
