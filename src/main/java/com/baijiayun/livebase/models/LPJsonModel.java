/*
 * A raw signalling message whose body stays as JSON; the screens read and build its data object
 * (for example {"message_type": "class_end"}).
 */
package com.baijiayun.livebase.models;

import com.google.gson.JsonObject;

public class LPJsonModel {
    public JsonObject data;
}
