/*
 * One shared instance holds an insertion-ordered set of ids. addIfAbsent is synchronized, so
 * callers on different threads all see one consistent set.
 */
package com.jalvitro.push;

import java.util.LinkedHashSet;
import java.util.Iterator;

/**
 * Remembers the ids (pushTime) of the latest push messages, so a message that arrives on both
 * Xiaomi paths (pass-through and notification) is handled once. 0 stands for "no id" and is
 * never counted as seen.
 */
public class SeenIdCache {

    private static final int MAX_SIZE = 100;

    private static final SeenIdCache INSTANCE = new SeenIdCache();

    private final LinkedHashSet<Long> ids = new LinkedHashSet<>();

    public static SeenIdCache getInstance() {
        return INSTANCE;
    }

    /**
     * Adds the id and returns true when it was already there. The oldest id is dropped once
     * MAX_SIZE ids are kept.
     */
    public synchronized boolean addIfAbsent(long id) {
        if (id == 0) {
            return false;
        }
        // add returns false for an id that is already present, and adding it again does not move
        // it. Eviction therefore goes by first arrival, not by the latest sighting.
        if (!ids.add(id)) {
            return true;
        }
        // Only this step can push the size one past MAX_SIZE, and it removes the excess at once.
        // The 101st distinct id evicts the first.
        if (ids.size() > MAX_SIZE) {
            Iterator<Long> oldest = ids.iterator();
            oldest.next();
            oldest.remove();
        }
        return false;
    }
}
