/*
 * Shows a question box limited to 300 characters above a grid of attached images, where previously
 * uploaded images and newly picked ones share one adapter. setRemoteImgPaths loads earlier images
 * and drops any local picks. The trailing add cell opens a multi-image picker that is capped by
 * the free slots. setUploaded switches between an editable field and a read-only text view and
 * turns the delete icons off, but it does not notify the adapter, so a refresh must follow it.
 * Tapping an image sends its path on the router's image-preview subject.
 */
package com.baijiayun.groupclassui.window.multiupload;

import android.content.Context;
import android.net.Uri;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baijiahulian.common.cropperv2.BJCommonImageCropHelper;
import com.baijiahulian.common.cropperv2.ThemeConfig;
import com.baijiayun.bjyutils.kt.UtilsKt;
import com.baijiayun.bjyutils.screen.DisplayUtils;
import com.baijiayun.glide.Glide;
import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.window.InteractiveBaseWindow;
import com.baijiayun.livebase.utils.ThemeDataUtil;
import com.baijiayun.liveuibase.chat.LengthFilter;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;
import java.util.List;

public class MultiUploadWindow extends InteractiveBaseWindow implements IMultiUploadListener {
    /**
     * Used both as the filter's maximum length and in the tip text, so the shown limit always
     * matches the enforced one.
     */
    private static final int LENGTH_LIMIT = 300;
    private ImgAdapter imgAdapter;
    /**
     * The adapter reads this on every bind and count: when true the add cell is dropped and the
     * delete icons become invisible.
     */
    private boolean isUploaded = false;
    /**
     * Caps the number of images and sizes the picker request. The grid's column count and
     * decoration read it only once in initView, from the constructor, so a later setImgCountLimit
     * does not change the columns.
     */
    private int imgCountLimit = 5;

