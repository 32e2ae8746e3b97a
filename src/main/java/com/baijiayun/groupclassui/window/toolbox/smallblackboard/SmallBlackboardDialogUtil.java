/*
 * Each method builds its views in code and adds them full size over the parent when the parent is
 * a ViewGroup. Otherwise nothing is shown, but the view is still returned. The returned view is
 * what the caller removes. remove() does nothing once the view is detached, so a timed removal and
 * the caller's own removal can both run.
 */
package com.baijiayun.groupclassui.window.toolbox.smallblackboard;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baijiayun.groupclassui.R;

/**
 * Confirm boxes and timed tips laid over a small-blackboard window's own view (not over the
 * screen), so each window shows them in its own area.
 */
public class SmallBlackboardDialogUtil {

    /** A box with the message, cancel and confirm; confirm runs the listener, both close the box. */
    public static View showDialog(View parent, String msg, View.OnClickListener onConfirm) {
        Context context = parent.getContext();
        FrameLayout mask = new FrameLayout(context);
        // A translucent dark layer that is clickable, so it takes the touches meant for the window
        // beneath while the box is up.
        mask.setBackgroundColor(0x66000000);
        mask.setClickable(true);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackground(background(Color.WHITE));
        box.addView(text(context, msg, Color.BLACK));
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        Button cancel = new Button(context);
        cancel.setText(R.string.bjysc_cancel);
        cancel.setOnClickListener(v -> remove(mask));
        Button confirm = new Button(context);
        confirm.setText(R.string.bjysc_confirm);
        confirm.setOnClickListener(v -> {
            // The box is removed before the listener runs, so a box the listener shows in turn is
            // not the one removed.
            remove(mask);
            if (onConfirm != null) onConfirm.onClick(v);
        });
        buttons.addView(cancel);
        buttons.addView(confirm);
        box.addView(buttons);
        mask.addView(box, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        add(parent, mask);
        return mask;
    }

    /** A tip that stays until its owner removes it or the window closes; its text view is lp_sbb_tip_content_tv. */
    public static View showTips(View parent, String msg) {
        FrameLayout holder = new FrameLayout(parent.getContext());
        TextView tv = text(parent.getContext(), msg, Color.WHITE);
        // The id lets the owner find the text view inside the returned holder and change the
        // message.
        tv.setId(R.id.lp_sbb_tip_content_tv);
        tv.setBackground(background(0xCC333333));
        holder.addView(tv, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        add(parent, holder);
        return holder;
    }

    /** A tip removed after the given seconds. */
    public static View showTips(View parent, String msg, int duration) {
        View tip = showTips(parent, msg);
        // Seconds become milliseconds as a long, so 3 gives 3000 ms, and large values cannot
        // overflow an int.
        tip.postDelayed(() -> remove(tip), duration * 1000L);
        return tip;
    }

    private static TextView text(Context context, String msg, int color) {
        TextView tv = new TextView(context);
        // 12 dp in pixels, which is 24 px of padding on each side at density 2.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);
        tv.setTextColor(color);
        tv.setText(msg);
        return tv;
    }

    private static GradientDrawable background(int color) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(color);
        // The radius is given in pixels, not dp, so the corners look smaller on denser screens.
        d.setCornerRadius(8);
        return d;
    }

    private static void add(View parent, View child) {
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).addView(child, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    private static void remove(View child) {
        // A view with no parent, already removed, is left alone.
        if (child.getParent() instanceof ViewGroup) ((ViewGroup) child.getParent()).removeView(child);
    }
}
