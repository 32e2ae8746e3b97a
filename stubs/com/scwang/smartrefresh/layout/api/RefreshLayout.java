/*
 * Stand-in for SmartRefreshLayout v1's RefreshLayout API (com.scwang.smartrefresh, not served):
 * the pull-to-refresh / pull-to-load-more calls the project makes. SmartRefreshLayout implements it.
 */
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public interface RefreshLayout {
    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener);

    RefreshLayout finishRefresh();

    RefreshLayout finishLoadMore();

    /** With no more data, pulling up at the end no longer asks to load more. */
    RefreshLayout setNoMoreData(boolean noMoreData);
}
