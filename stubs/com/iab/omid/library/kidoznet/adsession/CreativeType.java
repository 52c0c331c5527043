/*
 * Stand-in for the Open Measurement SDK (not served here): activation and ad sessions that keep
 * their own state and measure nothing.
 */
package com.iab.omid.library.kidoznet.adsession;

/** Creative type. */
public enum CreativeType { DEFINED_BY_JAVASCRIPT }
