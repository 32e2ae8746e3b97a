package com.baijiayun.groupclassui.window.study;

/**
 * The student's quick question: being written, being sent, sent and waiting, answered.
 */
public enum QuickQuestionState {
    Edit,
    Publishing,
    Published,
    Replyed
}
