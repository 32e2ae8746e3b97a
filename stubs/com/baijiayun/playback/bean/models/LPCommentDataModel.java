/*
 * Stand-in for the playback SDK's page of video comments.
 */
package com.baijiayun.playback.bean.models;

import java.util.List;

public class LPCommentDataModel {
    public List<LPCommentItemModel> list;
    public boolean hasMore;

    public static class LPCommentItemModel {
        public String id;
        public String name;
        public String avatar;
        public String comment;
        public String updateTime;
        public boolean isTop;
        public boolean isLike;
        public boolean currentUserComment;
    }
}
