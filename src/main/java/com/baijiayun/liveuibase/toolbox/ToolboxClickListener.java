package com.baijiayun.liveuibase.toolbox;

/**
 * The group class's toolbox actions, given to the shared toolbox popup. Its entries that match an
 * action here (responder, roll call) run it; the activity opens the answerer and the turntable
 * itself; the other entries have no group-class action and do nothing.
 */
public interface ToolboxClickListener extends ToolboxWindow.OnClickListener {
    void openSurvey();

    void openQuestionAndAnswerBeforeClass();

    void openEvaluation();

    void openQuickQuestion();

    void openGiftContribution();

    void openVote();

    void openAttendance();

    void openResponder();

    void openExitDialog();

    void callRollCall();

    void closeRollCall(int rollCallId);

    void openSetting();

    void openSwitch(boolean isOpenItems, boolean isCameControl, boolean isDraw, boolean isChat, boolean isRaiseHand);

    @Override
    default boolean isClickable() {
        return true;
    }

    @Override
    default void onResponderClick() {
        openResponder();
    }

    @Override
    default void onRollCallClick() {
        callRollCall();
    }

    @Override
    default void onBrowserClick() {
    }

    @Override
    default void onSmallBlackboardClick() {
    }

    @Override
    default void onTimerClick() {
    }

    @Override
    default void onAnswererClick() {
    }

    @Override
    default void onRedPacketClick() {
    }

    @Override
    default void onScreenShareClick() {
    }

    @Override
    default void onTurntableClick() {
    }
}
