/*
 * Stand-in for the live SDK's debug link: the support desk may turn a user's camera on or off
 * from afar to look into a problem.
 */
package com.baijiayun.livecore.viewmodels.debug;

import io.reactivex.Observable;

public interface IDebugLink {
    /** True to open the camera, false to close it. */
    Observable<Boolean> getObservableDebugStateUI();
}
