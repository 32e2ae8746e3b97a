package com.baijiayun.livebase.base;

/**
 * The presenter of a view: subscribe starts following the room, unSubscribe stops, destroy lets go
 * of the view for good.
 */
public interface BasePresenter {
    void subscribe();

    void unSubscribe();

    void destroy();
}
