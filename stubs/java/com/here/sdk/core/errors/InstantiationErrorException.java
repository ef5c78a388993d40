// Stand-in for the HERE SDK's InstantiationErrorException, a map renderer and routing service that can't be had here:
// thrown when an engine cannot be made, with the reason in error.
package com.here.sdk.core.errors;

public final class InstantiationErrorException extends Exception {
    public final InstantiationError error;

    public InstantiationErrorException(InstantiationError error) {
        super(error.name());
        this.error = error;
    }
}
