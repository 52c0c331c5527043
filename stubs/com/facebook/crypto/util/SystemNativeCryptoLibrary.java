/*
 * Stand-in for Conceal's native library loader: the stand-in Crypto uses javax.crypto, so there is
 * nothing to load.
 */
package com.facebook.crypto.util;

public class SystemNativeCryptoLibrary {
}
