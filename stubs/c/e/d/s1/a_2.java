/*
 * Stand-in for the IronSource ads SDK (obfuscated names as the app calls them; not served here,
 * and its ad server cannot be reached): every load and show reports that no ad is available.
 */
package c.e.d.s1;

import c.e.d.p1.c_2;

/** Banner listener; b is the load failure. */
public interface a_2 {
    void q();

    void f();

    void b(c_2 error);

    void h();

    void o();

    void p();
}
