package com.baijiayun.livebase.base;

/**
 * A view that is given its presenter.
 */
public interface BaseView<T extends BasePresenter> {
    void setPresenter(T presenter);
}
