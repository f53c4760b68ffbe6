/*
 * Callback pair through which UpdateIconRequester reports whether the picture update succeeded.
 */
package com.hk1949.jkhypat.mine.business.response;

public interface OnUpdatePersonIconListener {
    void onUpdatePersonIconSuccess();

    void onUpdatePersonIconFail(Exception error);
}
