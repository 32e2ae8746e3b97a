/*
 * Hosts one shared or preview document in a movable, scalable titled window and keeps it in step
 * with the live room. Setup runs in a fixed order: the base constructor builds the content and
 * footer views, then initPPTDoc binds the document and subscribes to the document list, then
 * initRemarks wires the remarks toggle. Brush settings reach the view two ways: ShapePaint
 * callbacks push each change, and onPPTViewAttached copies the current values once. Maximize and
 * full-screen state is shared with other windows through router keys and the isCacheStateMax and
 * isCacheStateFull flags. Layout changes made by admins are broadcast to the room.
 */
package com.baijiayun.groupclassui.window.ppt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android_serialport_api.XYDataPacket;

import androidx.appcompat.app.AppCompatActivity;

import com.baijiayun.bjyutils.reactivex.RxUtils;
import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.container.ShapePaint;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.layer.FullScreenLayer;
import com.baijiayun.groupclassui.util.InteractiveUtils;
import com.baijiayun.groupclassui.window.BaseFixedRatioTitledWindow;
import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livebase.context.LPError;
import com.baijiayun.livebase.utils.FileUtils;
import com.baijiayun.livebase.utils.ThemeDataUtil;
import com.baijiayun.livebase.widgets.dialog.CommonDialog;
import com.baijiayun.livecore.models.LPDocViewElementModel;
import com.baijiayun.livecore.models.LPDocViewUpdateModel;
import com.baijiayun.livecore.models.LPDocumentModel;
import com.baijiayun.livecore.models.LPH5DocPlayModeModel;
import com.baijiayun.livecore.models.LPMotionEvent;
import com.baijiayun.livecore.models.animppt.LPAnimPPTPageChangeEndModel;
import com.baijiayun.livecore.ppt.PPTView;
import com.baijiayun.livecore.ppt.listener.SimplePPTStatusListener;
import com.baijiayun.livecore.ppt.whiteboard.LaserShapeLayer;
import com.baijiayun.livecore.ppt.whiteboard.OnDoubleTapListener2;
import com.baijiayun.livecore.ppt.whiteboard.shape.Shape;
import com.baijiayun.livecore.ppt.whiteboard.shape.TextShape;
import com.baijiayun.liveuibase.base.BaseWindow;
import com.baijiayun.liveuibase.toolbox.browser.Tuple;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.List;

/**
 * Registers itself with the shared ShapePaint so every paint change is forwarded to its PPTView;
 * onDestroy removes that registration.
 */
public class PPTWindow extends BaseFixedRatioTitledWindow implements ShapePaint.IShapePaintListener {
    private PPTView pptView;
    private final LPConstants.LPUserType mUserType;
    /**
     * Window key as given, which may carry a "_preview" suffix; getRealDocId strips the suffix
     * when the document is looked up.
     */
    private final String docId;
    private String docName = "";
    private TextView pptPage, tvPreview;
    private ImageView ivPrevPage, ivNextPage;
    private boolean mRemarksEnable = true;
    private ImageView mWindowPptRemarks;
    private TextView mPlayMode;
    private final LPMotionEvent lpMotionEvent = new LPMotionEvent();
    /**
     * Stored zero-based from onPageChange; updatePageInfo adds one before display.
     */
    private int currentPage = 0;
    /**
     * Set once this window has been maximized or made full screen, so a later maximize only brings
     * the existing layout forward and does not rebuild it.
     */
    private boolean isCacheStateMax, isCacheStateFull;
    private CommonDialog pptErrorDialog;
    /**
     * True while the page indicator is hidden for an H5 document; setPPTAuthView reads it to also
     * hide the page buttons.
     */
    private boolean shouldHidePageView;
    public final static String PPT_WINDOW_SCALE = "scale";
    public final static String PPT_WINDOW_MOVE = "move";
    private final ShapePaint shapePaint;
    /**
     * Stays false until the view reports an H5 page count; until then updatePageInfo keeps the
     * page indicator hidden for H5 documents.
     */
    private boolean hasPageCountChangeCallback;

    /**
     * Expects pptView and the footer views to exist once super(context) returns, because
     * initPPTDoc and initRemarks use them straight away.
     */
    public PPTWindow(Context context, String docId, ShapePaint shapePaint, LPConstants.LPUserType userType) {
        super(context);
        this.docId = docId;
        this.shapePaint = shapePaint;
        this.mUserType = userType;
        this.shapePaint.registerShapePaintListener(this);
        initPPTDoc();
        initRemarks();
        isPPTWindow = true;
    }

