// Stand-in for Umeng share (com.umeng.socialize), which no registry serves. Sharing needs the
// social apps and their servers, which cannot be had here. The share library's entry point. No share screen ever returns a result, so there is nothing to
// take in or release.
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

    public void release() {
    }
}
