/*
 * Stand-in for the Kidoz ads SDK (not served here, and its ad server cannot be reached): every
 * load reports that no ad is available.
 */
package com.kidoz.sdk.api.interfaces;

public interface SDKEventListener {
    void onInitSuccess();

    void onInitError(String error);
}
