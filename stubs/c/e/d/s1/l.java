/*
 * Stand-in for the IronSource ads SDK (obfuscated names as the app calls them; not served here,
 * and its ad server cannot be reached): every load and show reports that no ad is available.
 */
package c.e.d.s1;

import c.e.d.p1.c_2;

/** Interstitial listener; a is the load failure, g the show failure, i the close. */
public interface l {
    void q();

    void i();

    void a(c_2 error);

    void m();

    void g(c_2 error);

    void c();

    void j();
}
