/*
 * Builds the player view from XML attributes for a texture_view render and a 4:3 aspect ratio.
 * Nothing is added to the view until setVideoPlayer, which then adds a TextureView as its first
 * child. Measuring at exactly 800×800 gives the render 800×600 by the 4:3 ratio. Firing the
 * surface-available callback hands a Surface to the player and a width to a listener registered
 * before the render existed. A watermark with pos "2" is added as the second child, and pos "0"
 * removes it again.
 */
package com.baijiayun.videoplayer.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.baijiayun.videoplayer.WatermarkView;
import com.baijiayun.videoplayer.bean.VideoItem;
import com.baijiayun.videoplayer.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** XML render type and ratio take effect on setVideoPlayer, the watermark, the surface bound to the player. */
@RunWith(RobolectricTestRunner.class)
public class BJYPlayerViewTest {

    @Test
    public void attributesApplyOnSetVideoPlayerAndSurfaceReachesPlayer() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BJYPlayerView view = new BJYPlayerView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.bjy_render_type, "texture_view")
                .addAttribute(R.attr.bjy_aspect_ratio, "ratio_4_3").build());
        // The attributes alone add no child; the render is only created by setVideoPlayer.
        assertEquals(0, view.getChildCount());

        Surface[] bound = new Surface[1];
        int[] size = new int[1];
        view.setOnVideoSizeListener((width, height) -> size[0] = width);
        // The player lambda stores whatever surface the view gives it, so the test can check one
        // was bound.
        view.setVideoPlayer(surface -> bound[0] = surface);
        TextureView render = (TextureView) view.getChildAt(0);
        view.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        assertEquals(800, render.getMeasuredWidth());
        // At 800 px wide, a 4:3 ratio gives 800 × 3 / 4 = 600 px high.
        assertEquals(600, render.getMeasuredHeight());

        // The listener is invoked directly, since no real surface becomes available in the test.
        render.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 800, 600);
        assertNotNull(bound[0]);
        assertEquals(800, size[0]); // the size listener set before the render was built still hears

        VideoItem.WaterMark mark = new VideoItem.WaterMark();
        mark.url = "https://example.com/mark.png";
        mark.pos = "2";
        view.showWaterMark(mark);
        assertTrue(view.getChildAt(1) instanceof WatermarkView);
        mark.pos = "0";
        view.showWaterMark(mark);
        // With pos "0" the watermark is removed and only the render is left.
        assertEquals(1, view.getChildCount());
    }
}
