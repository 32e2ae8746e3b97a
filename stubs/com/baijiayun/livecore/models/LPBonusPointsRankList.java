/*
 * Stand-in for the live SDK's bonus-points ranking: of all users, of groups, or the asking user's
 * (or group's) own place, with the points the admins have left to give.
 */
package com.baijiayun.livecore.models;

import com.baijiayun.livebase.context.LPConstants;

import java.util.ArrayList;
import java.util.List;

public class LPBonusPointsRankList {
    public LPConstants.BonusPointType type;
    public int remainPoints;
    public List<LPBonusPointsRank> rankList = new ArrayList<>();

    public static class LPBonusPointsRank {
        public int rank;
        public String name;
        public long points;
        /** Group colour, "#RRGGBB"; group rankings only. */
        public String color;

        public LPBonusPointsRank(int rank, String name, long points, String color) {
            this.rank = rank;
            this.name = name;
            this.points = points;
            this.color = color;
        }
    }
}
