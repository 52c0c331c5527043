/*
 * Hands out a single shared EventBus, the library default, fetched on first use and cached.
 */
package com.dorlerel.laguanakmuslim.server.serverutil;

import org.greenrobot.eventbus.EventBus;

public class EventBusProvider {

    private static EventBus bus;

    public static EventBus getBus() {
        if (bus == null) {
            bus = EventBus.getDefault();
        }

        return bus;
    }

}
