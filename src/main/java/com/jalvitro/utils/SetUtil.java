package com.jalvitro.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;

public class SetUtil<E> {

    /**
     * Returns distinct elements in natural order, ascending unless DESC is given. Elements equal by compareTo collapse
     * to one, and sampleArray fixes the array type.
     */
    public E[] toSortedArray(@NonNull Collection<E> collection,
                             @NonNull E[] sampleArray,
                             @Nullable Sort sort) {
        // TreeSet needs Comparable elements and throws on null.
        final Set<E> sortedSet = new TreeSet<E>(collection);

        if (sort != null && sort != Sort.ASC) {
            // descendingSet iterates in reverse natural order
            return ((TreeSet<E>) sortedSet).descendingSet().toArray(sampleArray);
        } else {
            return sortedSet.toArray(sampleArray);
        }
    }

    public enum Sort {
        ASC,
        DESC;
    }

}
