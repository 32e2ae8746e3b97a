package com.baijiayun.liveuibase;

/** Ids of the data-binding variables of this package's layouts (as the binding compiler numbers them). */
public class BR {
    public static final int _all = 0;
    public static final int errorFragment = 1;
    public static final int errorModel = 2;
}
