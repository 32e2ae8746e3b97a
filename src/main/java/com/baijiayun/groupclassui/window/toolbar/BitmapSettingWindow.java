/*
 * Toolbar popup for editing a selected bitmap shape. A slider sends scale values, and buttons send
 * layer-order and erase requests, all published as events on router subjects instead of acting on
 * the shape directly. The constructor builds the view through the base class and then wires the
 * listeners in init. iRouter is read only when an event fires, so it just needs to be set before
 * the user interacts.
 */
package com.baijiayun.groupclassui.window.toolbar;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;

import com.baijiayun.bjyutils.drawable.DrawableBuilder;
import com.baijiayun.bjyutils.drawable.LayerDrawableBuilder;
import com.baijiayun.bjyutils.kt.UtilsKt;
import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.livebase.utils.ThemeDataUtil;

import java.util.concurrent.atomic.AtomicBoolean;

public class BitmapSettingWindow extends ToolbarBaseWindow {


    /**
     * True only between touch start and touch stop on the slider, so progress set from code is
     * never published.
     */
    private AtomicBoolean isStartTracking = new AtomicBoolean(false);

    public BitmapSettingWindow(Context context) {
        super(context);
        init();
    }

    @Override
    protected View onCreateView(Context context) {
        view = LayoutInflater.from(context).inflate(R.layout.activity_bitmap_setting_window, null);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(layoutParams);
        return view;
    }

    private void init() {
        Drawable left = new DrawableBuilder()
                .line()
                .cornerRadius(UtilsKt.getDp(20))
                .solidColor(ContextCompat.getColor(context, R.color.bjysc_white))
                .strokeWidth(UtilsKt.getDp(2))
                .strokeColor(ContextCompat.getColor(context, R.color.bjysc_white))
                .build();
        Drawable right = new DrawableBuilder()
                .line()
                .cornerRadius(UtilsKt.getDp(20))
                .solidColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_live_product_color))
                .strokeWidth(UtilsKt.getDp(2))
                .strokeColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_live_product_color))
                .build();
        // Clipped horizontally about the center, so as the slider raises the level, the themed bar
        // widens from the middle outward over the white track layered beneath it.
        ClipDrawable second = new ClipDrawable(right, Gravity.CENTER, ClipDrawable.HORIZONTAL);
        //扭动轮的背景
        Drawable layerDrawable = new LayerDrawableBuilder()
                .add(left)
                .add(second)
                .build();
        ((SeekBar) $.id(R.id.activity_bitmap_setting_bar).view()).setProgressDrawable(layerDrawable);
        ((SeekBar) $.id(R.id.activity_bitmap_setting_bar).view())
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Forwards the raw progress value while dragging. A drag from 20 to 25
                        // emits each intermediate value the slider reports, while a setProgress
                        // call from code emits nothing.
                        if (isStartTracking.get()) {
                            iRouter.getSubjectByKey(EventKey.BitmapShapeScale).onNext(progress);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        isStartTracking.set(true);
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        isStartTracking.set(false);
                    }
                });

        // Each layer button sends its own integer on BitmapShapeLayerSwitch: down layer 1, up
        // layer 0, to top 2, to bottom 3. The subscriber decides what each code does.
        $.id(R.id.activity_bitmap_setting_down_layer).clicked(view -> {
            iRouter.getSubjectByKey(EventKey.BitmapShapeLayerSwitch).onNext(1);
        });
        $.id(R.id.activity_bitmap_setting_to_bottom).clicked(view -> {
            iRouter.getSubjectByKey(EventKey.BitmapShapeLayerSwitch).onNext(3);
        });
        $.id(R.id.activity_bitmap_setting_up_layer).clicked(view -> {
            iRouter.getSubjectByKey(EventKey.BitmapShapeLayerSwitch).onNext(0);
        });
        $.id(R.id.activity_bitmap_setting_to_top).clicked(view -> {
            iRouter.getSubjectByKey(EventKey.BitmapShapeLayerSwitch).onNext(2);
        });
        // Erase carries no payload beyond true.
        $.id(R.id.activity_bitmap_setting_clear).clicked(view -> {
            iRouter.getSubjectByKey(EventKey.BitmapShapeErase).onNext(true);
        });
    }

}
