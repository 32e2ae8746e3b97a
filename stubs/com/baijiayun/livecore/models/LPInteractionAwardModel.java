/*
 * Stand-in for the live SDK's award notice: the award type given last and every user's awards,
 * by user number.
 */
package com.baijiayun.livecore.models;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LPInteractionAwardModel {
    public AwardValue value = new AwardValue();

    public static class AwardValue {
        public String awardType;
        /** The users given the award last. */
        public List<String> to = new ArrayList<>();
        public Map<String, LPAwardUserInfo> recordAward = new HashMap<>();

        public Map<String, LPAwardUserInfo> getRecordAward() {
            return recordAward;
        }
    }
}
