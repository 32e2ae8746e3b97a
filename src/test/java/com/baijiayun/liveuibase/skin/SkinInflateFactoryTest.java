/*
 * Checks that SkinInflateFactory, installed as Factory2 on a cloned inflater, swaps a theme colour
 * attribute for the value in its override map. The swap should apply only in layouts that refer to
 * that attribute. updateTheme is called before inflating, so both layouts see the override.
 */
package com.baijiayun.liveuibase.skin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;

import com.baijiayun.groupclassui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SkinInflateFactoryTest {

    @Test
    public void viewsReferringToAnOverriddenThemeColourTakeTheRoomColour() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SkinInflateFactory factory = new SkinInflateFactory();
        // A LayoutInflater accepts only one factory and setFactory2 throws if one is already set,
        // so a clone of the activity's inflater is used.
        LayoutInflater inflater = LayoutInflater.from(activity).cloneInContext(activity);
        inflater.setFactory2(factory);
        factory.updateTheme(Map.of(R.attr.base_theme_window_bg_color, 0xFF112233));

        View statusBar = inflater.inflate(R.layout.bjy_group_window_status_bar, null);
        assertEquals(0xFF112233, ((ColorDrawable) statusBar.getBackground()).getColor());
        View loading = inflater.inflate(R.layout.bjy_base_fragment_loading, null);
        // Passes if the loading layout's background is not a ColorDrawable, or has a colour other
        // than the override.
        assertFalse(loading.getBackground() instanceof ColorDrawable && ((ColorDrawable) loading.getBackground()).getColor() == 0xFF112233);
    }
}
