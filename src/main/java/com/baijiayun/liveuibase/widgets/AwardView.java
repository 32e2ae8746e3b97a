/*
 * The award notice: a medal with the awarded name pops up in the middle of the screen, then flies
 * to the awarded user's tile (the end point, in screen coordinates) while shrinking, and hides.
 * Medal kinds are told apart by colour: 1 an award of the room's award list (its key named under
 * the medal), 3 the award of everyone on stage, others a plain like.
 */
package com.baijiayun.liveuibase.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baijiayun.bjyutils.kt.UtilsKt;

/**
 * Built in code with no layout file: a centred vertical column of a 96dp medal over a white,
 * shadowed caption, with one AnimatorSet at a time driving the whole notice.
 */
public class AwardView extends LinearLayout {
    private final ImageView medal;
    private final TextView text;
    /**
     * The screen point the view's centre ends on; null keeps the medal in place while it shrinks.
     */
    private int[] endPoint;
    private AnimatorSet animator;

    public AwardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        medal = new ImageView(context);
        addView(medal, new LayoutParams(UtilsKt.getDp(96), UtilsKt.getDp(96)));
        text = new TextView(context);
        text.setTextColor(0xFFFFFFFF);
        text.setTextSize(16);
        text.setShadowLayer(4, 0, 0, 0xFF000000);
        addView(text);
        // Starts on the default medal kind until a caller sets one.
        setAwardMedal(0);
    }

    public void setAwardText(String awardText) {
        text.setText(awardText);
    }

    public void setAwardMedal(int awardType) {
        setAwardMedal(awardType, null);
    }

    public void setAwardMedal(int awardType, String awardKey) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        // Type 1 and type 3 each get their own fill; 0, 2 and any other value share the third.
        drawable.setColor(awardType == 1 ? 0xFFFFB800 : awardType == 3 ? 0xFFFF6B3D : 0xFF1795FF);
        drawable.setStroke(UtilsKt.getDp(4), 0xFFFFFFFF);
        medal.setImageDrawable(drawable);
        // The key is never shown as text; it only becomes the medal's accessibility description,
        // and null clears it.
        medal.setContentDescription(awardKey);
    }

    public void setEndPointLocation(int[] endPointLocation) {
        // The array itself is stored, so changes the caller makes to it before startAnim still
        // count.
        endPoint = endPointLocation;
    }

    public void startAnim() {
        // A running notice is dropped first; its listener goes before cancel because cancel would
        // fire onAnimationEnd and hide the view.
        if (animator != null) { animator.removeAllListeners(); animator.cancel(); }
        // Clears the previous fly-out's offset before measuring, since getLocationOnScreen
        // includes translation.
        setTranslationX(0);
        setTranslationY(0);
        AnimatorSet popIn = new AnimatorSet();
        popIn.playTogether(ObjectAnimator.ofFloat(this, SCALE_X, 0.3f, 1f), ObjectAnimator.ofFloat(this, SCALE_Y, 0.3f, 1f));
        popIn.setDuration(300);
        AnimatorSet flyOut = new AnimatorSet();
        int[] here = new int[2];
        getLocationOnScreen(here);
        // Example: view at screen x 100, 200 wide, endPoint x 500: dx = 500 - 100 - 100 = 300, so
        // the centre, which the default pivot keeps fixed while scaling, lands on x 500.
        float dx = endPoint == null ? 0 : endPoint[0] - here[0] - getWidth() / 2f;
        float dy = endPoint == null ? 0 : endPoint[1] - here[1] - getHeight() / 2f;
        flyOut.playTogether(ObjectAnimator.ofFloat(this, TRANSLATION_X, 0, dx), ObjectAnimator.ofFloat(this, TRANSLATION_Y, 0, dy),
                ObjectAnimator.ofFloat(this, SCALE_X, 1f, 0.2f), ObjectAnimator.ofFloat(this, SCALE_Y, 1f, 0.2f));
        // The medal holds full size for 1.5 s after the 300 ms pop-in, then flies for 500 ms,
        // about 2.3 s in all.
        flyOut.setStartDelay(1500);
        flyOut.setDuration(500);
        animator = new AnimatorSet();
        animator.playSequentially(popIn, flyOut);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The view stays GONE afterwards; startAnim itself never sets it visible.
                setVisibility(GONE);
            }
        });
        animator.start();
    }
}
