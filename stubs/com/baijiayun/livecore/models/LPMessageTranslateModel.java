/*
 * Stand-in for the live SDK's translation answer: the id the request named, the languages and the
 * translated text.
 */
package com.baijiayun.livecore.models;

public class LPMessageTranslateModel {
    public String messageId;
    public String from;
    public String to;
    public String result;

    public LPMessageTranslateModel(String messageId, String from, String to, String result) {
        this.messageId = messageId;
        this.from = from;
        this.to = to;
        this.result = result;
    }
}
