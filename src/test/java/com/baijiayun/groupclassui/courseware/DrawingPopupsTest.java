package com.baijiayun.groupclassui.courseware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.window.toolbar.BitmapSettingWindow;
import com.baijiayun.groupclassui.window.toolbar.TextEditWindow;
import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livecore.server.RoomConfig;
import com.baijiayun.livecore.server.RoomServer;
import com.baijiayun.liveuibase.widgets.toolbar.BaseGraphMenuWindow;
import com.baijiayun.liveuibase.widgets.toolbar.ColorSelectData;
import com.baijiayun.liveuibase.widgets.toolbar.TextEditFrameLayout;
import com.baijiayun.liveuibase.widgets.toolbar.WidthSelectData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Job 5 of issue 9: the graph menu, the text entry and the bitmap settings. */
@RunWith(RobolectricTestRunner.class)
public class DrawingPopupsTest {

    @After
    public void leave() {
        RoomServer.reset();
    }

    @Test
    public void drawingPopupsReportShapesTextAndBitmapActions() {
        RoomConfig config = new RoomConfig();
        config.joinCodes.add(new RoomConfig.JoinCode("tea", LPConstants.LPUserType.Teacher));
        RoomServer.load(config);
        CoursewareHostActivity host = Robolectric.buildActivity(CoursewareHostActivity.class).setup().get();
        host.enterRoom("tea", "Tina");
        shadowOf(Looper.getMainLooper()).idle();

        // Graph menu: shape, width and colour items report what they stand for.
        List<Object> picked = new ArrayList<>();
        BaseGraphMenuWindow menu = new BaseGraphMenuWindow(host) {
            @Override
            protected void initDefaultDrawable(OnShapeChangeModel defaultModel) {
                picked.add(defaultModel.getShapeType());
            }

            @Override
            protected void onChangeShape(OnShapeChangeModel model) {
                picked.add(model.getShapeType());
            }

            @Override
            protected void onChangeWidth(WidthSelectData data) {
                picked.add(data.width);
            }

            @Override
            protected void onChangeColor(ColorSelectData data) {
                picked.add(data.color);
            }
        };
        menu.show(host.container);
        List<View> items = new ArrayList<>();
        collectClickable(menu.getContentView(), items);
        items.get(4).performClick();   // oval
        items.get(11).performClick();  // the middle width
        items.get(13).performClick();  // the first colour
        assertEquals(LPConstants.ShapeType.StraightLine, picked.get(0));
        assertEquals(LPConstants.ShapeType.Oval, picked.get(1));
        assertEquals(4f, picked.get(2));
        assertEquals(Integer.class, picked.get(3).getClass());

        // Text entry in the group class: each change streams, the send button ends it.
        List<Map<?, ?>> sent = new ArrayList<>();
        host.router.getSubjectByKey(EventKey.DrawTextSend).ofType(Map.class).subscribe(sent::add);
        TextEditWindow textEdit = new TextEditWindow(host);
        host.container.addView(textEdit.getView());
        EditText editText = textEdit.getView().findViewById(R.id.window_message_send_et);
        editText.setText("Hi");
        textEdit.getView().findViewById(R.id.window_message_send_btn).performClick();
        assertEquals("Hi", sent.get(0).get("afterText"));
        assertNull(sent.get(0).get("end"));
        assertEquals("Hi", sent.get(1).get("afterText"));
        assertEquals("true", sent.get(1).get("end"));
        assertEquals("", editText.getText().toString());

        // The shared text entry reports to its listener the same way.
        List<HashMap<String, String>> typed = new ArrayList<>();
        TextEditFrameLayout frame = new TextEditFrameLayout(host, typed::add);
        host.container.addView(frame.getView());
        EditText frameText = frame.getView().findViewById(com.baijiayun.liveuibase.R.id.base_message_send_et);
        frameText.setText("abc");
        frame.getView().findViewById(com.baijiayun.liveuibase.R.id.base_message_send_btn).performClick();
        assertEquals("abc", typed.get(0).get("afterText"));
        assertEquals("true", typed.get(typed.size() - 1).get("end"));

        // Bitmap settings: layer order, erase and scale go out as router events.
        List<Object> bitmapEvents = new ArrayList<>();
        host.router.getSubjectByKey(EventKey.BitmapShapeLayerSwitch).subscribe(bitmapEvents::add);
        host.router.getSubjectByKey(EventKey.BitmapShapeErase).subscribe(bitmapEvents::add);
        host.router.getSubjectByKey(EventKey.BitmapShapeScale).subscribe(bitmapEvents::add);
        BitmapSettingWindow bitmapSetting = new BitmapSettingWindow(host);
        View view = bitmapSetting.getView();
        view.findViewById(R.id.activity_bitmap_setting_to_top).performClick();
        view.findViewById(R.id.activity_bitmap_setting_down_layer).performClick();
        view.findViewById(R.id.activity_bitmap_setting_clear).performClick();
        SeekBar bar = view.findViewById(R.id.activity_bitmap_setting_bar);
        bar.setProgress(70);  // not dragged: nothing sent
        shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
        bar.setProgress(80);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(List.of(2, 1, true, 80), bitmapEvents);
    }

    private static void collectClickable(View view, List<View> out) {
        if (view.hasOnClickListeners()) out.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectClickable(group.getChildAt(i), out);
        }
    }
}