    @Override
    public void setWindowLayoutParams(ViewGroup.LayoutParams layoutParams) {
        super.setWindowLayoutParams(layoutParams);
        // Keeps these params as the small layout so the window can go back to this size after
        // being maximized.
        this.layoutParamsSmall = layoutParams;
    }

    @Override
    public boolean onRoomStatusChange(boolean connected) {
        // Resubscribes only when the base class reports a real change and the room is now
        // connected; the method always returns true.
        boolean needUpdate = super.onRoomStatusChange(connected);
        if (needUpdate) {
            if (connected) {
                subscribe();
            }
        }
        return true;
    }

    private void subscribe() {
        // Null model lists are filtered out, so the loop below never sees a null list.
        compositeDisposable.add(iRouter.getLiveRoom().getObservableOfH5PlayModeChange()
                .filter(resH5PlayModeChangeModel -> resH5PlayModeChangeModel.getPlayModeModels() != null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resH5PlayModeChangeModel -> {
                    for (LPH5DocPlayModeModel h5DocPlayModeModel : resH5PlayModeChangeModel.getPlayModeModels()) {
                        // Matches on the real id, so a preview window follows the play mode of its
                        // source document; only the first match is applied.
                        if (TextUtils.equals(h5DocPlayModeModel.getDocId(), getRealDocId())) {
                            pptView.setH5PlayMode(h5DocPlayModeModel.getPlayMode());
                            // The play-mode label is shown only in Practice mode and is hidden in
                            // every other mode.
                            mPlayMode.setVisibility(h5DocPlayModeModel.getPlayMode() == LPConstants.H5PlayMode.Practice ? View.VISIBLE : View.GONE);
                            break;
                        }
                    }
                }));

    }

    private void initRemarks() {
        // Teachers and assistants see the toggle and start with remarks on. Other users get an
        // invisible toggle and the view's remarks setting is left as it was.
        if (mUserType == LPConstants.LPUserType.Teacher || mUserType == LPConstants.LPUserType.Assistant) {
            mWindowPptRemarks.setVisibility(View.VISIBLE);
            pptView.setRemarksEnable(true);
            mWindowPptRemarks.setSelected(mRemarksEnable);
        } else {
            mWindowPptRemarks.setVisibility(View.INVISIBLE);
        }
        // Each click flips the flag and pushes it to the view, so the button's selected state
        // always matches the flag.
        mWindowPptRemarks.setOnClickListener(view -> {
            mRemarksEnable = !mRemarksEnable;
            pptView.setRemarksEnable(mRemarksEnable);
            mWindowPptRemarks.setSelected(mRemarksEnable);
        });
    }

    /**
     * Changes the packet in place: it clamps the point to the window bounds in parent coordinates,
     * then moves it into page coordinates before handing it to the view.
     */
    public void setOnTouchEvent(XYDataPacket dataPacket) {
        if (pptView == null) return;
        // Example: left 100 and tx 50 gives tx 100, which the step below turns into 0 plus the
        // page offset width.
        if (dataPacket.tx <= view.getLeft()) {
            dataPacket.tx = view.getLeft();
        } else if (dataPacket.tx > view.getRight()) {
            dataPacket.tx = view.getRight();
        }
        if (dataPacket.ty <= view.getTop()) {
            dataPacket.ty = view.getTop();
        } else if (dataPacket.ty > view.getBottom()) {
            dataPacket.ty = view.getBottom();
        }

        LaserShapeLayer.PositionInfo positionInfo = new LaserShapeLayer.PositionInfo();
        pptView.getPPTPagePositionInfo(positionInfo);
        //重新计算laser的坐标点
        dataPacket.tx = dataPacket.tx - view.getLeft() + positionInfo.offsetWidth;
        dataPacket.ty = dataPacket.ty - view.getTop() + positionInfo.offsetHeight;

        // The single LPMotionEvent is reused for every packet and is not allocated per call.
        lpMotionEvent.setXyDataPacket(dataPacket);
        pptView.onZXYBMotionEvent(lpMotionEvent);
    }

    /**
     * Bounds are inclusive and use the same parent coordinates as setOnTouchEvent.
     */
    public boolean contains(float xPos, float yPos) {
        return xPos >= view.getLeft() && xPos <= view.getRight() &&
                yPos >= view.getTop() && yPos <= view.getBottom();
    }

