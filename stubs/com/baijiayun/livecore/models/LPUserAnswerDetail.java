/*
 * Stand-in for the live SDK's record of one user's answer: who, the options chosen, whether it
 * was right, and when it was submitted (0: not answered).
 */
package com.baijiayun.livecore.models;

import com.baijiayun.livebase.models.LPUserModel;

import java.util.ArrayList;
import java.util.List;

public class LPUserAnswerDetail {
    public LPUserModel user;
    public List<String> options = new ArrayList<>();
    public boolean isCorrect;
    public long timeSubmit;

    /** Takes the answer of another record of the same user. */
    public void copy(LPUserAnswerDetail other) {
        options = new ArrayList<>(other.options);
        isCorrect = other.isCorrect;
        timeSubmit = other.timeSubmit;
    }
}
