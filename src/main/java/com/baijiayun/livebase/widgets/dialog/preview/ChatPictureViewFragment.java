/*
 * Shows the urls given to newInstance in a ViewPager, one ImageView page per url loaded by Glide,
 * and keeps an "n/total" counter in step with the selected page. The list, start position and
 * admin flag travel in the fragment arguments, and init reads them back from there. The host sets
 * a SimpleChatPicCallback. The save and courseware buttons pass it the url of the page on screen,
 * which currentUrl takes from the pager's current item. Tapping a picture closes the viewer.
 */
package com.baijiayun.livebase.widgets.dialog.preview;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.baijiayun.glide.Glide;
import com.baijiayun.livebase.R;
import com.baijiayun.livebase.base.BaseDialogFragment;

import java.util.ArrayList;

/**
 * Shows the chat's pictures full screen, one page each, starting at the tapped one; the current
 * picture can be saved, and an admin can also turn it into courseware.
 */
public class ChatPictureViewFragment extends BaseDialogFragment {
    private static final String KEY_URLS = "urls", KEY_POSITION = "position", KEY_ADMIN = "admin";
    /**
     * Null until setCallback is called; the buttons then do nothing.
     */
    private SimpleChatPicCallback callback;
    private ViewPager pager;
    private ArrayList<String> urls;

    /** What the viewer asks its host to do with the current picture. */
    public static class SimpleChatPicCallback {
        /**
         * The methods are empty so a host overrides only the actions it handles.
         */
        public void save(ChatImgSaveModel chatImgSaveModel) {
        }

        public void toCourseware(String imgUrl) {
        }
    }

    public static ChatPictureViewFragment newInstance(ArrayList<String> urls, int position, boolean isAdmin) {
        ChatPictureViewFragment fragment = new ChatPictureViewFragment();
        Bundle args = new Bundle();
        // These values go in the arguments, which the framework keeps with the fragment, and init
        // reads them from there.
        args.putStringArrayList(KEY_URLS, urls);
        args.putInt(KEY_POSITION, position);
        args.putBoolean(KEY_ADMIN, isAdmin);
        fragment.setArguments(args);
        return fragment;
    }

    public void setCallback(SimpleChatPicCallback callback) {
        this.callback = callback;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.gcdialogs_fragment_picture_view;
    }

    @Override
    protected void setWindowParams(WindowManager.LayoutParams windowParams) {
        // The base class's size is not applied; the viewer always fills the window.
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected void init(Bundle savedInstanceState, Bundle arguments) {
        hideTitleBar();
        urls = arguments.getStringArrayList(KEY_URLS);
        TextView index = contentView.findViewById(R.id.gcdialogs_picture_index);
        pager = contentView.findViewById(R.id.gcdialogs_picture_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // Each page's object is its ImageView itself.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView image = new ImageView(container.getContext());
                // Tapping any picture closes the viewer.
                image.setOnClickListener(v -> dismissAllowingStateLoss());
                Glide.with(container.getContext()).load(urls.get(position)).into(image);
                // A page must add its own view to the container before returning it.
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The counter is one-based: position 0 of 5 pictures reads "1/5".
                index.setText((position + 1) + "/" + urls.size());
            }
        });
        int position = arguments.getInt(KEY_POSITION);
        // Set directly, because selecting the page that is already current (such as 0) fires no
        // onPageSelected.
        index.setText((position + 1) + "/" + urls.size());
        // The pager jumps to the tapped picture without a scroll animation.
        pager.setCurrentItem(position, false);
        contentView.findViewById(R.id.gcdialogs_picture_save).setOnClickListener(v -> {
            if (callback != null) callback.save(new ChatImgSaveModel(currentUrl()));
        });
        View courseware = contentView.findViewById(R.id.gcdialogs_picture_courseware);
        // Only an admin sees the courseware button.
        courseware.setVisibility(arguments.getBoolean(KEY_ADMIN) ? View.VISIBLE : View.GONE);
        courseware.setOnClickListener(v -> {
            if (callback != null) callback.toCourseware(currentUrl());
        });
    }

    private String currentUrl() {
        // The pager has one page per url in order, so its current item indexes urls directly.
        return urls.get(pager.getCurrentItem());
    }
}
