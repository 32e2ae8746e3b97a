package com.baijiayun.groupclassui.window.toolbar;

/** The free-hand tool of the toolbar: none, the pen, or the wider, half-transparent marker. */
public enum DrawLineMode {
    NONE, PEN_MODE, MARKER_MODE
}