    public MultiUploadWindow(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        RecyclerView recyclerView = $.id(R.id.recycler_view).view();
        imgAdapter = new ImgAdapter();
        // Uses one column per allowed image, so with the default of 5 every image fits on a single
        // row.
        recyclerView.setLayoutManager(new GridLayoutManager(context, imgCountLimit));
        recyclerView.setAdapter(imgAdapter);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(imgCountLimit, UtilsKt.getDp(6), false));
        EditText etQuestions = $.id(R.id.et_question).view();
        LengthFilter lengthFilter = new LengthFilter(context, LENGTH_LIMIT);
        lengthFilter.setTip(context.getString(R.string.bjysc_enter_limit_less, LENGTH_LIMIT));
        // This replaces the field's whole filter array, so any filter set in the layout is
        // dropped.
        etQuestions.setFilters(new InputFilter[]{lengthFilter});
    }

    public void showTitle(boolean show) {
        $.id(R.id.title_container).visibility(show ? View.VISIBLE : View.GONE);
    }

    public void showTitleIcon(boolean show) {
        $.id(R.id.tv_title_new).visibility(show ? View.VISIBLE : View.GONE);
    }

    public void setTitle(String ask) {
        $.id(R.id.tv_title).text(ask);
    }

    @Override
    protected View onCreateView(Context context) {
        return View.inflate(context, R.layout.bjysc_window_upload_multi, null);
    }

    @Override
    public String getContent() {
        TextView tv = $.id(R.id.et_question).view();
        return tv.getText().toString();
    }

    /**
     * Both views get the same text, so whichever one setUploaded shows displays the same question.
     */
    @Override
    public void setContent(String s) {
        $.id(R.id.et_question).text(s);
        $.id(R.id.tv_question).text(s);
    }

    @Override
    public List<String> getLocalImgPaths() {
        return imgAdapter.getLocalImgPaths();
    }

    @Override
    public List<String> getRemoteImgPaths() {
        return imgAdapter.getRemoteImgPaths();
    }

    /**
     * Null and empty input are both treated as having no history. The grid is hidden only when
     * there are no local picks either, and the adapter gets its own new empty list. A non-empty
     * list is kept by reference, so later deletes remove entries from the caller's list. In every
     * case setRemoteData also clears the local picks.
     */
    @Override
    public void setRemoteImgPaths(List<String> remoteImgPaths) {
        if (remoteImgPaths == null) {
            if (getLocalImgPaths() == null || getLocalImgPaths().isEmpty()) {
                $.id(R.id.recycler_view).gone();
            }
            imgAdapter.setRemoteData(new ArrayList<>());
            return;
        }
        if (remoteImgPaths.isEmpty()) {
            if (getLocalImgPaths() == null || getLocalImgPaths().isEmpty()) {
                $.id(R.id.recycler_view).gone();
            }
            imgAdapter.setRemoteData(new ArrayList<>());
            return;
        }
        imgAdapter.setRemoteData(remoteImgPaths);
    }

    /**
     * Undoes the gone() that setRemoteImgPaths may have applied, then rebinds, which picks up
     * changes to isUploaded or the limit.
     */
    @Override
    public void refresh() {
        $.id(R.id.recycler_view).visible();
        imgAdapter.notifyDataSetChanged();
    }

    @Override
    public void setUploaded(boolean uploaded) {
        setUploaded(uploaded, false);
    }

    /**
     * Sets up three layouts. Uploaded with forceEdit keeps the input visible but disabled.
     * Uploaded without it swaps the input for the read-only text and anchors the grid under that
     * text. Not uploaded enables the input and pins the grid to the parent's bottom. Each branch
     * casts the grid's params to the ConstraintLayout type, so the grid must sit directly in a
     * ConstraintLayout.
     */
    @Override
    public void setUploaded(boolean uploaded, boolean forceEdit) {
        this.isUploaded = uploaded;
        if (uploaded) {
            if (forceEdit) {
                $.id(R.id.et_question).visible().enable(false);
                $.id(R.id.tv_question).gone();
                ViewGroup.LayoutParams originLP = $.id(R.id.recycler_view).view().getLayoutParams();
                ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) originLP;
                lp.topToBottom = ConstraintLayout.LayoutParams.UNSET;
                lp.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            } else {
                $.id(R.id.et_question).gone();
                $.id(R.id.tv_question).visible();
                ViewGroup.LayoutParams originLP = $.id(R.id.recycler_view).view().getLayoutParams();
                ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) originLP;
                lp.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
                lp.topToBottom = R.id.tv_question;
            }
        } else {
            $.id(R.id.et_question).visible().enable(true);
            $.id(R.id.tv_question).gone();
            ViewGroup.LayoutParams originLP = $.id(R.id.recycler_view).view().getLayoutParams();
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) originLP;
            lp.topToBottom = ConstraintLayout.LayoutParams.UNSET;
            lp.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        }
    }

    /**
     * Changes only the item count and the picker cap on the next bind, not the grid's span.
     */
    @Override
    public void setImgCountLimit(int imgCountLimit) {
        this.imgCountLimit = imgCountLimit;
    }

    static class AddViewHolder extends RecyclerView.ViewHolder {
        ImageView ivAdd;

        public AddViewHolder(@NonNull View itemView) {
            super(itemView);
            this.ivAdd = itemView.findViewById(R.id.iv_add);
        }
    }

    static class ImgViewHolder extends RecyclerView.ViewHolder {
        ImageView ivDelete;
        ImageView ivSrc;

        public ImgViewHolder(@NonNull View itemView) {
            super(itemView);
            this.ivDelete = itemView.findViewById(R.id.iv_delete);
            this.ivSrc = itemView.findViewById(R.id.iv);
        }
    }

    /**
     * imgPaths is the display order: remote paths first, then local picks appended. Any position
     * past its size is the add cell.
     */
    class ImgAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int VIEW_TYPE_IMG = 1;

        private static final int VIEW_TYPE_ADD = 2;
        //图片本地地址，包括历史数据
        final List<String> imgPaths = new ArrayList<>();
        //本地新选中的图片
        final List<String> localImgPaths = new ArrayList<>();
        //历史数据
        private List<String> remoteImgPaths = new ArrayList<>();

        /**
         * Resets the adapter to history only. Local picks are discarded even when the same paths
         * appear in data.
         */
        public void setRemoteData(List<String> data) {
            imgPaths.clear();
            localImgPaths.clear();
            remoteImgPaths = data;
            imgPaths.addAll(data);
            notifyDataSetChanged();
        }

        public List<String> getLocalImgPaths() {
            return localImgPaths;
        }

        public List<String> getRemoteImgPaths() {
            return remoteImgPaths;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == VIEW_TYPE_IMG) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bjysc_item_img_upload, parent, false);
                DisplayUtils.setRoundCorner(view, context.getResources().getDimensionPixelSize(R.dimen.bjy_base_common_bg_radius));
                return new ImgViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bjysc_item_img_add, parent, false);
                DisplayUtils.setRoundCorner(view, context.getResources().getDimensionPixelSize(R.dimen.bjy_base_common_bg_radius));
                return new AddViewHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ImgViewHolder) {
                ImgViewHolder h = (ImgViewHolder) holder;
                // The path is captured for the click handlers below, so they act on the path, not
                // on the position the cell held when it was bound.
                String imgPath = imgPaths.get(position);
                Glide.with(context).load(imgPath).into(h.ivSrc);
                // INVISIBLE, not GONE, keeps the cell's layout the same in both states.
                h.ivDelete.setVisibility(isUploaded ? View.INVISIBLE : View.VISIBLE);
                // Removal is by value from all three lists. With a duplicate path, only its first
                // occurrence in each list goes.
                h.ivDelete.setOnClickListener(v -> {
                    VdsAgent.lambdaOnClick(v);
                    imgPaths.remove(imgPath);
                    localImgPaths.remove(imgPath);
                    remoteImgPaths.remove(imgPath);
                    notifyDataSetChanged();
                });
                h.ivSrc.setOnClickListener(v -> {
                    VdsAgent.lambdaOnClick(v);
                    iRouter.getSubjectByKey(EventKey.DisplayImgPreview).onNext(imgPath);
                });
            } else {
                AddViewHolder h = (AddViewHolder) holder;
                h.ivAdd.setOnClickListener(v -> {
                    VdsAgent.lambdaOnClick(v);
                    ThemeConfig.Builder builder = new ThemeConfig.Builder();
                    ThemeConfig mThemeConfig = builder
                            .setScreenOrientation(0)
                            .setMainElementsColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_live_product_color))
                            .build();
                    // Asks only for the free slots, for example limit 5 with 2 images shown lets
                    // the user pick 3.
                    BJCommonImageCropHelper.openImageMulti(context, imgCountLimit - imgPaths.size(), mThemeConfig, new BJCommonImageCropHelper.OnResultCallbackListMultiV2() {

                        @Override
                        public void onResult(ArrayList<Uri> result) {
                            ArrayList<String> paths = new ArrayList<>();
                            for (Uri uri : result) {
                                // Only the path part of each Uri is kept and then loaded by Glide
                                // as a path string.
                                paths.add(uri.getPath());
                            }
                            imgPaths.addAll(paths);
                            localImgPaths.addAll(paths);
                            notifyDataSetChanged();
                        }

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }
                    });
                });
            }
        }

        /**
         * Uploaded: only the images. Editing: an empty list gives 1, just the add cell. 3 images
         * with limit 5 give 4, the images plus the add cell. 5 images give 5 with no add cell. 7
         * remote images with limit 5 also give 5, so the last two are not shown.
         */
        @Override
        public int getItemCount() {
            if (isUploaded) {
                return imgPaths.size();
            } else {
                if (imgPaths.isEmpty()) {
                    return 1;
                } else {
                    return imgPaths.size() < imgCountLimit ? imgPaths.size() + 1 : imgCountLimit;
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Only the slot after the last image can be the add cell, since getItemCount adds at
            // most one extra.
            if (position < imgPaths.size()) {
                return VIEW_TYPE_IMG;
            } else {
                return VIEW_TYPE_ADD;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
