package com.baijiayun.groupclassui.window.study;

/**
 * Opens or closes the study room's quick question and question record windows, sent on
 * EventKey.DisplayStudyQuestion.
 */
public enum DisplayStudyQuestion {
    Quick_Question_Open,
    Quick_Question_Close,
    Question_Record_Open,
    Question_Record_Close
}
