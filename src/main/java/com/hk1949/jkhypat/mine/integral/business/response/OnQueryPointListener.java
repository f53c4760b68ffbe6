/*
 * Callback pair through which PointRequester.queryPoint delivers the parsed balance or an error.
 */
package com.hk1949.jkhypat.mine.integral.business.response;

import com.hk1949.jkhypat.mine.integral.data.model.Point;

public interface OnQueryPointListener {
    void onQueryPointSuccess(Point data);

    void onQueryPointFail(Exception error);
}
