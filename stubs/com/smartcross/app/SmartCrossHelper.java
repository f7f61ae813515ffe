package com.smartcross.app;

import android.content.Context;

/** Plain stand-in for a cross-promotion ad SDK: it keeps the context and promotes nothing. */
public class SmartCrossHelper {
    private static Context context;

    public static void init(Context context) {
        SmartCrossHelper.context = context;
    }
}
