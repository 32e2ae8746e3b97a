/*
 * Stand-in for the live SDK's study-room question: a student's quick question (text, pictures,
 * time) and the tutor's answer to it. An id of "-1" means the student has no pending question.
 */
package com.baijiayun.livecore.models;

import java.util.ArrayList;
import java.util.List;

public class LPStudyRoomQuestionModel {
    public String id = "-1";
    public String userId;
    public String questionContent;
    public List<String> questionPic = new ArrayList<>();
    public String createTime;
    public String answerContent;
    public List<String> answerPic = new ArrayList<>();
    public String answerAssistantName;

    public String getId() {
        return id;
    }

    public String getQuestionContent() {
        return questionContent;
    }

    public List<String> getQuestionPic() {
        return questionPic;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getAnswerContent() {
        return answerContent;
    }

    public List<String> getAnswerPic() {
        return answerPic;
    }

    public String getAnswerAssistantName() {
        return answerAssistantName;
    }
}
