/*
 * Stand-in for the live SDK's answer record: each user's answer to one question, by user number.
 */
package com.baijiayun.livecore.models;

import java.util.LinkedHashMap;
import java.util.Map;

public class LPAnswerRecordModel {
    public String answerId;
    public Map<Object, LPUserAnswerDetail> userDetails = new LinkedHashMap<>();
}
