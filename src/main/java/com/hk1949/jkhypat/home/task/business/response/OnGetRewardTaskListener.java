/*
 * Callback for claiming a reward: success carries no data, and failure carries the error.
 */
package com.hk1949.jkhypat.home.task.business.response;

public interface OnGetRewardTaskListener {
    void onGetRewardTaskSuccess();
    void onGetRewardTaskFail(Exception error);
}
