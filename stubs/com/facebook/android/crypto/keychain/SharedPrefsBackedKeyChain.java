/*
 * Stand-in for Conceal's shared-preferences key chain: a random AES key made on first use and kept
 * in the app's SharedPreferences.
 */
package com.facebook.android.crypto.keychain;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;

public class SharedPrefsBackedKeyChain {

    private final SharedPreferences prefs;

    public SharedPrefsBackedKeyChain(Context context) {
        prefs = context.getSharedPreferences("crypto", Context.MODE_PRIVATE);
    }

    public synchronized byte[] getCipherKey() {
        String stored = prefs.getString("cipher_key", null);
        if (stored != null) {
            return Base64.decode(stored, Base64.NO_WRAP);
        }
        byte[] key = new byte[16];
        new SecureRandom().nextBytes(key);
        prefs.edit().putString("cipher_key", Base64.encodeToString(key, Base64.NO_WRAP)).apply();
        return key;
    }
}
