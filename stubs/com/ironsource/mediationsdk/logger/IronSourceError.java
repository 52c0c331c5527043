/*
 * Stand-in for the IronSource ads SDK (not served here, and its ad server cannot be reached):
 * every load and show reports that no ad is available.
 */
package com.ironsource.mediationsdk.logger;

/** An SDK error: a code and a message. */
public class IronSourceError {

    private final int code;
    private final String message;

    public IronSourceError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return code + ": " + message;
    }
}
