/*
 * Builds the classroom chat panel as a window. It inflates the layout, wires the input controls to
 * a ChatPresenter, and shows the presenter's messages in a RecyclerView through the inner
 * ChatMessageAdapter, which reads rows by position straight from the presenter. The presenter
 * calls back through the IChatContract.View notify methods to insert, remove, refresh or translate
 * rows; calls that arrive off the main thread are moved to the UI thread. Text typed in a separate
 * send fragment comes back through setMessageText, which also switches the send button between an
 * image-pick mode and a text-send mode kept in inputType. The presenter is subscribed only when
 * onRoomStatusChange reports entering the room, and onDestroy releases it and clears the context
 * and callback.
 */
package com.baijiayun.groupclassui.chat;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baijiahulian.common.cropperv2.BJCommonImageCropHelper;
import com.baijiahulian.common.cropperv2.ThemeConfig;
import com.baijiahulian.common.cropperv2.model.PhotoInfo;
import com.baijiayun.bjyutils.drawable.DrawableBuilder;
import com.baijiayun.bjyutils.drawable.StateListDrawableBuilder;
import com.baijiayun.bjyutils.keyboard.KeyboardUtils;
import com.baijiayun.bjyutils.kt.UtilsKt;
import com.baijiayun.bjyutils.screen.DisplayUtils;
import com.baijiayun.bjyutils.toast.ToastCompat;
import com.baijiayun.glide.Glide;
import com.baijiayun.glide.load.engine.DiskCacheStrategy;
import com.baijiayun.glide.load.resource.bitmap.RoundedCorners;
import com.baijiayun.glide.request.RequestOptions;
import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.chat.preview.IChatMessageCallback;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.util.ChatImageUtil;
import com.baijiayun.groupclassui.util.KUtilsKt;
import com.baijiayun.groupclassui.util.LinearLayoutWrapManager;
import com.baijiayun.groupclassui.window.InteractiveBaseWindow;
import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livebase.models.LPExpressionModel;
import com.baijiayun.livebase.utils.AliCloudImageUtil;
import com.baijiayun.livebase.utils.ThemeDataUtil;
import com.baijiayun.livebase.utils.URLImageParser;
import com.baijiayun.livebase.widgets.emoji.EmojiFragment;
import com.baijiayun.livebase.widgets.emoji.EmojiPresenter;
import com.baijiayun.livecore.models.LPGroupItem;
import com.baijiayun.livecore.models.LPMessageModel;
import com.baijiayun.livecore.models.LPMessageTranslateModel;
import com.baijiayun.livecore.models.imodels.IMessageModel;
import com.baijiayun.liveuibase.utils.ShadowUtil;
import com.baijiayun.liveuibase.widgets.chat.BitmapCropTarget;
import com.baijiayun.liveuibase.widgets.chat.CenterImageSpan;
import com.baijiayun.liveuibase.widgets.chat.ChatMessageView;
import com.baijiayun.liveuibase.widgets.chat.GifCropTarget;
import com.baijiayun.liveuibase.widgets.common.CheckImageView;
import com.baijiayun.liveuibase.widgets.courseware.models.UploadingImageModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatWindow extends InteractiveBaseWindow implements IChatContract.View, ChatMessageView.IChatMessageListener {
    /**
     * Character limit shown in the input hints and checked before an emoji box name is appended.
     * The check runs on the length before appending, so a draft of exactly 400 still accepts one
     * more box name.
     */
    private static final int MAX_MESSAGE_LENGTH = 400;
    /**
     * One shared 24-hour hour:minute formatter for every row's timestamp. It is used only while
     * binding rows, which RecyclerView does on the UI thread.
     */
    private final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private ChatPresenter chatPresenter;
    Context context;
    private ChatMessageAdapter messageAdapter;
    private TextView chatUserCountTv;
    private RecyclerView chatRv;
    private CheckBox forbiddenCheckBox;
    private TextView msgSendTv;
    private ImageView msgSendIv;
    /**
     * Draft text mirrored into msgSendTv. It seeds the send fragment, it is what the send button
     * sends, and it is reset to empty after each send.
     */
    private String messageText = "";
    private ImageView emojiSendIv;
    EmojiFragment emojiFragment;
    private FrameLayout emojiContainer;
    /**
     * Emoji panel toggle flipped by the emoji button; showEmojiMenu forces it to true.
     */
    private boolean isShowEmoji;
    private TextView newMessageTv;
    private ImageView floatWindowIv;
    private ImageView closeIv;
    /**
     * When true, binding clears the bubble backgrounds instead of applying the state drawables.
     */
    private boolean isHideBubbleBg = false;
    private static final int INPUT_TYPE_IMAGE = 0;
    private static final int INPUT_TYPE_TEXT = 1;
    /**
     * Send button mode. INPUT_TYPE_IMAGE opens the picture picker and INPUT_TYPE_TEXT sends
     * messageText. It starts in image mode because the draft starts empty.
     */
    private int inputType = INPUT_TYPE_IMAGE;
    /**
     * Taken from the constructing Context by a cast, so that Context must implement
     * IChatMessageCallback. It is used to open the image viewer when an image is tapped.
     */
    private IChatMessageCallback callback;
    /**
     * Matches a bracketed run of ASCII letters, digits or CJK ideographs, such as "[smile]". A
     * match is only treated as an expression when the presenter's expression map contains the
     * whole match, brackets included.
     */
    private final Pattern pattern = Pattern.compile("\\[[a-zA-Z0-9\u4e00-\u9fa5]+]");
    /**
     * Stays null until the presenter delivers the list after updateView asks for it.
     */
    private List<String> quickReplyList = null;
    /**
     * Ids of synthetic join and leave rows. getItemViewType checks them before the message type,
     * so these rows always get the compact layout.
     */
    public static final String MESSAGE_USER_IN = "fake_message_user_in";
    public static final String MESSAGE_USER_OUT = "fake_message_user_out";
    /**
     * Read from the partner config in updateView. Until then it is false, which hides every
     * translate button.
     */
    private boolean enableChatTranslation;
    private ImageView languageSelectBtn;
    /**
     * Target language code for translation. It starts from the partner config, with a separate
     * default for admins and for students, and is replaced by picks in the language popup. An
     * empty value falls back to "en" when a translation is requested.
     */
    private String languageTranslateTo;
    /**
     * Expressions keyed by box name, so that a message exactly equal to a box name can be sent as
     * an emoji message.
     */
    private Map<String, LPExpressionModel> emojiMap;

    /**
     * The cast fails with a ClassCastException when the context does not implement
     * IChatMessageCallback.
     */
    public ChatWindow(Context context) {
        super(context);
        callback = (IChatMessageCallback) context;
        initEmoji();
    }

    /**
     * Reads the room's expressions, so iRouter must already hold a live room at construction time.
     * When two expressions share a box name, the later one overwrites the earlier one in the map.
     */
    private void initEmoji() {
        emojiMap = new HashMap<>();
        for (LPExpressionModel model : iRouter.getLiveRoom().getExpressions()) {
            emojiMap.put(model.getBoxName(), model);
        }
        // The back row, shown only for the fixed 1v1 panel on phones, closes the window through
        // the presenter.
        $.id(R.id.dialog_back_rl).clicked(v -> chatPresenter.closeChatWindow());
    }

    @Override
    protected View onCreateView(Context context) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.bjy_group_dialog_chat_layout, null);
        // The shadow is shown unless the room fixes the 1v1 chat panel and the device is a tablet.
        // With no live room yet, the shadow is shown.
        setNeedShowShadow(routerListener.getLiveRoom() == null || !routerListener.getLiveRoom().enableFixChatPanel1v1() || !DisplayUtils.isPad(context));
        initView(context, view);
        return view;
    }

    /**
     * Looks up the views, creates the adapter and the presenter, and sets the initial translation
     * target. The presenter is not subscribed here; that waits for onRoomStatusChange.
     */
    private void initView(Context context, View view) {
        chatUserCountTv = (TextView) view.findViewById(R.id.chat_user_count_tv);
        chatRv = (RecyclerView) view.findViewById(R.id.chat_rv);
        forbiddenCheckBox = (CheckBox) view.findViewById(R.id.chat_forbidden_cb);
        msgSendTv = (TextView) view.findViewById(R.id.chat_messageText);
        msgSendIv = (ImageView) view.findViewById(R.id.text_send_iv);
        emojiSendIv = (ImageView) view.findViewById(R.id.dialog_message_emoji);
        emojiContainer = (FrameLayout) view.findViewById(R.id.dialog_message_send_emoji);
        newMessageTv = (TextView) view.findViewById(R.id.new_message_tips_tv);
        floatWindowIv = view.findViewById(R.id.chat_float_window_iv);
        languageSelectBtn = view.findViewById(R.id.language_select_button);
        msgSendTv.setHint(context.getString(R.string.chat_enter_editText_hint, MAX_MESSAGE_LENGTH));

        messageAdapter = new ChatMessageAdapter();
        // A pool size of zero for both text row types means a text holder that leaves the screen
        // is dropped rather than reused. Image rows and join or leave rows still recycle.
        chatRv.getRecycledViewPool().setMaxRecycledViews(ChatMessageAdapter.MESSAGE_TYPE_TEXT_MINE, 0);
        chatRv.getRecycledViewPool().setMaxRecycledViews(ChatMessageAdapter.MESSAGE_TYPE_TEXT_OTHERS, 0);
        chatRv.setLayoutManager(new LinearLayoutWrapManager(context));
        chatRv.setAdapter(messageAdapter);
        closeIv = view.findViewById(R.id.chat_close_iv);
        chatPresenter = new ChatPresenter(this, context);
        // Admins take the teacher default translation language and everyone else takes the student
        // default.
        languageTranslateTo = isAdmin() ? iRouter.getLiveRoom().getPartnerConfig().defaultTranslateLanguage : iRouter.getLiveRoom().getPartnerConfig().defaultTranslateLanguageStu;
        initListener();
    }

    @Override
    public boolean onRoomStatusChange(boolean enterRoom) {
        if (super.onRoomStatusChange(enterRoom)) {
            if (enterRoom) {
                chatPresenter.setRouter(iRouter);
                chatPresenter.subscribe();
                updateView();
            } else {
                chatPresenter.unSubscribe();
            }
        }
        return true;
    }

    /**
     * Refreshes everything derived from room state: the translate button, the user count, the
     * scroll to the end and the forbid state. In fixed 1v1 mode it also hides the header and
     * forbid box, shows the back row on phones, makes the hint single-line and applies the theme
     * background. The quick-reply request is made last, and its result arrives later through
     * notifyQuickReplyList.
     */
    private void updateView() {
        enableChatTranslation = iRouter.getLiveRoom().getPartnerConfig().isEnableChatTranslation();
        if (enableChatTranslation) {
            languageSelectBtn.setVisibility(View.VISIBLE);
        } else {
            languageSelectBtn.setVisibility(View.GONE);
        }

        chatUserCountTv.setText(context.getString(R.string.chat_user_count, chatPresenter.getOnlineUserCount()));
        chatRv.smoothScrollToPosition(messageAdapter.getItemCount());
        notifyForbidStatus(chatPresenter.getForbidAllChatStatus());
        if (chatPresenter.enableFixChatPanel1v1()) {
            $.id(R.id.chat_window_top_ll).gone();
            $.id(R.id.chat_forbidden_cb).gone();
            if (!DisplayUtils.isPad(context)) {
                $.id(R.id.dialog_back_rl).visible();
            }
            msgSendTv.setHint(getString(R.string.bjysc_input_chat_hint));
            msgSendTv.setMaxLines(1);
            msgSendTv.setEllipsize(TextUtils.TruncateAt.END);
            view.setBackgroundColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_window_bg_color));
        }
        // Only admins see the forbid checkbox, and it is checked to match the current room-wide
        // forbid state.
        if (!isAdmin()) {
            forbiddenCheckBox.setVisibility(View.GONE);
        } else {
            forbiddenCheckBox.setChecked(chatPresenter.getForbidAllChatStatus());
        }


        chatPresenter.getQuickReplyList();
    }

    private void initListener() {
        // The isPressed check ignores programmatic setChecked calls from notifyForbidStatus and
        // updateView. Only a real tap sends a forbid request, so syncing the box never echoes a
        // request back.
        forbiddenCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!forbiddenCheckBox.isPressed()) {
                return;
            }
            chatPresenter.forbidChat(isChecked);
        });

        // Tapping the text field opens the presenter's send fragment seeded with the current draft
        // instead of editing inline. The edited text comes back through setMessageText.
        msgSendTv.setOnClickListener(v -> {
            chatPresenter.showMessageSendFragment(messageText);
            removeEmojiFragment();
        });

        // In text mode the draft is sent only when the displayed text is not blank, and the
        // untrimmed messageText is what goes out. The draft, icon, padding and mode are then reset
        // to image mode, and the emoji panel and keyboard are dismissed. In image mode the button
        // opens the picture picker instead.
        msgSendIv.setOnClickListener(v -> {
            if (inputType == INPUT_TYPE_TEXT) {
                if (!TextUtils.isEmpty(msgSendTv.getText().toString().trim())) {
                    sendTextMessage(messageText);
                }

                messageText = "";
                msgSendTv.setText("");
                msgSendIv.setImageResource(R.drawable.bg_chat_send_img_selector);
                int iconPadding = UtilsKt.getDp(2);
                msgSendIv.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
                inputType = INPUT_TYPE_IMAGE;
                removeEmojiFragment();
                KeyboardUtils.hideSoftInput(msgSendTv);
            } else {
                showPictureSelect();
            }
        });

        // Hides the keyboard first, then toggles the panel. A second tap removes the emoji
        // fragment.
        emojiSendIv.setOnClickListener(v -> {
            KeyboardUtils.hideSoftInput(msgSendTv);
            isShowEmoji = !isShowEmoji;

            if (!isShowEmoji) {
                removeEmojiFragment();
                return;
            }
            showEmojiMenu();
        });

        closeIv.setOnClickListener(v -> chatPresenter.closeChatWindow());

        // Tapping the new-message tip jumps to the end of the list.
        newMessageTv.setOnClickListener((v) -> {
            chatRv.smoothScrollToPosition(messageAdapter.getItemCount());
        });

        // Any vertical scroll hides the new-message tip.
        chatRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (Math.abs(dy) > 0 && newMessageTv.getVisibility() == View.VISIBLE) {
                    newMessageTv.setVisibility(View.GONE);
                }
            }
        });

        // The initial state comes from the partner config. Each click flips it, swaps the icon and
        // publishes the new value on the DisplayFloatChat subject.
        floatWindowIv.setSelected(routerListener.getLiveRoom().getPartnerConfig().enableFloatChatPanel);
        floatWindowIv.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), floatWindowIv.isSelected() ? R.drawable.bjy_group_float_chat_window : R.drawable.bjy_group_float_chat_window_hide, null));
        floatWindowIv.setOnClickListener(v -> {
            floatWindowIv.setSelected(!floatWindowIv.isSelected());
            floatWindowIv.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), floatWindowIv.isSelected() ? R.drawable.bjy_group_float_chat_window : R.drawable.bjy_group_float_chat_window_hide, null));
            iRouter.getSubjectByKey(EventKey.DisplayFloatChat).onNext(floatWindowIv.isSelected());
        });

        // Builds a new popup on every tap: a shadowed ListView of seven language names. Their
        // order must match the code switch below and the one in setLanguageSelect.
        languageSelectBtn.setOnClickListener(view -> {
            final PopupWindow languageSelectPopWindow = new PopupWindow(context);
            languageSelectPopWindow.setFocusable(true);
            languageSelectPopWindow.setWidth(UtilsKt.getDp(100));
            languageSelectPopWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            List<String> languageNames = new ArrayList<>();
            languageNames.add(context.getString(R.string.bjy_live_translate_language_cambodian));
            languageNames.add(context.getString(R.string.bjysc_translate_language_english));
            languageNames.add(context.getString(R.string.bjysc_translate_language_japanese));
            languageNames.add(context.getString(R.string.bjysc_translate_language_vietnamese));
            languageNames.add(context.getString(R.string.bjysc_translate_language_indonesian));
            languageNames.add(context.getString(R.string.bjysc_translate_language_simplified_chinese));
            languageNames.add(context.getString(R.string.bjysc_translate_language_traditional_chinese));

            languageSelectPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            //计算当前高亮的是哪一个图标，然后把menu的选中效果配上
            int selectedPosition = 1;
            switch (languageTranslateTo) {
                case "hkm":
                    selectedPosition = 0;
                    break;
                case "vie":
                    selectedPosition = 3;
                    break;
                case "jp":
                    selectedPosition = 2;
                    break;
                case "id":
                    selectedPosition = 4;
                    break;
                case "zh":
                    selectedPosition = 5;
                    break;
                case "cht":
                    selectedPosition = 6;
                    break;
            }
            LanguageSelectMenuAdapter adapter = new LanguageSelectMenuAdapter(languageNames, selectedPosition);
            ListView listView = new ListView(context);
            ShadowUtil.ShadowGroup shadowGroup = ShadowUtil.initShadowView(context, listView);
            // Gives up on the popup when the shadow wrapper cannot be built.
            if (shadowGroup == null) {
                return;
            }
            if (shadowGroup.getContentView() != null) {
                ShadowUtil.setViewBoundShadow(shadowGroup.getShadowContainer());
            }
            GradientDrawable gBgDrawable = new GradientDrawable();
            gBgDrawable.setColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_brand_container_color));
            gBgDrawable.setCornerRadius(UtilsKt.getDp(4));
            listView.setBackground(gBgDrawable);
            listView.setAdapter(adapter);
            listView.setDividerHeight(0);
            listView.setPadding(0, UtilsKt.getDp(2), 0, UtilsKt.getDp(2));
            // A pick restyles the rows, stores the new code and closes the popup.
            listView.setOnItemClickListener((adapterView, view1, i, l) -> {
                setLanguageSelect(listView, i, languageNames.size());
                languageSelectPopWindow.dismiss();
            });

            languageSelectPopWindow.setContentView(shadowGroup.getContentView());
            int[] location = new int[2];
            //获取view在screen中的位置，location中存储的是x,y坐标
            languageSelectBtn.getLocationOnScreen(location);
            //获取popContentView的实际高度
            int realH = KUtilsKt.atMostViewSize(shadowGroup.getContentView())[1];
            // The popup's bottom edge sits at the button's top, shifted left by its own 100dp
            // width. For example, with the button at screen y 600 and content 200px tall, the
            // popup is shown at y 400.
            languageSelectPopWindow.showAtLocation(languageSelectBtn, Gravity.NO_GRAVITY, location[0] - UtilsKt.getDp(100), location[1] - realH);
        });
    }

    /**
     * Restyles the visible ListView children directly rather than through the adapter. The clicked
     * row gets the check mark and product colour and its index sets languageTranslateTo; the other
     * rows are unmarked. Index 1 falls to the default and yields "en". All count rows must be laid out
     * as children, because getChildAt returns null for rows that are not on screen.
     */
    private void setLanguageSelect(ListView listView, int position, int count) {
        for (int i = 0; i < count; i++) {
            TextView textView = listView.getChildAt(i).findViewById(R.id.tv_language);
            if (i == position) {
                listView.getChildAt(i).findViewById(R.id.ic_language_is_selected).setVisibility(View.VISIBLE);
                textView.setTextColor(ContextCompat.getColor(context, R.color.base_theme_live_product));
                switch (i) {
                    case 0:
                        languageTranslateTo = "hkm";
                        break;
                    case 2:
                        languageTranslateTo = "jp";
                        break;
                    case 3:
                        languageTranslateTo = "vie";
                        break;
                    case 4:
                        languageTranslateTo = "id";
                        break;
                    case 5:
                        languageTranslateTo = "zh";
                        break;
                    case 6:
                        languageTranslateTo = "cht";
                        break;
                    default:
                        //默认选中英文
                        languageTranslateTo = "en";
                        break;
                }
            } else {
                listView.getChildAt(i).findViewById(R.id.ic_language_is_selected).setVisibility(View.INVISIBLE);
                textView.setTextColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_window_main_text_color));
            }
        }
    }

    /**
     * When the whole message equals an expression box name, it is sent as an emoji message with
     * that expression's key in brackets; a key k becomes "[k]". Any other text, including box
     * names mixed with other words, goes out as plain text.
     */
    public void sendTextMessage(String msg) {
        LPExpressionModel emojiModel = emojiMap.get(msg);
        if (emojiModel != null) {
            chatPresenter.sendEmojiMessage("[" + emojiModel.getKey() + "]");
            return;
        }
        chatPresenter.sendTextMessage(msg);
    }

    /**
     * Hides the container and deselects the icon before removing the fragment.
     * commitAllowingStateLoss lets the removal run even after the activity has saved its state.
     * The context must be an AppCompatActivity for the fragment manager cast.
     */
    private void removeEmojiFragment() {
        isShowEmoji = false;
        if (emojiFragment != null) {
            emojiContainer.setVisibility(View.GONE);
            emojiSendIv.setSelected(false);
            FragmentManager fragmentManager = ((AppCompatActivity) (context)).getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(emojiFragment);
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void notifyOnlineUserCountChange() {
        chatUserCountTv.setText(context.getString(R.string.chat_user_count, chatPresenter.getOnlineUserCount()));
    }

    @Override
    public void notifyMessageDataSetChange() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            if (context instanceof AppCompatActivity) {
                ((AppCompatActivity) context).runOnUiThread(() -> {
                    messageAdapter.notifyDataSetChanged();
                    chatRv.smoothScrollToPosition(messageAdapter.getItemCount());
                });
            }
        } else {
            messageAdapter.notifyDataSetChanged();
            chatRv.smoothScrollToPosition(messageAdapter.getItemCount());
        }
    }

    @Override
    public void notifyMessageItemInsert(int position, boolean sendBySelf) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            if (context instanceof AppCompatActivity) {
                ((AppCompatActivity) context).runOnUiThread(() -> onMessageArrived(position, sendBySelf));
            }
        } else {
            onMessageArrived(position, sendBySelf);
        }
    }

    @Override
    public void notifyMessageItemRemove(int position) {
        messageAdapter.notifyItemRemoved(position);
    }

    @Override
    public void notifyForbidStatus(boolean status) {
        if (!isAdmin()) {
            msgSendTv.setHint(status ? context.getString(R.string.chat_forbidden) : context.getString(R.string.chat_enter_editText_hint, MAX_MESSAGE_LENGTH));
            emojiSendIv.setClickable(!status);
            msgSendIv.setClickable(!status);
        }
        forbiddenCheckBox.setChecked(chatPresenter.getForbidAllChatStatus());
    }

    @Override
    public void notifyTranslateMessage(LPMessageTranslateModel translateModel) {
        int index = chatPresenter.translateMessage(translateModel);
        if (Looper.myLooper() != Looper.getMainLooper()) {
            if (context instanceof AppCompatActivity) {
                ((AppCompatActivity) context).runOnUiThread(() -> onTranslateMessageArrived(index));
            }
        } else {
            onTranslateMessageArrived(index);
        }
    }

    @Override
    public void notifyQuickReplyList(List<String> quickReplyList) {
        this.quickReplyList = quickReplyList;
    }

    public List<String> getQuickReplyList() {
        return quickReplyList;
    }

    /**
     * After the insert, the list scrolls to the end when it was already at the bottom or when the
     * user sent the message; otherwise the tip is shown. For example, while a user reads older
     * history and another user's message arrives, the tip appears and the position is kept.
     */
    private void onMessageArrived(int position, boolean sendBySelf) {
        messageAdapter.notifyItemInserted(position);
        if (isChatRVAtBottom() || sendBySelf) {
            newMessageTv.setVisibility(View.GONE);
            chatRv.smoothScrollToPosition(messageAdapter.getItemCount());
        } else {
            newMessageTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebinds only the translated row so that it shows the new text.
     */
    private void onTranslateMessageArrived(int index) {
        messageAdapter.notifyItemChanged(index);
    }

    /**
     * Receives the draft from the send fragment. Non-empty text switches to the send icon with no
     * padding and text mode; empty text restores the picker icon with 2dp padding and image mode.
     */
    public void setMessageText(String editText) {
        messageText = editText;
        msgSendTv.setText(editText);

        if (!TextUtils.isEmpty(messageText)) {
            msgSendIv.setImageResource(R.drawable.ic_chat_send);
            msgSendIv.setPadding(0, 0, 0, 0);
            inputType = INPUT_TYPE_TEXT;
        } else {
            msgSendIv.setImageResource(R.drawable.bg_chat_send_img_selector);
            int iconPadding = UtilsKt.getDp(2);
            msgSendIv.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
            inputType = INPUT_TYPE_IMAGE;
        }
    }


    /**
     * Adds a new EmojiFragment after a 100 ms delay. The maximum width is the window's measured
     * width, or 330dp while that width is still 0. The fixed 1v1 panel uses a 7 by 5 grid of 48dp
     * items, and everything else uses a 6 by 5 grid.
     */
    public void showEmojiMenu() {
        isShowEmoji = true;
        emojiContainer.postDelayed(() -> {
            emojiContainer.setVisibility(View.VISIBLE);
            emojiSendIv.setSelected(true);
            emojiFragment = EmojiFragment.newInstance();
            if (routerListener.getLiveRoom() != null && routerListener.getLiveRoom().enableFixChatPanel1v1()) {
                emojiFragment.setItemSize(UtilsKt.getDp(48));
                emojiFragment.setMaxWidth(view.getMeasuredWidth() == 0 ? UtilsKt.getDp(330) : view.getMeasuredWidth());
                emojiFragment.setCount(7, 5);
                if (DisplayUtils.isPad(context)) {
                    ViewGroup.LayoutParams layoutParams = emojiContainer.getLayoutParams();
                    // On tablets the panel height is the window height minus the input row minus
                    // 20px; for example, 800 minus 120 minus 20 gives 660.
                    layoutParams.height = view.getMeasuredHeight() - $.id(R.id.chat_enter_rl).view().getMeasuredHeight() - 20;
                    emojiFragment.setMaxHeight(layoutParams.height);
                }
            } else {
                emojiFragment.setCount(6, 5);
                emojiFragment.setMaxWidth(view.getMeasuredWidth() == 0 ? UtilsKt.getDp(330) : view.getMeasuredWidth());
            }
            EmojiPresenter emojiPresenter = new EmojiPresenter(emojiFragment, iRouter.getLiveRoom().getChatVM().getExpressions());
            emojiFragment.setPresenter(emojiPresenter);
            // Appends the picked box name to the draft and updates the button mode. The length is
            // checked before appending, so only a draft already longer than 400 is refused with a
            // toast.
            emojiFragment.setCallBack(model -> {
                if (messageText.length() > MAX_MESSAGE_LENGTH) {
                    ToastCompat.showToast(context, context.getString(R.string.chat_input_text_beyond_tips, MAX_MESSAGE_LENGTH), Toast.LENGTH_SHORT);
                    return;
                }
                messageText += model.getBoxName();
                msgSendTv.setText(messageText);
                if (!TextUtils.isEmpty(messageText)) {
                    msgSendIv.setImageResource(R.drawable.ic_chat_send);
                    msgSendIv.setPadding(0, 0, 0, 0);
                    inputType = INPUT_TYPE_TEXT;
                } else {
                    msgSendIv.setImageResource(R.drawable.bg_chat_send_img_selector);
                    int iconPadding = UtilsKt.getDp(2);
                    msgSendIv.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
                    inputType = INPUT_TYPE_IMAGE;
                }
            });
            FragmentTransaction childFragment = ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction();
            // Each call adds a new fragment into the emoji container; the fragment is taken out
            // again only by removeEmojiFragment.
            childFragment.add(R.id.dialog_message_send_emoji, emojiFragment);
            childFragment.commitAllowingStateLoss();

        }, 100);
    }

    /**
     * Opens the single-image album picker in landscape with the brand colour. Only a result of
     * exactly one path is sent, and a failure shows its message as a toast. The emoji panel and
     * keyboard are dismissed right away, without waiting for the picker result.
     */
    public void showPictureSelect() {
        if (context == null) {
            return;
        }
        // 设置主题
        ThemeConfig.Builder builder = new ThemeConfig.Builder();
        builder
                .setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                .setMainElementsColor(ContextCompat.getColor(context, R.color.bjysc_live_blue));
        ThemeConfig theme = builder.build();

        // 打开相册单选图片
        BJCommonImageCropHelper.openImageSingleAblum(context,
                BJCommonImageCropHelper.PhotoCropType.None,
                theme,
                new BJCommonImageCropHelper.OnHandlerResultCallback() {
                    @Override
                    public void onHandlerSuccess(List<PhotoInfo> pathList) {
                        if (pathList.size() == 1) {
                            chatPresenter.sendImageMessage(pathList.get(0).getPhotoPath());
                        }
                    }

                    @Override
                    public void onHandlerFailure(String errorMsg) {
                        showToastMessage(errorMsg);
                    }
                });
        removeEmojiFragment();
        KeyboardUtils.hideSoftInput(msgSendTv);
    }

    /**
     * Text bubble background keyed on selected plus the custom checked state. Selected and checked
     * gives the product colour; the other two states use the dialog negative colour with identical
     * corners. On screen, the visible split is only own messages versus everyone else's.
     */
    private Drawable getMultiTextStateDrawable() {
        int cornerRadius = UtilsKt.getDp(16);
        Drawable selectedDrawable = new DrawableBuilder()
                .solidColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_live_product_color))
                .cornerRadii(cornerRadius, 0, cornerRadius, cornerRadius)
                .build();
        Drawable stateCheckDrawable = new DrawableBuilder()
                .solidColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_dialog_negative_bg_color))
                .cornerRadii(0, cornerRadius, cornerRadius, cornerRadius)
                .build();
        Drawable normalDrawable = new DrawableBuilder()
                .solidColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_dialog_negative_bg_color))
                .cornerRadii(0, cornerRadius, cornerRadius, cornerRadius)
                .build();
        return new StateListDrawableBuilder()
                .multiState(new int[][]{
                        {android.R.attr.state_selected, R.attr.state_checked},  // 选中
                        {-android.R.attr.state_selected, R.attr.state_checked},
                        {-android.R.attr.state_selected, -R.attr.state_checked}
                }, new Drawable[]{
                        selectedDrawable,
                        stateCheckDrawable,
                        normalDrawable
                }).multiBuild();
    }

    /**
     * Same three-state bubble as the text version, keyed on the image view's own checked attribute
     * so it works with CheckImageView.
     */
    private Drawable getMultiImgStateDrawable() {
        int cornerRadius = UtilsKt.getDp(16);
        Drawable selectedDrawable = new DrawableBuilder()
                .solidColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_live_product_color))
                .cornerRadii(cornerRadius, 0, cornerRadius, cornerRadius)
                .build();
        Drawable stateCheckDrawable = new DrawableBuilder()
                .solidColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_dialog_negative_bg_color))
                .cornerRadii(0, cornerRadius, cornerRadius, cornerRadius)
                .build();
        Drawable normalDrawable = new DrawableBuilder()
                .solidColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_dialog_negative_bg_color))
                .cornerRadii(0, cornerRadius, cornerRadius, cornerRadius)
                .build();
        return new StateListDrawableBuilder()
                .multiState(new int[][]{
                        {android.R.attr.state_selected, R.attr.bjlive_state_checked_img}, // 选中
                        {-android.R.attr.state_selected, R.attr.bjlive_state_checked_img},
                        {-android.R.attr.state_selected, -R.attr.bjlive_state_checked_img}
                }, new Drawable[]{
                        selectedDrawable,
                        stateCheckDrawable,
                        normalDrawable
                }).multiBuild();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        chatPresenter.destroy();
        callback = null;
        context = null;
    }

    /**
     * An empty layout counts as being at the bottom. Otherwise the scroll must be idle and the
     * last visible position must equal totalItemCount - 2. Because this runs right after
     * notifyItemInserted, the new row is already counted: with 11 items after an insert, last
     * visible position 9 means the previous last row was on screen.
     */
    private boolean isChatRVAtBottom() {
        LinearLayoutManager layoutManager = ((LinearLayoutManager) chatRv.getLayoutManager());
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        int recyclerViewState = chatRv.getScrollState();
        if (visibleItemCount == 0) {
            return true;
        } else if (visibleItemCount > 0 && lastVisibleItemPosition == (totalItemCount - 2) && recyclerViewState == RecyclerView.SCROLL_STATE_IDLE) {
            return true;
        }
        return false;
    }

    /**
     * Hands the filter listener straight to the presenter.
     */
    public void setOnChatFilterListener(OnChatFilterListener listener) {
        chatPresenter.setOnChatFilterListener(listener);
    }

    @Override
    public void showMenu(int x, int y, View view, IMessageModel model, boolean isImage) {
        final PopupWindow popupWindow = new PopupWindow(context);
        popupWindow.setFocusable(true);
        popupWindow.setWidth(UtilsKt.getDp(64));
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        List<String> menuList = new ArrayList<>();
        int recallStatus = chatPresenter.getRecallStatus(model);
        if (recallStatus == 1) {
            menuList.add(getString(R.string.bjy_base_chat_revoke));
        }
        if (recallStatus == 2) {
            menuList.add(getString(R.string.bjy_base_chat_delete));
        }

        menuList.add(getString(R.string.bjy_base_chat_copy));

        if (model.getFrom() != null && routerListener.getLiveRoom() != null && routerListener.getLiveRoom().getCurrentUser() != null && !model.getFrom().getNumber().equals(routerListener.getLiveRoom().getCurrentUser().getNumber())) {
            menuList.add(getString(R.string.bjy_base_chat_report));
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.bjy_group_menu_chat_message, menuList.toArray(new String[0]));
        GradientDrawable gBgDrawable = new GradientDrawable();
        gBgDrawable.setColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_brand_container_color));
        gBgDrawable.setCornerRadius(UtilsKt.getDp(4));

        ListView listView = new ListView(context);
        listView.setBackground(gBgDrawable);
        listView.setAdapter(adapter);
        listView.setDividerHeight(0);
        listView.setPadding(0, UtilsKt.getDp(2), 0, UtilsKt.getDp(2));
        listView.setOnItemClickListener((adapterView, view1, i, l) -> {
            String text = menuList.get(i);
            if (getString(R.string.bjy_base_chat_copy).equals(text)) {
                if (isImage) {
                    // Images are copied as an "[img:url]" token, and text messages as their raw
                    // content.
                    copy("[img:" + model.getUrl() + "]");
                } else {
                    copy(model.getContent());
                }
            } else if (getString(R.string.bjy_base_chat_revoke).equals(text)) {
                chatPresenter.reCallMessage(model);
            } else if (getString(R.string.bjy_base_chat_report).equals(text)) {
                iRouter.getSubjectByKey(EventKey.ReportDialog).onNext(model);
            }

            popupWindow.dismiss();
        });

        popupWindow.setContentView(listView);
        // The 64dp-wide popup is centred horizontally on the touch x.
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, x - popupWindow.getWidth() / 2, y - popupWindow.getHeight());
    }

    /**
     * Any exception from the clipboard service is swallowed, so a failed copy gives no feedback.
     */
    private void copy(String content) {
        try {
            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData mClipData = ClipData.newPlainText("Label", content);
            cm.setPrimaryClip(mClipData);
        } catch (Exception ignore) {

        }
    }

    /**
     * Reads its count and rows from the presenter by position, and picks the layout from the
     * sender and the message kind.
     */
    class ChatMessageAdapter extends RecyclerView.Adapter<ChatMessageAdapter.BaseViewHolder> {

        private static final int MESSAGE_TYPE_TEXT_MINE = 0;
        private static final int MESSAGE_TYPE_TEXT_OTHERS = 1;
        private static final int MESSAGE_TYPE_IMAGE_MINE = 4;
        private static final int MESSAGE_TYPE_IMAGE_OTHERS = 5;
        private static final int MESSAGE_TYPE_USER_IN_USER_OUT = 6;

        @Override
        public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == MESSAGE_TYPE_TEXT_MINE) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_text_msg_myself, parent, false);
                return new TextViewHolder(view);
            } else if (viewType == MESSAGE_TYPE_TEXT_OTHERS) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_text_msg_others, parent, false);
                return new TextViewHolder(view);
            } else if (viewType == MESSAGE_TYPE_IMAGE_MINE) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_img_msg_myself, parent, false);
                return new ImageViewHolder(view);
            } else if (viewType == MESSAGE_TYPE_IMAGE_OTHERS) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_img_msg_others, parent, false);
                return new ImageViewHolder(view);
            } else if (viewType == MESSAGE_TYPE_USER_IN_USER_OUT) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_user_in_user_out, parent, false);
                return new UserInUserOutViewHolder(view);
            }

            return null;
        }

        @Override
        public void onViewRecycled(@NonNull BaseViewHolder holder) {
            super.onViewRecycled(holder);
            if (holder instanceof TextViewHolder) {
                ((TextViewHolder) holder).clearGifCache();
            }
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position) {
            IMessageModel model = chatPresenter.getMessage(position);
            if (context == null || model == null) {
                return;
            }

            if (holder instanceof UserInUserOutViewHolder) {
                UserInUserOutViewHolder userInUserOutViewHolder = (UserInUserOutViewHolder) holder;
                userInUserOutViewHolder.nameTv.setText(model.getContent());

                if (model.getTimestamp() != null) {
                    userInUserOutViewHolder.timeTv.setVisibility(View.VISIBLE);
                    userInUserOutViewHolder.timeTv.setText(simpleDateFormat.format(model.getTimestamp()));
                } else {
                    userInUserOutViewHolder.timeTv.setVisibility(View.GONE);
                }

                return;
            }

            LPGroupItem groupItem = (LPGroupItem) iRouter.getLiveRoom().getOnlineUserVM().getGroupMap().get(model.getFrom().getGroup());
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
            String content;
            ForegroundColorSpan spannableString;
            // When the current user is in a group (not 0) and the sender's group is known, the
            // group name in corner brackets goes before the name on own messages and after it on
            // others, with its own colour span. For example, another user "Ann" in group "A" reads
            // "Ann「A」", with the span from 3 to 6.
            if (iRouter.getLiveRoom().getCurrentUser().getGroup() != 0 && groupItem != null && groupItem.groupItemModel != null) {
                content = "「" + groupItem.groupItemModel.name + "」";
                spannableString = new ForegroundColorSpan(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_window_assistant_text_color));
                if (isMyself(model)) {
                    stringBuilder.append(content);
                    stringBuilder.append(UtilsKt.getEncodePhoneNumber(model.getFrom().getName()));
                    stringBuilder.setSpan(spannableString, 0, content.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                } else {
                    stringBuilder.append(UtilsKt.getEncodePhoneNumber(model.getFrom().getName()));
                    stringBuilder.append(content);
                    int nik = UtilsKt.getEncodePhoneNumber(model.getFrom().getName()).length();
                    stringBuilder.setSpan(spannableString, nik, nik + content.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
            } else {
                stringBuilder.append(UtilsKt.getEncodePhoneNumber(model.getFrom().getName()));
            }
            //昵称
            holder.chatNameTv.setText(stringBuilder);

            //时间
            holder.chatTimeTv.setText(simpleDateFormat.format(model.getTimestamp()));

            if (holder instanceof TextViewHolder) {
                final TextViewHolder textViewHolder = (TextViewHolder) holder;
                textViewHolder.clearGifCache();
                // Both the raw content and the model are passed to ChatMessageView before the body
                // text is set below.
                textViewHolder.chatMessageView.setMessage(model.getContent());
                textViewHolder.chatMessageView.setMessageModel(model);
                textViewHolder.chatMessageView.setChatMessageListener(ChatWindow.this);
                // The translate button is hidden when translation is off and for both emoji
                // message types.
                if (!enableChatTranslation || model.getMessageType() == LPConstants.MessageType.EmojiWithName || model.getMessageType() == LPConstants.MessageType.Emoji) {
                    textViewHolder.chatTranslateBtn.setVisibility(View.GONE);
                } else {
                    textViewHolder.chatTranslateBtn.setVisibility(View.VISIBLE);
                }

                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                String messageText = model.getContent();
                // Only the part before the -@translate@- marker is shown as the message body.
                if (messageText.contains("-@translate@-")) {
                    messageText = messageText.split("-@translate@-")[0];
                }
                spannableStringBuilder.append(replaceWithEmoji(messageText, textViewHolder.chatMessageView.getTextView(), textViewHolder));
                spannableStringBuilder.setSpan(textViewHolder.chatMessageView.getLineHeightSpan(), 0, spannableStringBuilder.length() - 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                textViewHolder.chatMessageView.getTextView().setText(spannableStringBuilder);
                // Clears any quoted block before adding the current reference, if there is one.
                textViewHolder.chatMessageView.removeReference();

                if (model.getReference() != null) {
                    textViewHolder.chatMessageView.addReferenceMessage();
                    String text = model.getReference().content;

                    spannableStringBuilder = new SpannableStringBuilder();
                    spannableStringBuilder.append(replaceWithEmoji(text, textViewHolder.chatMessageView.getTvReference(), textViewHolder));
                    spannableStringBuilder.setSpan(textViewHolder.chatMessageView.getLineHeightSpan(), 0, text.length() - 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    textViewHolder.chatMessageView.getTvReference().setText(spannableStringBuilder);
                }

                // Works as a toggle. When the row already shows a translation into the current
                // target, it is removed. Otherwise the row enters the translating state,
                // expression tokens are stripped, the target is recorded on the model and the
                // presenter is asked to translate from "auto". The request id is the sender's user
                // id followed by the timestamp in milliseconds, so user 12 at 1000 gives "121000".
                textViewHolder.chatTranslateBtn.setOnClickListener(view -> {
                    String languageTo = TextUtils.isEmpty(languageTranslateTo) ? "en" : languageTranslateTo;
                    LPMessageModel mod = (LPMessageModel) model;
                        /*若使用了其他翻译语言的，则刷新一次content*/
                    if (TextUtils.equals(languageTo, mod.translateLanguage) && textViewHolder.chatMessageView.isTranslate()) {
                        textViewHolder.chatMessageView.removeTranslate();
                    } else {
                        textViewHolder.chatMessageView.translateMessage();
                        String textToTranslate = getTranslateText(model.getContent());

                        // Translation
                        mod.translateLanguage = languageTo;
                        chatPresenter.sendTranslateMessage(textToTranslate, "" + model.getFrom().getUserId() + model.getTimestamp().getTime(), String.valueOf(iRouter.getLiveRoom().getRoomInfo().roomId), iRouter.getLiveRoom().getCurrentUser().getUserId(), "auto", languageTo);
                    }
                });
                //根据发送者类型处理链接
                if (model.getFrom().getType() == LPConstants.LPUserType.Teacher || model.getFrom().getType() == LPConstants.LPUserType.Assistant) {
                    //讲师,助教使用系统自带的Linkify
                    Linkify.addLinks(textViewHolder.chatMessageView.getTextView(), Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
                } else {
                    //其他
                    textViewHolder.chatMessageView.getTextView().setAutoLinkMask(0);
                }

                //设置字体颜色
                if (isMyself(model)) {
                    int messageColor = ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_dialog_positive_text_color);
                    textViewHolder.chatMessageView.setMessageColor(messageColor);
                    textViewHolder.chatMessageView.setDividerLineColor(ContextCompat.getColor(context, R.color.bjysc_divider_line_white));
                    textViewHolder.chatMessageView.setLinkTextColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_dialog_positive_text_color));
                } else {
                    int messageColor = ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_dialog_negative_text_color);
                    textViewHolder.chatMessageView.setMessageColor(messageColor);
                    textViewHolder.chatMessageView.setDividerLineColor(ContextCompat.getColor(context, R.color.bjysc_divider_line_black));
                    textViewHolder.chatMessageView.setLinkTextColor(ContextCompat.getColor(context, R.color.bjlive_link_text));
                }
                // Clearing the background resource removes the state drawable set in the holder
                // constructor, so the bubble disappears.
                if (isHideBubbleBg) {
                    textViewHolder.chatMessageView.setBackgroundResource(0);
                } else {
                    setMultiState(textViewHolder.chatMessageView, model);
                }
            } else if (holder instanceof ImageViewHolder) {
                ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
                if (isHideBubbleBg) {
                    imageViewHolder.chatImageView.setBackgroundResource(0);
                } else {
                    setMultiCheckedState(imageViewHolder.chatImageView, model);
                }

                // A local image that is still uploading. Decoding only the file bounds gives the
                // pixel size without loading the bitmap, and that size is rescaled in place by
                // ChatImageUtil.calculateImageSize with 100dp and 50dp. The file is then loaded at
                // that size with 10dp rounded corners.
                if (model instanceof UploadingImageModel) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(model.getUrl(), options);

                    int realWidthAndHeight[] = {options.outWidth, options.outHeight};

                    // 对长宽进行重新计算
                    ChatImageUtil.calculateImageSize(realWidthAndHeight, UtilsKt.getDp(100), UtilsKt.getDp(50));
                    RequestOptions requestOptions = new RequestOptions().override(realWidthAndHeight[0], realWidthAndHeight[1]).transform(new RoundedCorners(UtilsKt.getDp(10)));
                    Glide.with(context)
                            .load(model.getUrl())
                            .apply(requestOptions)
                            .into(imageViewHolder.chatImageView);

                    UploadingImageModel uploadingImageModel = (UploadingImageModel) model;
                    // Status 0 hides the warning mark. Status 1 shows it, and a tap on the image
                    // asks the presenter to upload again.
                    if (uploadingImageModel.getStatus() == 0) {
                        imageViewHolder.exclamationTv.setVisibility(View.GONE);
                    } else if (uploadingImageModel.getStatus() == 1) {
                        imageViewHolder.exclamationTv.setVisibility(View.VISIBLE);
                        imageViewHolder.chatImageView.setOnTouchListener(null);
                        imageViewHolder.chatImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                chatPresenter.reUploadImage();
                            }
                        });
                    }
                } else {
                    imageViewHolder.exclamationTv.setVisibility(View.GONE);
                    RequestOptions requestOptions = new RequestOptions().transform(new RoundedCorners(UtilsKt.getDp(10)));
                    String url = model.getUrl();
                    // URLs ending in .gif load as animated GIFs, with resource disk caching, into
                    // GifCropTarget. Every other URL is rewritten by
                    // AliCloudImageUtil.getScaledUrl with m_mfit and 300 by 300, then loaded as a
                    // bitmap into BitmapCropTarget. Both targets receive 180 and 135.
                    if (url.endsWith(".gif")) {
                        Glide.with(context).asGif()
                                .apply(requestOptions.diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                                .load(model.getUrl())
                                .into(new GifCropTarget(imageViewHolder.chatImageView, 180, 135));
                    } else {
                        Glide.with(context).asBitmap()
                                .apply(requestOptions)
                                .load(AliCloudImageUtil.getScaledUrl(url, "m_mfit", 300, 300))
                                .into(new BitmapCropTarget(imageViewHolder.chatImageView, 180, 135));
                    }

                    final GestureDetectorCompat gestureDetector = new GestureDetectorCompat(context, new PressListener(model, imageViewHolder));
                    // The touch listener consumes every event and forwards it to the gesture
                    // detector. Long press and single tap are therefore the only reactions, and
                    // the view's own click handling is skipped.
                    imageViewHolder.chatImageView.setOnTouchListener((view1, event) -> {
                        gestureDetector.onTouchEvent(event);
                        return true;
                    });
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            IMessageModel model = chatPresenter.getMessage(position);
            boolean isMine = false;
            if (model.getFrom() != null) {
                isMine = model.getFrom().getNumber().equals(chatPresenter.getCurrentUser().getNumber());
            }
            if (MESSAGE_USER_IN.equals(model.getId()) || MESSAGE_USER_OUT.equals(model.getId())) {
                return MESSAGE_TYPE_USER_IN_USER_OUT;
            }
            switch (model.getMessageType()) {
                case Text:
                case Emoji:
                case EmojiWithName:
                    return isMine ? MESSAGE_TYPE_TEXT_MINE : MESSAGE_TYPE_TEXT_OTHERS;
                case Image:
                    return isMine ? MESSAGE_TYPE_IMAGE_MINE : MESSAGE_TYPE_IMAGE_OTHERS;
                default:
                    return MESSAGE_TYPE_TEXT_MINE;
            }
        }


        @Override
        public int getItemCount() {
            // Each notify call from the presenter must match this count, which comes straight from
            // the presenter's list.
            return chatPresenter.getMessageCount();
        }

        /**
         * The bubble background is set once here. Translation display on ChatMessageView is
         * switched off at creation, and translation is started from the button.
         */
        class TextViewHolder extends BaseViewHolder {
            ChatMessageView chatMessageView;
            ImageView chatTranslateBtn;
            private List<URLImageParser.GlideGifDrawable> gifDrawables;
            private List<URLImageParser> imageParserList;

            TextViewHolder(View itemView) {
                super(itemView);
                chatMessageView = (ChatMessageView) itemView.findViewById(R.id.chat_message_view);
                chatMessageView.setBackground(getMultiTextStateDrawable());
                chatTranslateBtn = itemView.findViewById(R.id.translate_btn);
                chatMessageView.enableTranslation(false);
            }

            /**
             * Called only when replaceWithEmoji found at least one GIF expression in the bound
             * text.
             */
            public void setGifCache(List<URLImageParser.GlideGifDrawable> gifDrawables, List<URLImageParser> imageParserList) {
                if (this.gifDrawables == null) {
                    this.gifDrawables = gifDrawables;
                    this.imageParserList = imageParserList;
                } else {
                    this.gifDrawables.addAll(gifDrawables);
                    this.imageParserList.addAll(imageParserList);
                }
            }

            /**
             * Stops every tracked GIF drawable and the parser that loaded it.
             */
            public void clearGifCache() {
                if (gifDrawables != null) {
                    for (URLImageParser.GlideGifDrawable gifDrawable : gifDrawables) {
                        gifDrawable.onDestroy();
                    }
                }
                if (imageParserList != null) {
                    for (URLImageParser urlImageParser : imageParserList) {
                        urlImageParser.onDestroy();
                    }
                }
                gifDrawables = null;
                imageParserList = null;
            }
        }

        class ImageViewHolder extends BaseViewHolder {
            CheckImageView chatImageView;
            /**
             * Warning mark shown when an upload has failed.
             */
            TextView exclamationTv;

            ImageViewHolder(View itemView) {
                super(itemView);
                chatImageView = (CheckImageView) itemView.findViewById(R.id.img_msg_iv);
                exclamationTv = (TextView) itemView.findViewById(R.id.item_chat_image_exclamation);
                chatImageView.setBackground(getMultiImgStateDrawable());
            }
        }

        class UserInUserOutViewHolder extends BaseViewHolder {
            TextView nameTv;
            TextView timeTv;

            UserInUserOutViewHolder(View itemView) {
                super(itemView);
                nameTv = (TextView) itemView.findViewById(R.id.tv_user_name);
                timeTv = (TextView) itemView.findViewById(R.id.user_in_time);
            }
        }

        /**
         * Looks up the time and name views by id. Join and leave rows bind through their own
         * fields and return before these are used.
         */
        class BaseViewHolder extends RecyclerView.ViewHolder {
            TextView chatTimeTv;
            TextView chatNameTv;

            BaseViewHolder(View itemView) {
                super(itemView);
                chatTimeTv = (TextView) itemView.findViewById(R.id.chat_time_tv);
                chatNameTv = (TextView) itemView.findViewById(R.id.chat_user_tv);
            }
        }

        /**
         * Selected means the sender is the current user; checked is true for teachers and for own
         * messages. The result is selected plus checked for own messages, checked only for a
         * teacher's message seen by others, and neither for everyone else. The last two draw the
         * same background.
         */
        private void setMultiState(ChatMessageView chatMessageView, IMessageModel item) {
            if (item.getFrom().getType() == LPConstants.LPUserType.Teacher) {
                chatMessageView.setSelected(item.getFrom().getNumber().equals(chatPresenter.getCurrentUser().getNumber()));
                chatMessageView.setStateChecked(true);

            } else {
                if (item.getFrom().getNumber().equals(chatPresenter.getCurrentUser().getNumber())) {
                    //自己
                    chatMessageView.setSelected(true);
                    chatMessageView.setStateChecked(true);
                } else {
                    chatMessageView.setSelected(false);
                    chatMessageView.setStateChecked(false);
                }
            }
        }

        /**
         * Same state rules as setMultiState, applied to image bubbles.
         */
        private void setMultiCheckedState(CheckImageView checkImageView, IMessageModel item) {
            if (item.getFrom().getType() == LPConstants.LPUserType.Teacher) {
                checkImageView.setSelected(item.getFrom().getNumber().equals(chatPresenter.getCurrentUser().getNumber()));
                checkImageView.setStateChecked(true);
            } else {
                if (item.getFrom().getNumber().equals(chatPresenter.getCurrentUser().getNumber())) {
                    //自己
                    checkImageView.setSelected(true);
                    checkImageView.setStateChecked(true);
                } else {
                    checkImageView.setSelected(false);
                    checkImageView.setStateChecked(false);
                }
            }
        }

        /**
         * Compares sender and current user by number, not by user id.
         */
        private boolean isMyself(IMessageModel iMessageModel) {
            return iMessageModel.getFrom().getNumber().equals(chatPresenter.getCurrentUser().getNumber());
        }

        /**
         * Scans the text for bracket tokens. Each known expression gets a URLImageParser drawable
         * sized to the text size, wrapped in a CenterImageSpan over the token, so the characters
         * stay in the text but render as an image. GIF drawables and their parsers are collected
         * and handed to the holder for later cleanup; static images are not tracked. Unknown
         * tokens stay as plain text.
         */
        private SpannableStringBuilder replaceWithEmoji(String str, TextView textView, TextViewHolder textViewHolder) {
            Matcher matcher = pattern.matcher(str);
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(str);
            List<URLImageParser.GlideGifDrawable> gifDrawables = null;
            List<URLImageParser> urlImageParserList = null;
            while (matcher.find()) {
                String word = matcher.group();
                if (chatPresenter.getExpressions().containsKey(word)) {
                    URLImageParser mUpdateListener = new URLImageParser(textView, textView.getTextSize());
                    Drawable drawable = mUpdateListener.getDrawable((String) chatPresenter.getExpressions().get(word));
                    CenterImageSpan imgSpan = new CenterImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE);
                    spannableStringBuilder.setSpan(imgSpan, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    spannableStringBuilder.removeSpan(word);
                    if (drawable instanceof URLImageParser.GlideGifDrawable) {
                        if (gifDrawables == null) {
                            gifDrawables = new ArrayList<>();
                        }
                        gifDrawables.add((URLImageParser.GlideGifDrawable) drawable);
                        if (urlImageParserList == null) {
                            urlImageParserList = new ArrayList<>();
                        }
                        urlImageParserList.add(mUpdateListener);
                    }
                }
            }
            if (gifDrawables != null) {
                textViewHolder.setGifCache(gifDrawables, urlImageParserList);
            }
            return spannableStringBuilder;
        }

        /**
         * Keeps the text before the translate marker and deletes every occurrence of each known
         * expression token, so only words are sent for translation. For example, "hi[smile]" with
         * [smile] known becomes "hi".
         */
        private String getTranslateText(String text) {
            String msg = text.split("-@translate@-")[0];

            Matcher matcher = pattern.matcher(msg);
            while (matcher.find()) {
                String word = matcher.group();
                if (chatPresenter.getExpressions().containsKey(word)) {
                    msg = msg.replace(word, "");
                }
            }
            return msg;
        }
    }

    /**
     * Binds one image message and its row view to the gesture detector. A long press opens the
     * message menu at the raw screen point with isImage set. A single tap gives the callback every
     * chat image URL plus this image's index in that list.
     */
    class PressListener extends GestureDetector.SimpleOnGestureListener {
        private IMessageModel iMessageModel;
        private View parent;

        public PressListener(IMessageModel iMessageModel, RecyclerView.ViewHolder holder) {
            this.iMessageModel = iMessageModel;
            parent = holder.itemView;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
            showMenu((int) e.getRawX(), (int) e.getRawY(), parent, iMessageModel, true);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            callback.displayImage(chatPresenter.getChatImageUrls(), chatPresenter.getIndexOfChatImage(iMessageModel.getUrl()));
            return true;
        }
    }

    /**
     * Inflates a new row on every call and ignores the recycled view. Rows are grey by default;
     * the row at selectPosition gets the product colour and a visible check mark.
     */
    private class LanguageSelectMenuAdapter extends BaseAdapter {
        private List<String> mData;
        private int selectPosition;

        //定义构造函数用来接收传递过来的List集合
        LanguageSelectMenuAdapter(List<String> data, int selectPosition) {
            this.mData = data;
            this.selectPosition = selectPosition;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int i) {
            return mData.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            view = LayoutInflater.from(context).inflate(R.layout.bjysc_language_select_menu, null);
            TextView textView = view.findViewById(R.id.tv_language);
            textView.setText(mData.get(i));
            textView.setTextColor(Color.GRAY);
            if (i == selectPosition) {
                textView.setTextColor(ContextCompat.getColor(context, R.color.base_theme_live_product));
                view.findViewById(R.id.ic_language_is_selected).setVisibility(View.VISIBLE);
            }
            return view;
        }
    }

}
