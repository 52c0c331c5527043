/*
 * Stand-in for the image loader's own core type under the obfuscated name `c.g.a.Action` uses
 * (the served Picasso keeps these members out of reach): the reference queue its requests'
 * targets are registered with, and the loaded-from and priority kinds.
 */
package c.g.a;

import java.lang.ref.ReferenceQueue;

public class t {

    /** Where a bitmap came from. */
    public enum e_2 { MEMORY, DISK, NETWORK }

    /** A request's priority. */
    public enum f_2 { LOW, NORMAL, HIGH }

    /** Collected targets of pending requests are enqueued here. */
    final ReferenceQueue<Object> k = new ReferenceQueue<>();
}
