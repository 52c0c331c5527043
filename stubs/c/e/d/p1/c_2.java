/*
 * Stand-in for the IronSource ads SDK (obfuscated names as the app calls them; not served here,
 * and its ad server cannot be reached): every load and show reports that no ad is available.
 */
package c.e.d.p1;

/** An SDK error: a code and a message. */
public class c_2 {

    private final int code;
    private final String message;

    public c_2(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return code + ": " + message;
    }
}
