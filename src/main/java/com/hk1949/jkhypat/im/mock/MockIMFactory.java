/*
 * Hands out the do-nothing IM pieces from this package, building a new instance on each call so
 * that no state is shared between callers.
 */
package com.hk1949.jkhypat.im.mock;

import android.content.Context;

import com.hk1949.jkhypat.im.IDConvertor;
import com.hk1949.jkhypat.im.IM;
import com.hk1949.jkhypat.im.IMFactory;
import com.hk1949.jkhypat.im.MessageNotifier;
import com.hk1949.jkhypat.im.MessageQuery;

public class MockIMFactory implements IMFactory {
    /**
     * The context argument is neither used nor kept.
     */
    @Override
    public IM getIMProxy(Context context) {
        return new MockIM();
    }

    @Override
    public MessageQuery getMessageQuery() {
        return new MockMessageQuery();
    }

    @Override
    public IDConvertor getIDConvertor() {
        return new MockIDConvertor();
    }

    @Override
    public MessageNotifier getMessageNotifier() {
        return new MockMessageNotifier();
    }
}
