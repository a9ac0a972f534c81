// Stand-in for the MoEngage analytics SDK, whose back end can't be had here.
package com.moengage.core;

import android.content.Context;
import android.util.Log;

public class MoECoreHelper {
    public static final MoECoreHelper INSTANCE = new MoECoreHelper();

    private MoECoreHelper() {
    }

    /** Forgets the user's attributes. */
    public void logoutUser(Context context) {
        MoEngage moEngage = MoEngage.getDefaultInstance();
        if (moEngage != null) {
            moEngage.userAttributes.clear();
            Log.i(MoEngage.TAG, "User logged out");
        }
    }
}
