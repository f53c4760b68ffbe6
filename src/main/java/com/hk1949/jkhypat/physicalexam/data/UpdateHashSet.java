package com.hk1949.jkhypat.physicalexam.data;

import java.util.Collection;
import java.util.LinkedHashSet;

/**
 * A set in which adding an element equal to one it holds replaces the held one (a plain HashSet
 * keeps the old one), so values added later update the earlier ones. Keeps insertion order.
 */
public class UpdateHashSet<E> extends LinkedHashSet<E> {

    public UpdateHashSet(Collection<? extends E> c) {
        super();
        addAll(c);
    }

    @Override
    public boolean add(E e) {
        remove(e);
        return super.add(e);
    }
}
