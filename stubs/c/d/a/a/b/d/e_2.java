/*
 * Stand-in for the Open Measurement SDK (obfuscated names as the app calls them; not served here):
 * activation and ad sessions that keep their own state and measure nothing.
 */
package c.d.a.a.b.d;

/** Creative type. */
public enum e_2 { DEFINED_BY_JAVASCRIPT }
