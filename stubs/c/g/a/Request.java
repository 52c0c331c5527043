/*
 * Stand-in for Picasso's request type in the package `c.g.a.Action` lies in: just the priority
 * an action reads.
 */
package c.g.a;

public class Request {

    /** The request's priority. */
    final Picasso.Priority priority;

    Request(Picasso.Priority priority) {
        this.priority = priority;
    }
}
