/*
 * Stand-in for the BJY utility library's DisplayUtils: screen sizes, orientation and aspect ratio
 * from the context's display metrics and configuration, plus small view helpers.
 */
package com.baijiayun.bjyutils.screen;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.baijiayun.bjyutils.enums.ResStateType;
import com.baijiayun.bjyutils.keyboard.KeyboardUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class DisplayUtils {
    public static final Double ASPECT_RATIO_16_9 = 16.0 / 9;
    public static final Double ASPECT_RATIO_16_10 = 16.0 / 10;

    private DisplayUtils() {
    }

    public static int getScreenWidthPixels(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeightPixels(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** Long side over short side. */
    public static double getScreenAspectRatio(Context context) {
        int w = getScreenWidthPixels(context), h = getScreenHeightPixels(context);
        return (double) Math.max(w, h) / Math.max(1, Math.min(w, h));
    }

    /** A screen no wider than 16:9. */
    public static boolean isAspectRatioSmall(Context context) {
        return getScreenAspectRatio(context) <= ASPECT_RATIO_16_9;
    }

    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static boolean isPad(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** The size {width, height} the view asks for before it is laid out. */
    public static int[] getUnDisplayViewSize(View view) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        return new int[]{view.getMeasuredWidth(), view.getMeasuredHeight()};
    }

    public static ColorStateList getColorStateList(int stateColor, int normalColor, ResStateType type) {
        return new ColorStateList(new int[][]{{type.stateAttr}, {}}, new int[]{stateColor, normalColor});
    }

    /** Clips the view to a rounded rectangle of the given corner radius. */
    public static void setRoundCorner(View view, float radius) {
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), radius);
            }
        });
        view.setClipToOutline(true);
    }

    public static void hideKeyboard(View view) {
        KeyboardUtils.hideSoftInput(view);
    }

    /** Draws the view into a PNG in the given folder; returns the file, or null if it could not be written. */
    public static File saveViewCapture(View view, String dir) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) return null;
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File folder = new File(dir);
        folder.mkdirs();
        File file = new File(folder, "capture_" + System.currentTimeMillis() + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file;
        } catch (IOException e) {
            return null;
        } finally {
            bitmap.recycle();
        }
    }
}
