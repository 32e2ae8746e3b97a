/*
 * Stand-in for the live SDK's camera preview. A camera is a device: this view draws no picture,
 * only a plain dark tile with a line saying whose camera it shows and whether it is on.
 */
package com.baijiayun.livecore.wrapper.impl;

import android.content.Context;
import android.util.AttributeSet;

public class LPCameraView extends LPVideoView {

    public LPCameraView(Context context) {
        super(context);
    }

    public LPCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
