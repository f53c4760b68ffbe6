package com.hk1949.jkhypat.global.business.request.impl;

import com.hk1949.baselib.dataparse.DataParser;
import com.hk1949.baselib.dataparse.DataParserFactory;

/**
 * Base of the requesters: a subclass sends its calls with asyncBusinessRequester (HTTP) or
 * syncBusinessRequester (local storage), parses the answers with dataParser and reports to its
 * own listener. cancelAllRequest drops the answers still open (the owner calls it when it closes).
 */
public class BusinessRequester {

    protected DataParser dataParser = DataParserFactory.getDataParser();

    protected AsyncBusinessRequester asyncBusinessRequester = new AsyncBusinessRequester();

    protected SyncBusinessRequester syncBusinessRequester = new SyncBusinessRequester();

    /**
     * The exception a listener gets when the server refused a request; message is the server's.
     */
    protected Exception getErrorException(String message) {
        return new Exception(message);
    }

    public void cancelAllRequest() {
        asyncBusinessRequester.cancelAll();
    }
}
