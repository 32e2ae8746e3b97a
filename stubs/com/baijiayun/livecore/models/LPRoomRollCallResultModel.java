/*
 * Stand-in for the live SDK's roll-call result: who answered (ackList) and who did not (nackList).
 */
package com.baijiayun.livecore.models;

import java.util.ArrayList;
import java.util.List;

public class LPRoomRollCallResultModel {
    public List<User> ackList = new ArrayList<>();
    public List<User> nackList = new ArrayList<>();

    public static class User {
        public String userId;
        public String number;
        public String name;

        public User(String userId, String number, String name) {
            this.userId = userId;
            this.number = number;
            this.name = name;
        }
    }
}
