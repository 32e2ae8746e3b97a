/*
 * Stand-in for the live SDK's PPT status listener with empty defaults: the view attached, a page
 * changed, an H5 document's page count known, an error, an animated PPT loaded.
 */
package com.baijiayun.livecore.ppt.listener;

import com.baijiayun.livebase.context.LPError;
import com.baijiayun.livecore.models.animppt.LPAnimPPTPageChangeEndModel;

public class SimplePPTStatusListener {
    public void onPPTViewAttached() {
    }

    public void onPageChange(LPAnimPPTPageChangeEndModel model, String docId) {
    }

    public void onH5PageCountChange(String docId, int pageCount) {
    }

    public void onPPTError(LPError error) {
    }

    public void onAnimPPTLoadFinish() {
    }
}
