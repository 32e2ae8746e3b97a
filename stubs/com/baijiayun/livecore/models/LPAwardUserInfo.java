/*
 * Stand-in for the live SDK's awards of one user: the total and the count per award type.
 */
package com.baijiayun.livecore.models;

import java.util.HashMap;
import java.util.Map;

public class LPAwardUserInfo {
    public int count;
    public Map<String, Integer> typeCount;

    public LPAwardUserInfo(int count, Map<String, Integer> typeCount) {
        this.count = count;
        this.typeCount = typeCount == null ? new HashMap<>() : typeCount;
    }
}
