/*
 * Stand-in for com.google.android.gms.internal.ads.b_2, a helper that no served ads library holds
 * under this name. FragmentDatabase calls it to store an int setting: it puts the int and applies.
 */
package com.google.android.gms.internal.ads;

import android.content.SharedPreferences;

public final class b_2 {

    public static void y(SharedPreferences preferences, String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }
}
