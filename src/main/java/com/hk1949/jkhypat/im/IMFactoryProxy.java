/*
 * Process-wide singleton that forwards each IMFactory call to one EaseMobIMFactory built in the
 * private constructor. Callers therefore depend only on the IMFactory interface. getInstance
 * creates the instance lazily, taking a lock on IMFactory.class only while instance is still null.
 */
package com.hk1949.jkhypat.im;

import android.content.Context;

import com.hk1949.jkhypat.im.easemob.EaseMobIMFactory;

public final class IMFactoryProxy implements IMFactory {

    private IMFactory imFactory;
    private static IMFactoryProxy instance;

    private IMFactoryProxy() {
        imFactory = new EaseMobIMFactory();
    }

    public static IMFactoryProxy getInstance() {
        if (instance == null) {
            synchronized (IMFactory.class) {
                // Checking again inside the lock stops two threads that both saw null from each
                // building a proxy.
                if (instance == null) {
                    instance = new IMFactoryProxy();
                }
            }
        }
        return instance;
    }

    @Override
    public IM getIMProxy(Context context) {
        return imFactory.getIMProxy(context);
    }

    @Override
    public MessageQuery getMessageQuery() {
        return imFactory.getMessageQuery();
    }

    @Override
    public IDConvertor getIDConvertor() {
        return imFactory.getIDConvertor();
    }

    @Override
    public MessageNotifier getMessageNotifier() {
        return imFactory.getMessageNotifier();
    }
}
