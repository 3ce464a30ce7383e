// Stand-in for the AppLovin SDK: its start. Nothing to set up without a network.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {

    public static void initializeSdk(Context context) {
    }
}
