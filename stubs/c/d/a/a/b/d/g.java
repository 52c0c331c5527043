/*
 * Stand-in for the Open Measurement SDK (obfuscated names as the app calls them; not served here):
 * activation and ad sessions that keep their own state and measure nothing.
 */
package c.d.a.a.b.d;

/** Impression type. */
public enum g { DEFINED_BY_JAVASCRIPT }
