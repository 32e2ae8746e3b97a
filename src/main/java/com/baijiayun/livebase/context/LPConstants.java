/*
 * Constants of the live room shared by the SDK and the screens: web hosts per deploy type and the
 * enums for roles, client ends, room types and templates, layouts, media states and sources,
 * network quality, whiteboard shapes and the handwriting board.
 */
package com.baijiayun.livebase.context;

public class LPConstants {

    /** Web hosts indexed by LPDeployType.getType(): product, beta, test. */
    public static final String[] HOSTS_WEB = {
            "https://www.liveclass.example/", "https://beta.liveclass.example/", "https://test.liveclass.example/"};

    public enum LPDeployType {
        Product(0), Beta(1), Test(2);
        private final int type;

        LPDeployType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    public enum LPUserType {Student, Teacher, Assistant, Visitor}

    public enum LPEndType {PC_Client, PC_H5, PC_MAC, iOS, Android}

    public enum LPRoomType {NewSmallGroup, OneOnOne, SmallGroup, Multi}

    public enum SmallClassTemplateType {MULTI, ONEONONE}

    public enum RoomLayoutMode {BOARD, GALLERY}

    public enum StudyRoomMode {
        SelfStudy(true), Discuss(true), Tutor(false);
        private final boolean galleryLayout;

        StudyRoomMode(boolean galleryLayout) {
            this.galleryLayout = galleryLayout;
        }

        /** Gallery modes show every seat's video instead of the blackboard. */
        public boolean isGalleryLayout() {
            return galleryLayout;
        }
    }

    public enum MediaState {Normal, Backstage, Unavailable}

    public enum MediaSourceType {
        MainCamera(0), ExtCamera(1), ScreenShare(2), Media(3);
        private final int value;

        MediaSourceType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum LPResolutionType {LOW, HIGH, _720, _1080}

    public enum LPPlayerAction {ADD, UPDATE, REMOVE}

    public enum CloudRecordStatus {Stopped, Recording, Paused}

    public enum MessageType {Text, Emoji, EmojiWithName, Image, Reward}

    /** getQuality grows as the link gets worse; UNKNOWN ranks below every measured quality. */
    public enum MediaNetworkQuality {
        EXCELLENT(0), GOOD(1), BAD(2), TERRIBLE(3), UNKNOWN(-1);

        private final int quality;

        MediaNetworkQuality(int quality) {
            this.quality = quality;
        }

        public int getQuality() {
            return quality;
        }
    }

    public enum VolumeLevel {NONE, LOW, MIDDLE, HIGH}

    public enum LPAspectRatio {Fit, Fill}

    public enum LPCloudVideoStatus {NOT_PLAY, PLAYING, PAUSE}

    public enum BonusPointType {TYPE_ALL, TYPE_GROUP, TYPE_MY, TYPE_MY_GROUP}

    public enum PPTEditMode {Normal, PPTTouchMode, ShapeMode}

    public enum ShapeType {Doodle, StraightLine, Arrow, DoubleArrow, Rect, RectSolid, Oval, OvalSolid, Triangle, TriangleSolid}

    public enum ComponentType {Answerer}

    public enum H5PlayMode {Practice}

    public enum ZXYBConnectType {TYPE_BLE, TYPE_USB, TYPE_SERIALPORT}

    public enum ZXYBConnectStatus {CONNECT_STATUS_UNKOWN, CONNECT_STATUS_CONNECTING, CONNECT_STATUS_SUCCESS, CONNECT_STATUS_FAIL, CONNECT_STATUS_SLEEP}

    // gc-video
    /** Which picture of an award: the logo shown on a video tile. */
    public enum AwardTypeDrawable {Logo}

    /**
     * The picture of an award by its key. The award art is not part of this project: each award
     * gets a plain disc in a hue of its own.
     */
    public static android.graphics.drawable.Drawable getAwardTypeDrawable(String key, AwardTypeDrawable type) {
        android.graphics.drawable.GradientDrawable drawable = new android.graphics.drawable.GradientDrawable();
        drawable.setShape(android.graphics.drawable.GradientDrawable.OVAL);
        drawable.setColor(android.graphics.Color.HSVToColor(new float[]{(String.valueOf(key).hashCode() & 0x7fffffff) % 360, 0.7f, 0.95f}));
        drawable.setSize(48, 48);
        return drawable;
    }
}
