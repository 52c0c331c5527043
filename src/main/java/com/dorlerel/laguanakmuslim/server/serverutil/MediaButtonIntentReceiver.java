/*
 * Turns a media button press into a play or pause toggle: on a key-down event, if a PlayerService
 * instance exists, it starts the service with the "action.ACTION_TOGGLE" action. Broadcasts that
 * are not media button events, or that carry no key event, are ignored. A handled event is
 * aborted, so lower-priority receivers of an ordered broadcast don't get it.
 */
package com.dorlerel.laguanakmuslim.server.serverutil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Toast;

import com.dorlerel.laguanakmuslim.server.serversholawatactivity.PlayerService;

public class MediaButtonIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // The toast appears for every broadcast received, including ones ignored below.
        Toast.makeText(context, "Received!", Toast.LENGTH_SHORT).show();

        String intentAction = intent.getAction();
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
            return;
        }

        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (event == null) {
            return;
        }


        int action = event.getAction();
        // Only key-down toggles, so the key-up of the same press doesn't toggle a second time.
        if (action == KeyEvent.ACTION_DOWN && PlayerService.getInstance() != null) {
            Intent serviceIntent = new Intent(context, PlayerService.class);
            serviceIntent.setAction("action.ACTION_TOGGLE");
            context.startService(serviceIntent);
        }

        // abortBroadcast only has an effect for ordered broadcasts. It is reached only after a
        // media button event with a key event.
        abortBroadcast();
    }
}
