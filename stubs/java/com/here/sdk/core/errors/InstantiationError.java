// Stand-in for the HERE SDK's InstantiationError, a map renderer and routing service that can't be had here:
// why an engine could not be made.
package com.here.sdk.core.errors;

public enum InstantiationError {
    MISSING_ACCESS_KEY_ID, MISSING_ACCESS_KEY_SECRET, NO_SHARED_ENGINE
}