    public void gotoPrevPage() {
        // Does nothing without PPT auth. The footer buttons call the view directly, and their
        // visibility is set in setPPTAuthView.
        if (pptView != null && pptView.getPPTAuth()) {
            pptView.gotoPrevPage();
        }
    }

    public void gotoNextPage() {
        if (pptView != null && pptView.getPPTAuth()) {
            pptView.gotoNextPage();
        }
    }

    @Override
    protected void initDrawableIds() {
        maxDrawableId = R.drawable.ic_title_max_in_sync_layer;
        maxResetDrawableId = R.drawable.ic_title_max_reset_to_sync_layer;
        fullDrawableId = R.drawable.ic_title_full_to_full_layer;
        fullResetDrawableId = R.drawable.ic_title_full_reset_to_sync_layer;
    }

    @Override
    protected void onCreateContentView(Context context) {
        pptView = new PPTView(context);
        // The context must be an AppCompatActivity; the view ties its lifecycle to that activity.
        this.pptView.addLifecycle(((AppCompatActivity) context).getLifecycle());
        int colorBackground = ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_window_bg_color);
        pptView.setPPTBackground(new ColorDrawable(colorBackground));
        pptView.hidePageView();
        pptView.setShowPaintOwnerEnable(true);
        // A tap on the page background is published as a router event; nothing is sent before
        // iRouter is set.
        pptView.setOnViewTapListener((view, x, y) -> {
            if (iRouter != null) {
                iRouter.getSubjectByKey(EventKey.BgSingleTapConfirmed).onNext(true);
            }
        });

        pptView.setPPTStatusListener(new SimplePPTStatusListener() {
            @Override
            public void onPPTViewAttached() {
                // The view may attach after brush settings changed, so the current ShapePaint
                // values are copied here to match every other window.
                pptView.setCustomShapeStrokeWidth(shapePaint.getCustomStrokeWidth());
                pptView.setShapeStrokeWidth(shapePaint.getDoodleStrokeWidth());
                pptView.setPaintColor(shapePaint.getShapeColor());
                pptView.setPaintTextSize(shapePaint.getTextSize());
                pptView.setShapeType(shapePaint.getShapeType());
                pptView.setPPTEditMode(shapePaint.getPPtEditMode());
                // Students cannot fling between pages and can touch the page only while they hold
                // drawing rights.
                if (iRouter.getLiveRoom().getCurrentUser().getType() == LPConstants.LPUserType.Student) {
                    pptView.setFlingEnable(false);
                    pptView.changeTouchAble(InteractiveUtils.hasDrawingAuth(iRouter.getLiveRoom(), iRouter.getLiveRoom().getCurrentUser()));
                }
                setPPTAuthView(iRouter.getLiveRoom().getDocListVM().hasPPTAuth());
            }

            @Override
            public void onPageChange(LPAnimPPTPageChangeEndModel model, String docId) {
                // The page from the model is kept zero-based; the total is read again from the
                // view.
                currentPage = model.page;
                updatePageInfo(currentPage, pptView.getTotalPageNumber());
            }

            @Override
            public void onH5PageCountChange(String docId, int pageCount) {
                // Setting the flag first makes updatePageInfo show the indicator for H5 documents
                // from now on.
                hasPageCountChangeCallback = true;
                updatePageInfo(currentPage, pageCount);
            }

            @Override
            public void onPPTError(LPError error) {
                super.onPPTError(error);
                // Only error code -263 opens the dialog; every other error only gets the base
                // handling.
                if (error.getCode() == -263) {
                    // The dialog is built once and reused. One choice turns animated PPT off and
                    // the other reloads it; both dismiss it.
                    if (pptErrorDialog == null) {
                        pptErrorDialog = new CommonDialog(context, CommonDialog.ChoiceMode.Double_Blue)
                                .setMainDisplayText(error.getMessage() + "\n" + getString(R.string.anim_ppt_error_suggestion_over_time))
                                .setNegative(getString(R.string.anim_ppt_error_skip_anim),
                                        (dialog, which) -> {
                                            if (pptView != null) {
                                                pptView.setAnimPPTEnable(false);
                                            }
                                            dialog.dismiss();
                                        })
                                .setPositive(getString(R.string.anim_ppt_error_reload),
                                        (dialog, which) -> {
                                            if (pptView != null) {
                                                pptView.reloadAnimPPT();
                                            }
                                            dialog.dismiss();
                                        });
                    }
                    pptErrorDialog.show();
                }
            }

            @Override
            public void onAnimPPTLoadFinish() {
                super.onAnimPPTLoadFinish();
                // A load that succeeds later closes any retry dialog still open.
                if (pptErrorDialog != null && pptErrorDialog.isShowing()) {
                    pptErrorDialog.dismiss();
                }
            }
        });

