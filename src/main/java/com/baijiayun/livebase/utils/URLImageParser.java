/*
 * Gives a TextView the pictures of the expressions in its text: getDrawable returns at once a
 * drawable of the text size that draws the picture once Glide has loaded it, redrawing the text
 * then; an animated (.gif) picture comes as a GlideGifDrawable that plays until onDestroy.
 * onDestroy cancels this parser's loads.
 */
package com.baijiayun.livebase.utils;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.List;

/**
 * Kept so onDestroy can clear every load this parser has started; the list only grows until
 * onDestroy empties it.
 */
public class URLImageParser {
    private final TextView textView;
    private final int size;
    private final List<CustomTarget<?>> targets = new ArrayList<>();

    public URLImageParser(TextView textView, float size) {
        this.textView = textView;
        // The text size is rounded to whole pixels and kept at least 1, so 0.4 still gives a 1 x 1
        // box. The same value bounds the returned drawable and sets the size Glide loads at.
        this.size = Math.max(1, Math.round(size));
    }

    public Drawable getDrawable(String url) {
        // The branch is chosen by the URL's ending alone, ignoring case. "a/b.GIF" takes it, but a
        // picture with a query after ".gif" loads as a still drawable.
        if (url != null && url.toLowerCase().endsWith(".gif")) {
            GlideGifDrawable drawable = new GlideGifDrawable(textView, size);
            load(Glide.with(textView.getContext()).asGif().load(url), drawable);
            return drawable;
        }
        // The drawable is returned before the picture has loaded, so the text first shows an empty
        // box that onResourceReady fills later.
        UrlDrawable drawable = new UrlDrawable(textView, size);
        load(Glide.with(textView.getContext()).asDrawable().load(url), drawable);
        return drawable;
    }

    private <T extends Drawable> void load(RequestBuilder<T> request, UrlDrawable drawable) {
        CustomTarget<T> target = new CustomTarget<T>(size, size) {
            @Override
            public void onResourceReady(@NonNull T resource, @Nullable Transition<? super T> transition) {
                drawable.setDrawable(resource);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
                // Glide calls this when the load is cleared, as in onDestroy. Dropping the picture
                // here leaves the box blank instead of drawing a resource Glide has taken back.
                drawable.setDrawable(null);
            }
        };
        targets.add(target);
        request.into(target);
    }

    public void onDestroy() {
        for (CustomTarget<?> target : targets) {
            // Clearing through the application context does not depend on whether the text view's
            // activity is still alive.
            Glide.with(textView.getContext().getApplicationContext()).clear(target);
        }
        // Emptied so a second onDestroy clears nothing twice.
        targets.clear();
    }

    /** Draws the loaded picture in a size x size box; empty until then. */
    static class UrlDrawable extends Drawable implements Drawable.Callback {
        private final TextView textView;
        protected Drawable drawable;

        UrlDrawable(TextView textView, int size) {
            this.textView = textView;
            // The bounds are fixed at creation, so the text can measure the box before any picture
            // arrives.
            setBounds(0, 0, size, size);
        }

        void setDrawable(Drawable drawable) {
            this.drawable = drawable;
            if (drawable != null) {
                // The picture is drawn over the whole box whatever its own shape, so a 64 x 32
                // picture is squeezed to size x size.
                drawable.setBounds(getBounds());
                // Frame requests of an animated picture come to this box and reach the text view
                // through invalidateDrawable and scheduleDrawable.
                drawable.setCallback(this);
                if (drawable instanceof Animatable) ((Animatable) drawable).start();
            }
            // The text is redrawn on both paths: a loaded picture appears, and a cleared box goes
            // blank.
            textView.invalidate();
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            if (drawable != null) drawable.draw(canvas);
        }

        @Override
        public void setAlpha(int alpha) {
            if (drawable != null) drawable.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(@Nullable ColorFilter colorFilter) {
            if (drawable != null) drawable.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public void invalidateDrawable(@NonNull Drawable who) {
            // The box is not a view's own drawable, so each frame change must redraw the whole
            // text view.
            textView.invalidate();
        }

        @Override
        public void scheduleDrawable(@NonNull Drawable who, @NonNull Runnable what, long when) {
            // when is an uptimeMillis instant and postDelayed wants a delay: when = now + 40 gives
            // 40 ms.
            textView.postDelayed(what, when - SystemClock.uptimeMillis());
        }

        @Override
        public void unscheduleDrawable(@NonNull Drawable who, @NonNull Runnable what) {
            textView.removeCallbacks(what);
        }
    }

    /** An animated expression; onDestroy stops it. */
    public static class GlideGifDrawable extends UrlDrawable {

        GlideGifDrawable(TextView textView, int size) {
            super(textView, size);
        }

        public void onDestroy() {
            if (drawable instanceof Animatable) ((Animatable) drawable).stop();
            // Detaching the callback stops this picture from posting more frames to the text view.
            if (drawable != null) drawable.setCallback(null);
        }
    }
}
