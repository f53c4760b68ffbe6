// Stand-in for the Hyphenate chat SDK (com.hyphenate), which no registry serves in the version this
// app calls: the result of a login or logout of the in-process chat service (EMClient).
package com.hyphenate;

public interface EMCallBack {

    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
