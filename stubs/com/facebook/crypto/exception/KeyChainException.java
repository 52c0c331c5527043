/*
 * Stand-in for Conceal's exception: the key chain could not give a key.
 */
package com.facebook.crypto.exception;

public class KeyChainException extends Exception {

    public KeyChainException(Throwable cause) {
        super(cause);
    }
}
