/*
 * Stand-in for the live SDK's blackboard picture of a study report.
 */
package com.baijiayun.livecore.models.studyreport;

public class LPBlackboardInfoModel {
    public String url;

    public LPBlackboardInfoModel() {
    }

    public LPBlackboardInfoModel(String url) {
        this.url = url;
    }
}
