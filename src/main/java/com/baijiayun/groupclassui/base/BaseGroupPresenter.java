package com.baijiayun.groupclassui.base;

import com.baijiayun.groupclassui.global.IRouter;
import com.baijiayun.livebase.base.BasePresenter;

/**
 * A presenter of the group class, which reaches the room through the router.
 */
public interface BaseGroupPresenter extends BasePresenter {
    void setRouter(IRouter router);
}
