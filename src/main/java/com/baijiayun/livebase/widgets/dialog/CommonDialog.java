/*
 * Shows a configurable confirm dialog. The chainable setters only store the icon, texts, colors,
 * button listeners, window size and background in fields. onCreate reads those fields once,
 * inflates the layout, and shows, hides and wires the icon, text, negative, positive, study-report
 * and title views. onStart applies the window size and background each time the dialog starts.
 * Because the content is built in onCreate, setters that affect it must be called before the
 * dialog is first shown. Every button runs its listener, if there is one, and then dismisses the
 * dialog.
 */
package com.baijiayun.livebase.widgets.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.baijiayun.bjyutils.drawable.DrawableBuilder;
import com.baijiayun.bjyutils.kt.UtilsKt;
import com.baijiayun.bjyutils.log.LPLogger;
import com.baijiayun.livebase.R;
import com.baijiayun.livebase.base.BaseDialog;
import com.baijiayun.livebase.utils.ThemeDataUtil;
import com.growingio.android.sdk.autoburry.VdsAgent;

public class CommonDialog extends BaseDialog {

    /**
     * Package-private flag set together with its listener by setStudyReportBtn; when false,
     * onCreate leaves the study-report button as the layout defines it.
     */
    boolean showStudyReport;
    public enum NegativeType {
        Gray,
        Red
    }
    private String negativeText;
    /**
     * Used only when no explicit negative text color has been set: Gray takes a theme attribute,
     * and any other value takes the warning color.
     */
    private NegativeType negativeType = NegativeType.Gray;
    private String positiveText;
    private ChoiceMode choiceMode;
    /**
     * Width starts as a dimension resource in pixels and height as WRAP_CONTENT; both are copied
     * into the window attributes in onStart.
     */
    private int windowWidth;
    private int windowHeight;
    private String mainDisplayText;
    /**
     * These boxed Integer fields use null to mean unset, in which case onCreate keeps the layout's
     * own color or size.
     */
    private Integer mainTextColor;
    private Integer subtitleTextColor;
    private Integer mainTextSize;
    /**
     * Zero until set; onCreate hides the icon when this id yields no drawable.
     */
    private int iconDrawableId;
    private String subtitleDisplayText;
    private DialogInterface.OnClickListener onNegativeClickListener;
    private DialogInterface.OnClickListener onPositiveClickListener;
    private DialogInterface.OnClickListener onStudyReportClickListener;
    private Drawable customConfirmButtonBg;
    private Drawable customNegativeButtonBg;
    private Integer confirmButtonTextColor;
    private Integer negativeButtonTextColor;
    private Drawable windowBg;
    private boolean isShowTitleBar;
    private String titleText;
    private final Context context;

