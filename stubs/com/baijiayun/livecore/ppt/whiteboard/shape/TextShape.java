/*
 * Stand-in for the live SDK's text shape on the whiteboard: the text only.
 */
package com.baijiayun.livecore.ppt.whiteboard.shape;

public class TextShape extends Shape {
    private String text;

    public TextShape(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
