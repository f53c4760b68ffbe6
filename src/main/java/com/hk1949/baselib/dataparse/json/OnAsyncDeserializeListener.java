package com.hk1949.baselib.dataparse.json;

/**
 * Result of DataParser.asyncParseObject, called on the main thread.
 */
public interface OnAsyncDeserializeListener {

    void onAsyncDeserializeSuccess(Object data);
}
