/*
 * Stand-in for the Open Measurement SDK (not served here): activation and ad sessions that keep
 * their own state and measure nothing.
 */
package com.iab.omid.library.kidoznet.adsession;

/** A session configuration: creative type, impression type, impression and media owners. */
public class AdSessionConfiguration {

    private AdSessionConfiguration() {
    }

    public static AdSessionConfiguration createAdSessionConfiguration(CreativeType creativeType,
            ImpressionType impressionType, Owner impressionOwner, Owner mediaEventsOwner,
            boolean isolateVerificationScripts) {
        return new AdSessionConfiguration();
    }
}
