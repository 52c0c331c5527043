/*
 * Stand-in for the Open Measurement SDK (obfuscated names as the app calls them; not served here):
 * activation and ad sessions that keep their own state and measure nothing.
 */
package c.d.a.a.b.d;

/** A session configuration: creative type, impression type, impression and media owners. */
public class b_2 {

    private b_2() {
    }

    public static b_2 a(e_2 creativeType, g impressionType, h impressionOwner, h mediaEventsOwner,
                        boolean isolateVerificationScripts) {
        return new b_2();
    }
}
