/*
 * Stand-in for Conceal's Entity (not servable here: Conceal needs a native library): the name an
 * encrypted stream is bound to.
 */
package com.facebook.crypto;

import java.nio.charset.StandardCharsets;

public class Entity {

    private final String name;

    public Entity(String name) {
        this.name = name;
    }

    byte[] getBytes() {
        return name.getBytes(StandardCharsets.UTF_8);
    }
}