    /**
     * Defaults to a translucent full-screen, no-title theme; the visible size then comes from
     * windowWidth and windowHeight.
     */
    public CommonDialog(Context context,ChoiceMode choiceMode) {
        this(context,choiceMode,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    }

    public CommonDialog(Context context, ChoiceMode choiceMode, int themeResId) {
        super(context,themeResId);
        this.context = context;
        this.choiceMode = choiceMode;
        this.windowWidth = context.getResources().getDimensionPixelSize(R.dimen.bjy_base_common_dialog_container_width);
        this.windowHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public CommonDialog setMainDisplayText(String mainDisplayText) {
        this.mainDisplayText = mainDisplayText;
        return this;
    }

    public CommonDialog setMainTextColor(int mainTextColor) {
        this.mainTextColor = mainTextColor;
        return this;
    }

    public CommonDialog setMainTextSize(int mainTextSize) {
        this.mainTextSize = mainTextSize;
        return this;
    }

    /**
     * 设置建议文档描述
     */
    public CommonDialog setSubtitleDisplayText(String subtitleDisplayText) {
        this.subtitleDisplayText = subtitleDisplayText;
        return this;
    }

    /**
     * 设置建议的字体颜色
     */
    public CommonDialog setSubtitleTextColor(int textColor) {
        this.subtitleTextColor = textColor;
        return this;
    }

    public CommonDialog setIconDrawableId(int iconDrawableId) {
        this.iconDrawableId = iconDrawableId;
        return this;
    }

    public CommonDialog setNegative(String text, DialogInterface.OnClickListener onClickListener) {
        this.negativeText = text;
        this.onNegativeClickListener = onClickListener;
        return this;
    }

    /**
     * 默认为灰色
     */
    public CommonDialog setNegativeType(NegativeType negativeType) {
        this.negativeType = negativeType;
        return this;
    }

    public CommonDialog setPositive(String text, DialogInterface.OnClickListener onClickListener) {
        this.positiveText = text;
        this.onPositiveClickListener = onClickListener;
        return this;
    }

    /**
     * Replaces the mode given to the constructor; onCreate reads it to decide which buttons
     * appear.
     */
    public CommonDialog setDisplayMode(ChoiceMode displayType) {
        this.choiceMode = displayType;
        return this;
    }

    /**
     * Either argument may be null, which keeps that button's layout background.
     */
    public CommonDialog setCustomButtonBg(Drawable confirmButtonBg, Drawable cancelButtonBg) {
        this.customConfirmButtonBg = confirmButtonBg;
        this.customNegativeButtonBg = cancelButtonBg;
        return this;
    }

    public CommonDialog setConfirmButtonTextColor(int confirmButtonTextColor) {
        this.confirmButtonTextColor = confirmButtonTextColor;
        return this;
    }
    public CommonDialog setNegativeButtonTextColor(int negativeButtonTextColor) {
        this.negativeButtonTextColor = negativeButtonTextColor;
        return this;
    }

    /**
     * Delegates to setCancelable, so false also stops a back press from cancelling the dialog.
     */
    public CommonDialog setCancelOnPressBack(boolean cancelOnPressBack) {
        super.setCancelable(cancelOnPressBack);
        return this;
    }

    /**
     * The listener receives -3 as its which argument, the same value as
     * DialogInterface.BUTTON_NEUTRAL.
     */
    public CommonDialog setStudyReportBtn(boolean showStudyReport, DialogInterface.OnClickListener onClickListener) {
        this.showStudyReport = showStudyReport;
        this.onStudyReportClickListener = onClickListener;
        return this;
    }
    public CommonDialog setWindowBackground(Drawable drawable) {
        this.windowBg = drawable;
        return this;
    }

    /**
     * Values are pixels or ViewGroup.LayoutParams constants such as WRAP_CONTENT, and they are
     * applied on the next onStart.
     */
    public CommonDialog setWindowSize(int width,int height) {
        this.windowWidth = width;
        this.windowHeight = height;
        return this;
    }

    /**
     * When visible, the title bar has a close icon that only dismisses the dialog.
     */
    public CommonDialog setTitleBarVisible(boolean isShow) {
        this.isShowTitleBar = isShow;
        return this;
    }

    public CommonDialog setTitle(String titleText) {
        this.titleText = titleText;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        LinearLayout outRegion = new LinearLayout(context);
        LinearLayout.LayoutParams outlayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        outRegion.setLayoutParams(outlayoutParams);
        outRegion.setGravity(Gravity.CENTER);
        // Inflating with a non-null root attaches the layout to outRegion and returns outRegion
        // itself, so dialogView is the centered wrapper and the lookups below search inside it.
        View dialogView = inflater.inflate(R.layout.uibase_base_dialog_layout, outRegion);
        setContentView(dialogView);

        ImageView icon = dialogView.findViewById(R.id.bjysc_base_dialog_icon);
        TextView mainDisplay = dialogView.findViewById(R.id.bjysc_base_dialog_main_display);
        TextView subTitle = dialogView.findViewById(R.id.bjysc_base_dialog_subtitle);
        TextView negative = dialogView.findViewById(R.id.bjysc_base_dialog_negative);
        TextView positiveBlue = dialogView.findViewById(R.id.bjysc_base_dialog_positive_blue);
        TextView positiveRed = dialogView.findViewById(R.id.bjysc_base_dialog_positive_red);
        TextView studyReportButton = dialogView.findViewById(R.id.bjysc_base_dialog_show_study_report);
        RelativeLayout titleContainer = dialogView.findViewById(R.id.rl_title_container);

        Drawable iconDrawable = null;
        // If the id cannot be resolved, the exception is only logged and iconDrawable stays null,
        // so the icon is hidden rather than the dialog failing to open.
        try {
            iconDrawable = ContextCompat.getDrawable(context, iconDrawableId);
        } catch (Exception ex) {
            LPLogger.e("CommonDialog", "iconDrawableId:(" + iconDrawableId + ") not found!!");
        }
        if (iconDrawable != null) {
            icon.setImageDrawable(iconDrawable);
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setVisibility(View.GONE);
        }

        mainDisplay.setText(mainDisplayText);
        // A null or empty subtitle hides the subtitle view entirely.
        if (TextUtils.isEmpty(subtitleDisplayText)) {
            subTitle.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(subTitle, View.GONE);
        } else {
            subTitle.setText(subtitleDisplayText);
            subTitle.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(subTitle, View.VISIBLE);
        }
        // The negative button appears only with non-empty text and a mode that is negative (the
        // Double modes) or Single_Negative. For example, Double_Red (-2) passes through mode<0,
        // while Single_Blue (1) and None (0) hide the button even when text is set.
        if (!TextUtils.isEmpty(negativeText) && (choiceMode.mode<0||choiceMode.mode== ChoiceMode.Single_Negative.mode)) {
            negative.setText(negativeText);
            // Precedence is the explicit negative color, then the theme attribute for Gray,
            // otherwise the warning color.
            int textColor;
            if (negativeButtonTextColor != null) {
                textColor = negativeButtonTextColor;
            } else {
                if (negativeType == NegativeType.Gray) {
                    textColor = ThemeDataUtil.getColorByAttributeId(context, R.attr.base_theme_dialog_negative_text_color);
                } else {
                    textColor = getContext().getResources().getColor(R.color.base_warning_color);
                }
            }
            negative.setTextColor(textColor);
            // Runs the listener with this dialog and BUTTON_NEGATIVE before dismissing.
            negative.setOnClickListener(v -> {
                VdsAgent.lambdaOnClick(v);
                if (onNegativeClickListener != null) {
                    onNegativeClickListener.onClick(CommonDialog.this, DialogInterface.BUTTON_NEGATIVE);
                }
                dismiss();
            });
            if (customNegativeButtonBg != null) {
                negative.setBackground(customNegativeButtonBg);
            }
        } else {
            negative.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(negative, View.GONE);
        }

        // Stays null when no positive button applies, which leads to the branch that hides both
        // the blue and red buttons.
        TextView positiveButton = null;
        if(TextUtils.isEmpty(positiveText)){
            positiveBlue.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(positiveBlue, View.GONE);
            positiveRed.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(positiveRed, View.GONE);
        }else {
            // The absolute value picks the color: Double_Blue (-1) and Single_Blue (1) both use
            // the blue button, and Double_Red and Single_Red use the red one. None (0) and
            // Single_Negative (3) match neither and leave positiveButton null.
            if (Math.abs(choiceMode.mode) == ChoiceMode.Single_Blue.mode) {
                positiveButton = positiveBlue;
                positiveRed.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(positiveRed, View.GONE);
            } else if (Math.abs(choiceMode.mode) == ChoiceMode.Single_Red.mode) {
                positiveButton = positiveRed;
                positiveBlue.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(positiveBlue, View.GONE);
            }
            if (positiveButton != null) {
                positiveButton.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(positiveButton, View.VISIBLE);
                positiveButton.setText(positiveText);
                // Runs the listener with this dialog and BUTTON_POSITIVE before dismissing.
                positiveButton.setOnClickListener(v -> {
                    VdsAgent.lambdaOnClick(v);
                    if (onPositiveClickListener != null) {
                        onPositiveClickListener.onClick(CommonDialog.this, DialogInterface.BUTTON_POSITIVE);
                    }
                    dismiss();
                });
                if (customConfirmButtonBg != null) {
                    positiveButton.setBackground(customConfirmButtonBg);
                }
                // A null color keeps the layout's positive text color.
                if(confirmButtonTextColor!=null){
                    positiveButton.setTextColor(confirmButtonTextColor);
                }
            } else {
                positiveBlue.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(positiveBlue, View.GONE);
                positiveRed.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(positiveRed, View.GONE);
            }
        }
        // There is no else branch, so when the flag is false the button keeps whatever visibility
        // the layout gives it.
        if (showStudyReport) {
            studyReportButton.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(studyReportButton, View.VISIBLE);
            studyReportButton.setOnClickListener(v -> {
                VdsAgent.lambdaOnClick(v);
                if (onStudyReportClickListener != null) {
                    onStudyReportClickListener.onClick(this, DialogInterface.BUTTON_NEUTRAL);
                }
                dismiss();
            });
        }
        if (isShowTitleBar) {
            titleContainer.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(titleContainer, View.VISIBLE);
            TextView titleView = titleContainer.findViewById(R.id.tv_title);
            // Falls back to a string resource when no title text was set.
            titleView.setText(TextUtils.isEmpty(titleText) ? context.getString(R.string.live_exit_hint_title) : titleText);
            titleContainer.findViewById(R.id.iv_close).setOnClickListener(v -> {
                VdsAgent.lambdaOnClick(v);
                dismiss();
            });
        } else {
            titleContainer.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(titleContainer, View.GONE);
        }
        // Only explicitly set values override the layout's text styling here.
        if(mainTextColor!=null){
            mainDisplay.setTextColor(mainTextColor);
        }
        if(mainTextSize!=null){
            // TextView.setTextSize(float) treats the value as scaled pixels (sp).
            mainDisplay.setTextSize(mainTextSize);
        }
        if (subtitleTextColor != null) {
            subTitle.setTextColor(subtitleTextColor);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so window size or background changes made while the dialog is
        // hidden take effect on the next show.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = windowWidth;
        lp.height = windowHeight;
        getWindow().setAttributes(lp);
        // Without a custom background, builds a rounded drawable from the theme's window color,
        // the common corner radius and a 1dp stroke.
        getWindow().setBackgroundDrawable(windowBg==null? new DrawableBuilder()
                .solidColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_window_bg_color))
                .cornerRadius(context.getResources().getDimensionPixelSize(R.dimen.bjy_base_common_bg_radius))
                .strokeWidth(UtilsKt.getDp(1))
                .strokeColor(ContextCompat.getColor(context, R.color.base_bg_stroke))
                .build():windowBg);
    }

    /**
     * The sign of mode marks whether the negative button may appear (negative values are the
     * Double modes), and its absolute value picks the positive button: 1 is blue and 2 is red. The
     * value 3 shows only the negative button, and 0 shows neither.
     */
    public enum ChoiceMode {
        None(0), Single_Negative(3), Single_Blue(1), Single_Red(2), Double_Blue(-1), Double_Red(-2);
        /**
         * Package-private so onCreate can read it directly.
         */
        final int mode;

        ChoiceMode(int mode) {
            this.mode = mode;
        }
    }


}
