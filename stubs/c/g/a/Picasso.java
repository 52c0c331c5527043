/*
 * Stand-in for Picasso's core type in the package `c.g.a.Action` lies in (the served Picasso
 * keeps these members out of that package's reach): the reference queue its requests' targets
 * are registered with, and the loaded-from and priority kinds.
 */
package c.g.a;

import java.lang.ref.ReferenceQueue;

public class Picasso {

    /** Where a bitmap came from. */
    public enum LoadedFrom { MEMORY, DISK, NETWORK }

    /** A request's priority. */
    public enum Priority { LOW, NORMAL, HIGH }

    /** Collected targets of pending requests are enqueued here. */
    final ReferenceQueue<Object> referenceQueue = new ReferenceQueue<>();
}
