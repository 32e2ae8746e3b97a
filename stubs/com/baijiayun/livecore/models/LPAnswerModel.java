/*
 * Stand-in for the live SDK's answer (answerer question): choice or true/false, the options, the
 * seconds to answer, a remark, and the counts the server keeps while it runs. The end notice
 * carries timeEnd and isRevoke.
 */
package com.baijiayun.livecore.models;

import com.baijiayun.livebase.models.LPUserModel;

import java.util.ArrayList;
import java.util.List;

public class LPAnswerModel {
    public String id;
    /** Seconds to answer. */
    public long duration;
    public long timeStart;
    public long timeEnd;
    public boolean isRevoke;
    /** Students see the right answer when it ends. */
    public boolean isShowAnswer;
    public List<LPAnswerSheetOptionModel> options = new ArrayList<>();
    /** Who published it. */
    public LPUserModel user;
    public int userParticipateCount;
    public int userSubmitCount;
    public int userCorrectCount;
    private boolean judgement;
    private String description;

    public void setType(boolean isJudgement) {
        judgement = isJudgement;
    }

    public boolean isJudgement() {
        return judgement;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** A copy with copied options, right answers included. */
    public LPAnswerModel copy() {
        LPAnswerModel copy = new LPAnswerModel();
        copy.id = id;
        copy.duration = duration;
        copy.timeStart = timeStart;
        copy.timeEnd = timeEnd;
        copy.isRevoke = isRevoke;
        copy.isShowAnswer = isShowAnswer;
        copy.user = user;
        copy.userParticipateCount = userParticipateCount;
        copy.userSubmitCount = userSubmitCount;
        copy.userCorrectCount = userCorrectCount;
        copy.judgement = judgement;
        copy.description = description;
        for (LPAnswerSheetOptionModel option : options) {
            copy.options.add(option.copy());
        }
        return copy;
    }
}
