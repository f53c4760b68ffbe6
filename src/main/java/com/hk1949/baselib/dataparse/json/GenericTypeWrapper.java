package com.hk1949.baselib.dataparse.json;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Keeps a generic type for the parser: new GenericTypeWrapper&lt;List&lt;X&gt;&gt;() {}.getType()
 * gives List&lt;X&gt;. Only an anonymous subclass carries the argument.
 */
public abstract class GenericTypeWrapper<T> {

    public Type getType() {
        Type superclass = getClass().getGenericSuperclass();
        if (!(superclass instanceof ParameterizedType)) {
            throw new IllegalStateException("GenericTypeWrapper needs a type argument");
        }
        return ((ParameterizedType) superclass).getActualTypeArguments()[0];
    }
}
