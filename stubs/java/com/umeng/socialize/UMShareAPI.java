// Stand-in for Umeng share's entry point (com.umeng.socialize.UMShareAPI), which can't be had here.
// Shares go through Android's share sheet, which hands nothing back, so there is no result to route.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
