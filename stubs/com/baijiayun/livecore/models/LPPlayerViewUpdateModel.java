/*
 * Stand-in for the live SDK's player-view update: a request to add, move or remove a video window
 * on the shared blackboard. It carries the window it is about and the whole set of placed windows,
 * in coordinates relative to the board (strings of fractions).
 */
package com.baijiayun.livecore.models;

import com.baijiayun.livebase.context.LPConstants;

import java.util.Objects;
import java.util.Set;

public class LPPlayerViewUpdateModel {
    public String id;
    public String mediaId;
    public LPConstants.LPPlayerAction action;
    public Set<PlayerPosition> all;
    /** Who sent the update, filled in by the room server. */
    public String eventType;
    public String to;

    public static class PlayerPosition {
        public String id;
        public String mediaId;
        public String x;
        public String y;
        public String width;
        public String height;
        /** 1 when the window is maximised. */
        public int max;

        /** A window is placed once: positions are the same when their ids are. */
        @Override
        public boolean equals(Object o) {
            return o instanceof PlayerPosition && Objects.equals(id, ((PlayerPosition) o).id);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(id);
        }
    }
}
