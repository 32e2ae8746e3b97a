package com.baijiayun.livebase.utils;

import java.util.LinkedList;

/**
 * A queue that keeps only the latest samples: adding beyond its limit drops the oldest. Used as a
 * sliding window whose average smooths a measurement.
 */
public class LimitedQueue<E extends Number> extends LinkedList<E> {
    private final int limit;

    public LimitedQueue(int limit) {
        this.limit = Math.max(1, limit);
    }

    @Override
    public boolean add(E e) {
        super.add(e);
        while (size() > limit) removeFirst();
        return true;
    }

    /** The mean of the samples kept, 0 when there are none. */
    public double getAverage() {
        if (isEmpty()) return 0;
        double sum = 0;
        for (E e : this) sum += e.doubleValue();
        return sum / size();
    }
}
