/*
 * Stand-in for the live SDK's red packet: an id, the points it holds and how many seconds it can
 * be grabbed.
 */
package com.baijiayun.livecore.models;

public class LPRedPacketModel {
    public String id;
    public int amount;
    public int duration;
}
