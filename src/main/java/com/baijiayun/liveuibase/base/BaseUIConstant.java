package com.baijiayun.liveuibase.base;

/**
 * Constants shared by the room screens.
 */
public final class BaseUIConstant {

    private BaseUIConstant() {
    }

    /** Where a width or colour choice of the drawing toolbar came from. */
    public enum SelectSrc {
        Graph
    }

    /**
     * Kinds of courseware upload. Each value is also the request code of the file pick that
     * starts it, so onActivityResult can tell an upload pick from other results.
     */
    public enum UploadType {
        Document(1001),
        AnimDocument(1002),
        Homework(1003),
        TransferFromChatImg(1004);

        private final int value;

        UploadType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static boolean containsValue(int value) {
            return valueOf(value) != null;
        }

        /** The type whose request code is value, or null. */
        public static UploadType valueOf(int value) {
            for (UploadType type : values()) {
                if (type.value == value) return type;
            }
            return null;
        }
    }
}