        pptView.setOnDoubleTapListener(new OnDoubleTapListener2() {
            @Override
            public void onDoubleTapConfirmed() {

            }

            @Override
            public void onDoubleTapOnShape(Shape shape) {
                // The shape is cast to TextShape, so this handler assumes only text shapes report
                // a double tap; the text is sent for editing.
                iRouter.getSubjectByKey(EventKey.EditTextShape).onNext(((TextShape) shape).getText());
            }
        });
        pptView.setOnShapeSelectedListener(selected -> iRouter.getSubjectByKey(EventKey.Action2ShapeSelected).onNext(selected));
        rlContentContainer.addView(pptView);
        // Removing ABOVE and BELOW means the content container is no longer placed relative to the
        // title and footer bars.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentOuterContainer.getLayoutParams();
        layoutParams.removeRule(RelativeLayout.ABOVE);
        layoutParams.removeRule(RelativeLayout.BELOW);
    }

    @Override
    protected void onCreateFooterView(Context context) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.layout_ppt_window_footer, rlFooterContainer);
        pptPage = inflate.findViewById(R.id.window_center_pageNumber);
        ivPrevPage = inflate.findViewById(R.id.window_titled_prev_page);
        ivNextPage = inflate.findViewById(R.id.window_titled_next_page);
        mWindowPptRemarks = inflate.findViewById(R.id.window_ppt_remarks);
        tvPreview = inflate.findViewById(R.id.window_ppt_preview);
        mPlayMode = inflate.findViewById(R.id.window_h5_play_mode);
    }

    @Override
    protected void onCreateTopView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_ppt_window_top, rlTitleContainer);
    }

    @SuppressLint("SetTextI18n")
    private void updatePageInfo(int currentPage, int totalPage) {
        // H5 documents hide the page indicator until their page count is known. Every other
        // document always shows it.
        if (iRouter.getLiveRoom().getDocListVM().isContainH5PPTDoc(getRealDocId()) && !hasPageCountChangeCallback) {
            shouldHidePageView = true;
            pptPage.setVisibility(View.GONE);
        } else {
            shouldHidePageView = false;
            pptPage.setVisibility(View.VISIBLE);
        }
        // Example: stored page 0 with 12 pages shows "1/12".
        String content = (currentPage + 1) + "/" + totalPage;
        pptPage.setText(content);
    }

    public void hideTitleFooter() {
        // Only admins can change title and footer visibility; these four methods do nothing for
        // anyone else.
        if (!isAdmin()) {
            return;
        }
        rlTitleContainer.setVisibility(View.GONE);
        rlFooterContainer.setVisibility(View.GONE);
    }

    public void showTitleFooter() {
        if (!isAdmin()) {
            return;
        }
        rlTitleContainer.setVisibility(View.VISIBLE);
        rlFooterContainer.setVisibility(View.VISIBLE);
    }

    public void hideTitle() {
        if (!isAdmin()) {
            return;
        }
        rlTitleContainer.setVisibility(View.GONE);
    }

    public void showTitle() {
        if (!isAdmin()) {
            return;
        }

        rlTitleContainer.setVisibility(View.VISIBLE);
    }

    private void initPPTDoc() {
        // The view is bound to the real id, and the preview flag comes from the window key.
        pptView.setDocId(getRealDocId());
        pptView.setPreviewDoc(docId.contains("_preview"));
        tvPreview.setVisibility(docId.contains("_preview") ? View.VISIBLE : View.GONE);
        pptView.attachLiveRoom(iRouter.getLiveRoom());
        // Students get no close or maximize controls, and their footer is always shown.
        if (iRouter.getLiveRoom().getCurrentUser().getType() == LPConstants.LPUserType.Student) {
            ivClose.setVisibility(View.GONE);
            ivMaxFull.setVisibility(View.GONE);
            ivMaxSync.setVisibility(View.GONE);
            rlFooterContainer.setVisibility(View.VISIBLE);
        } else {
            //设置footer和title的显隐
            if ((shapePaint.getPPtEditMode() == LPConstants.PPTEditMode.Normal || shapePaint.getPPtEditMode() == LPConstants.PPTEditMode.PPTTouchMode)) {
                showTitleFooter();
            } else {
                hideTitleFooter();
            }

            //关闭ppt窗口
            ivClose.setOnClickListener(v -> iRouter.getSubjectByKey(EventKey.ClosePPTWindow).onNext(new Tuple(getId())));

            setOnSingleTapListener(event -> {
                if (iRouter == null) {
                    return;
                }
                iRouter.getSubjectByKey(EventKey.PPTWindowBringToFront).onNext(getId());
            });

            setOnWindowRepositionListener(new BaseWindow.OnWindowRepositionListener() {
                @Override
                public void onWindowMove(int x, int y) {
                    // Moves and resizes are broadcast only by admins, and never while the window
                    // sits in the full-screen layer. The PPT_WINDOW_MOVE and PPT_WINDOW_SCALE tags
                    // tell the two apart.
                    if (!(getParentViewGroup() instanceof FullScreenLayer) && isAdmin()) {
                        iRouter.getSubjectByKey(EventKey.RepositionPPTWindow).onNext(new Tuple(PPT_WINDOW_MOVE, getId(), x, y));
                    }
                }

                @Override
                public void OnWindowScale(int x, int y) {
                    if (!(getParentViewGroup() instanceof FullScreenLayer) && isAdmin()) {
                        iRouter.getSubjectByKey(EventKey.RepositionPPTWindow).onNext(new Tuple(PPT_WINDOW_SCALE, getId(), x, y));
                    }
                }

            });
            // The footer is forced visible only in Normal mode, after showTitleFooter has already
            // run.
            if (shapePaint.getPPtEditMode() == LPConstants.PPTEditMode.Normal) {
                rlFooterContainer.setVisibility(View.VISIBLE);
            }
        }

        // These buttons skip the auth check in gotoNextPage and gotoPrevPage; setPPTAuthView hides
        // them when there is no auth.
        ivNextPage.setOnClickListener(v -> pptView.gotoNextPage());
        ivPrevPage.setOnClickListener(v -> pptView.gotoPrevPage());
        //根据文档是否是图片，设置底栏显隐
        disposableOfDocAllRes = iRouter.getLiveRoom().getDocListVM().getObservableOfDocAll()
                .observeOn(AndroidSchedulers.mainThread()).subscribe(model -> {
                    // Runs on every document-list update, stops at the first document whose id
                    // matches the real id, and ignores updates that contain no match.
                    for (LPDocumentModel document : model.docList) {
                        if (TextUtils.equals(document.id, getRealDocId())) {
                            // Image files have no pages. A preview window keeps its footer and
                            // shows only the preview label; a normal window hides the whole
                            // footer.
                            if (FileUtils.isImageFile(document.ext)) {
                                if (rlFooterContainer != null) {
                                    if (isPreviewPPT()) {
                                        pptPage.setVisibility(View.INVISIBLE);
                                        ivPrevPage.setVisibility(View.INVISIBLE);
                                        ivNextPage.setVisibility(View.INVISIBLE);
                                        mWindowPptRemarks.setVisibility(View.INVISIBLE);
                                        tvPreview.setVisibility(View.VISIBLE);
                                        mPlayMode.setVisibility(View.INVISIBLE);
                                    } else {
                                        rlFooterContainer.setVisibility(View.INVISIBLE);
                                    }
                                }

                            }
                            this.docName = document.name;
                            // Preview windows get a localized title prefix in front of the
                            // document name.
                            if (isPreviewPPT()) {
                                this.docName = context.getString(R.string.bjy_group_doc_preview_title_prefix)
                                        + document.name;
                            }
                            tvTitle.setText(this.docName);
                            //ppttablayer同步刷新
                            PPTTabLayer tabLayer = iRouter.getValueByKey(EventKey.PPTTabLayer, PPTTabLayer.class);
                            // Admin windows ask the tab layer to redraw so its tab labels pick up
                            // the new name.
                            if (tabLayer != null && isAdmin()) {
                                tabLayer.refreshTabs();
                            }
                            break;
                        }
                    }
                });
    }

    /**
     * Moves this window's maximize or full-screen state onto mBeforeCacheWindow. Calling it with
     * the same window does nothing.
     */
    public void switchTab(PPTWindow mBeforeCacheWindow) {
        if (mBeforeCacheWindow == this) return;
        // Clears the receive-order flag before the calls below.
        isReceiveOrder = false;
        //之前是最大化上课屏
        if (isMaxInSync) {
            // Sends a "normal" update with next action "max", then resets the other window locally
            // with no signal of its own.
            sendCompatSignal(false, true);
            mBeforeCacheWindow.maxInSync(false);
            isCacheStateMax = true;
        }
        //之前是最大化全屏
        if (isMaxInFull) {
            // Sends a "normal" update with next action "full", resets the other window without a
            // signal, then sends a plain "normal" update with no next action.
            sendCompatSignal(true, true);
            mBeforeCacheWindow.maxInFull(false);

            sendCompatSignal(false, false);
            isCacheStateFull = true;
        }
    }

    private void sendCompatSignal(boolean isCurrentMaxFull, boolean isFullOrMax) {
        // Only admins send updates, and never for a preview window.
        if (isAdmin() && !getId().contains("_preview")) {
            String docId = getId();
            List<LPDocViewElementModel> lpDocViewElementModelList = iRouter.getListByKey(EventKey.AllDocViewList, LPDocViewElementModel.class);
            LPDocViewUpdateModel req = new LPDocViewUpdateModel();
            req.docId = docId;
            req.action = "normal";
            if (isFullOrMax) {
                req.nextAction = isCurrentMaxFull ? "full" : "max";
            }
            // An empty or missing view list means nothing is sent, even though the request is
            // already built.
            if (lpDocViewElementModelList == null || lpDocViewElementModelList.isEmpty()) {
                return;
            }
            // The matching entry in the shared list has max and full set to 0 in place. The whole
            // list is then sent with the request, and only when this document is in it.
            for (LPDocViewElementModel docViewElementModel : lpDocViewElementModelList) {
                if (docViewElementModel.docId.equals(req.docId)) {
                    docViewElementModel.max = 0;
                    docViewElementModel.full = 0;
                    req.all = lpDocViewElementModelList;
                    iRouter.getLiveRoom().getDocListVM().requestDocViewUpdate(req);
                    break;
                }
            }
        }
    }

    @Override
    public void bringToForeground() {
        super.bringToForeground();
        // Stops quietly if the window is not attached yet or iRouter is not set.
        ViewGroup parentView = getParentViewGroup();
        if (parentView == null) {
            return;
        }
        if (iRouter == null) {
            return;
        }
        PPTTabLayer tabLayer = iRouter.getValueByKey(EventKey.PPTTabLayer, PPTTabLayer.class);
        // The tab layer is raised again only if it shares this window's parent, so tabs stay above
        // the raised window.
        if (tabLayer != null && parentView.indexOfChild(tabLayer) != -1) {
            tabLayer.bringToFront();
        }
        iRouter.getSubjectByKey(EventKey.PPTWindowBringToFrontLocal).onNext(getId());
    }

    /**
     * Wrapper for remote or local orders: it records whether to signal, runs the override, hides
     * the shadow, and keeps the full-screen button hidden for non-admins.
     */
    public void maxInFull(boolean isSendSignal) {
        setReceiveOrder(isSendSignal);
        maxInFull();
        if (boundView != null && boundView.getShadowView() != null) {
            boundView.getShadowView().setVisibility(View.GONE);
        }
        if (!isAdmin()) {
            ivMaxFull.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the cache flags and calls the base maximize directly, which skips the override's
     * registry and cached path. MaxScreenPPTWindow is cleared but FullScreenPPTWindow is not set.
     */
    public void maxInFullCache(boolean isSendSignal) {
        setReceiveOrder(isSendSignal);

        iRouter.setObjectByKey(EventKey.MaxScreenPPTWindow, null);
        isCacheStateFull = true;
        isCacheStateMax = false;
        super.maxInFull();
        setCanScale(false);
        if (boundView != null && boundView.getShadowView() != null) {
            boundView.getShadowView().setVisibility(View.GONE);
        }
        if (!isAdmin()) {
            ivMaxFull.setVisibility(View.GONE);
        }
    }

    @Override
    public void maxInFull() {
        // This window becomes the registered full-screen window, and the maximized registration is
        // cleared because only one mode applies.
        iRouter.setObjectByKey(EventKey.FullScreenPPTWindow, this);
        iRouter.setObjectByKey(EventKey.MaxScreenPPTWindow, null);

        // A cached window already has its full-screen layout, so it is only brought forward and
        // announced.
        if (isCacheStateFull) {
            //显示被缓存的窗口
            dragScaleRelativeLayout.bringToFront();
            iRouter.getSubjectByKey(EventKey.SetFullScreenWindowOn).onNext(this);

        } else {
            // First entry runs the base layout and locks scaling; the flags then send later calls
            // down the cached path.
            super.maxInFull();
            setCanScale(false);
            isCacheStateFull = true;
            isCacheStateMax = false;
        }
    }

    public void maxInSync(boolean isSend) {
        setReceiveOrder(isSend);
        maxInSync();
        if (boundView != null && boundView.getShadowView() != null) {
            boundView.getShadowView().setVisibility(View.GONE);
        }
        if (!isAdmin()) {
            ivMaxSync.setVisibility(View.GONE);
        }
    }

    /**
     * Sets isCacheStateMax before calling the base so later maxInSync calls take the cached path.
     * No router key is registered here.
     */
    public void maxInSyncCache(boolean isSend) {
        isCacheStateMax = true;
        setReceiveOrder(isSend);
        super.maxInSync();
        setCanScale(false);
        if (boundView != null && boundView.getShadowView() != null) {
            boundView.getShadowView().setVisibility(View.GONE);
        }
        if (!isAdmin()) {
            ivMaxSync.setVisibility(View.GONE);
        }
    }

    @Override
    public void maxInSync() {
        // Does nothing while another window holds full screen, so a maximized window never covers
        // it.
        if (checkNotTopPPTWindow(EventKey.FullScreenPPTWindow)) {
            return;
        }

        iRouter.setObjectByKey(EventKey.MaxScreenPPTWindow, this);

        // Same cached path as maxInFull: a window maximized before is only brought forward and
        // announced.
        if (isCacheStateMax) {
            //显示被缓存的窗口
            dragScaleRelativeLayout.bringToFront();
            iRouter.getSubjectByKey(EventKey.SetMaximumWindowOn).onNext(this);
        } else {
            super.maxInSync();

            setCanScale(false);
            isCacheStateMax = true;
        }
    }

    public void resetInFull(boolean isSend) {
        setReceiveOrder(isSend);
        resetInFull();
        if (boundView != null && boundView.getShadowView() != null) {
            boundView.getShadowView().setVisibility(View.VISIBLE);
        }
        if (!isAdmin()) {
            ivMaxFull.setVisibility(View.GONE);
            ivMaxSync.setVisibility(View.GONE);
        }
    }

    @Override
    public void resetInFull() {

        // The isMaxInFull field is the base's own state. If this window is full screen but another
        // is registered on top, the cached state is kept and nothing is reset.
        if (isMaxInFull && checkNotTopPPTWindow(EventKey.FullScreenPPTWindow)) {
            isCacheStateFull = true;
            return;
        }
        isCacheStateFull = false;
        // The full-screen key is cleared only when this window owns it, so another window's
        // registration survives.
        if (checkTopPPTWindow(EventKey.FullScreenPPTWindow)) {
            iRouter.setObjectByKey(EventKey.FullScreenPPTWindow, null);
        }
        super.resetInFull();
        setCanScale(true);
    }

    public void resetInSync(boolean isSend) {
        setReceiveOrder(isSend);
        resetInSync();
        if (boundView != null && boundView.getShadowView() != null) {
            boundView.getShadowView().setVisibility(View.VISIBLE);
        }
        if (!isAdmin()) {
            ivMaxSync.setVisibility(View.GONE);
            ivMaxFull.setVisibility(View.GONE);
        }
    }

    @Override
    public void resetInSync() {

        // Same guard as resetInFull, but once past it the maximized key is always cleared.
        if (isMaxInSync && checkNotTopPPTWindow(EventKey.MaxScreenPPTWindow)) {
            isCacheStateMax = true;
            return;
        }
        isCacheStateMax = false;
        iRouter.setObjectByKey(EventKey.MaxScreenPPTWindow, null);
        super.resetInSync();
        setCanScale(true);
    }

    private boolean checkNotTopPPTWindow(EventKey eventKey) {
        PPTWindow topWindow = iRouter.getValueByKey(eventKey, PPTWindow.class);
        // A missing registration counts as this window being on top, so the result is false.
        return topWindow != null && topWindow != this;
    }

    private boolean checkTopPPTWindow(EventKey eventKey) {
        PPTWindow topWindow = iRouter.getValueByKey(eventKey, PPTWindow.class);
        return topWindow == this;
    }

    public void setPPTAuthView(boolean hasAuth) {
        // Preview windows always act as if they have auth.
        boolean bHasAuth = hasAuth || docId.contains("_preview");
        if (bHasAuth && !shouldHidePageView) {
            ivPrevPage.setVisibility(View.VISIBLE);
            ivNextPage.setVisibility(View.VISIBLE);
        } else {
            ivPrevPage.setVisibility(View.GONE);
            ivNextPage.setVisibility(View.GONE);
        }
        // For non-admins on an H5 document, page buttons are hidden whenever the partner config
        // turns off H5 page-down, whatever the auth.
        if (!isAdmin() && !iRouter.getLiveRoom().getPartnerConfig().enableH5PPTPageDown && pptView.isH5PPT(getRealDocId())) {
            ivPrevPage.setVisibility(View.GONE);
            ivNextPage.setVisibility(View.GONE);
        }
        pptView.setAnimPPTAuth(bHasAuth);
    }

    public boolean isCacheStateFull() {
        return isCacheStateFull;
    }

    public boolean isCacheStateMax() {
        return isCacheStateMax;
    }

    @Override
    public boolean isMaxInFull() {
        // True only if the base is full screen and this window is the registered full-screen
        // window; the resetInFull guard uses the raw field for that reason.
        return super.isMaxInFull() && checkTopPPTWindow(EventKey.FullScreenPPTWindow);
    }

    @Override
    public boolean isMaxInSync() {
        return super.isMaxInSync() && checkTopPPTWindow(EventKey.MaxScreenPPTWindow);
    }

    public PPTView getPPTView() {
        return pptView;
    }

    /**
     * Returns 0 for ids that are not numeric; a preview key like "123_preview" gives 123.
     */
    public long getRealDocIdWithNum() {
        long realDocId = 0;
        try {
            realDocId = Long.parseLong(getRealDocId());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return realDocId;
    }

    public String getRealDocId() {
        // Removes every "_preview", so "123_preview" becomes "123".
        return docId.replace("_preview", "");
    }

    public boolean isPreviewPPT() {
        return docId.contains("_preview");
    }

    public String getDocName() {
        return docName;
    }

    @Override
    public void onShapeCustomStrokeWidthChange(float strokeWidth) {
        pptView.setCustomShapeStrokeWidth(strokeWidth);
    }

    @Override
    public void onShapeDoodleStrokeWidthChange(float strokeWidth) {
        pptView.setShapeStrokeWidth(strokeWidth);
    }


    @Override
    public void onShapeColorChange(int shapeColor) {
        pptView.setPaintColor(shapeColor);
    }

    @Override
    public void onShapeTypeChange(LPConstants.ShapeType shapeType) {
        pptView.setShapeType(shapeType);
    }

    @Override
    public void onShapeEditModeChange(LPConstants.PPTEditMode PPtEditMode) {
        // The window can be dragged or scaled only in Normal mode. In PPTTouchMode the layout is
        // marked to not consume touches, and the view gets the mode last.
        dragScaleRelativeLayout.setCanScaleOrDrag(PPtEditMode == LPConstants.PPTEditMode.Normal);
        dragScaleRelativeLayout.setForceNotConsume(PPtEditMode == LPConstants.PPTEditMode.PPTTouchMode);
        pptView.setPPTEditMode(PPtEditMode);
    }

    @Override
    public void onShapeTextSizeChange(int textSize) {
        pptView.setPaintTextSize(textSize);
    }

    @Override
    public void onSendDrawTextConfirmed(String text, String from) {
        pptView.sendDrawTextConfirmed(text, from);
    }

    @Override
    public String getId() {
        // Returns the raw key, suffix included, which serves as the window id in router events and
        // the doc-view list.
        return docId;
    }

    private Disposable disposableOfDocAllRes;

    @Override
    public void onDestroy() {
        // Unregisters from ShapePaint and disposes the document-list subscription before base
        // teardown, so no callbacks reach a destroyed view.
        if (shapePaint != null) {
            shapePaint.unregisterShapePaintListener(this);
        }
        RxUtils.dispose(disposableOfDocAllRes);
        super.onDestroy();
    }
}
