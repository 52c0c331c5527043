/*
 * Stand-in for the IronSource ads SDK (obfuscated names as the app calls them; not served here,
 * and its ad server cannot be reached): every load and show reports that no ad is available.
 */
package c.e.d;

/** A banner size. */
public class b0 {

    /** The smart banner size. */
    public static final b0 f = new b0();
}
