package com.baijiayun.groupclassui.window.toolbox.smallblackboard;

/**
 * UI modes of a small-blackboard window: the teacher composes (INIT), picks students (SELECT),
 * waits for submissions (TO_PUBLISH), reviews them (REVIEW / ALL_COMMITTED, EMPTY when no page is
 * left); a student draws (STUDENT_WRITING) or views a task sent to everyone (PUBLISH_TO_ALL).
 */
public enum SmallBlackboardStatus {
    TEACHER_INIT, TEACHER_SELECT, TEACHER_TO_PUBLISH, TEACHER_REVIEW, ALL_COMMITTED, EMPTY, STUDENT_WRITING, PUBLISH_TO_ALL
}
