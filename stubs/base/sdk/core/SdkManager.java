package base.sdk.core;

import android.content.Context;

/** Plain stand-in for an ad SDK: it keeps the context it was started with and shows nothing. */
public class SdkManager {
    private static final SdkManager INSTANCE = new SdkManager();

    private Context context;

    public static SdkManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
    }
}
