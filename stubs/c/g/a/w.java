/*
 * Stand-in for the image loader's request type under the obfuscated name `c.g.a.Action` uses:
 * just the priority an action reads.
 */
package c.g.a;

public class w {

    /** The request's priority. */
    final t.f_2 s;

    w(t.f_2 priority) {
        s = priority;
    }
}
