/*
 * Stand-in for the live SDK's award setting: an award kind (key), its name, and whether the room
 * enables it (1) or not (0).
 */
package com.baijiayun.livecore.models.launch;

public class LPAwardConfig {
    public String key;
    public String name;
    public int isEnable;
}
