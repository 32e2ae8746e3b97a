/*
 * Stand-in for the live SDK's study report of one student: its number and page URL, and the
 * blackboard pictures and whiteboard URL the report's blackboard request returns.
 */
package com.baijiayun.livecore.models;

import com.baijiayun.livecore.models.studyreport.LPBlackboardInfoModel;

import java.util.ArrayList;
import java.util.List;

public class LPStudyReportModel {
    public String userName;
    public String userNumber;
    public String reportNo;
    public String reportUrl;
    public String whiteboardUrl;
    public List<LPBlackboardInfoModel> imgList = new ArrayList<>();

    public LPStudyReportModel() {
    }

    public LPStudyReportModel(String userNumber, String userName, String reportNo, String reportUrl) {
        this.userNumber = userNumber;
        this.userName = userName;
        this.reportNo = reportNo;
        this.reportUrl = reportUrl;
    }
}
