/*
 * Settings of the group class UI that the host app may change before a class is entered.
 */
package com.baijiayun.groupclassui;

import com.baijiayun.livebase.context.LPConstants;

public class InteractiveClassUI {
    /** The camera resolution the classroom publishes with. */
    public static LPConstants.LPResolutionType defaultResolution = LPConstants.LPResolutionType.LOW;

    private InteractiveClassUI() {
    }
}
