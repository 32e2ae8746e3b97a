package com.baijiayun.liveuibase.toolbox.browser;

/**
 * A few values sent together as one router event, e.g. (action, window id, x, y).
 */
public class Tuple {

    private final Object[] items;

    public Tuple(Object... items) {
        this.items = items;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(int index) {
        return index < items.length ? (T) items[index] : null;
    }
}
