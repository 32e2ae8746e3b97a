/*
 * Stand-in for the live SDK's document-window update: what changed for docId ("add", "normal",
 * "max", "full", "remove"...), the state the next update takes, and the whole placement list.
 */
package com.baijiayun.livecore.models;

import java.util.List;

public class LPDocViewUpdateModel {
    public String docId;
    public String action;
    public String nextAction;
    public List<LPDocViewElementModel> all;
}
