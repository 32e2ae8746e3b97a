/*
 * Runs PermissionDialogModule under Robolectric against a real test Activity and calls show with a
 * permission array, the dialog text and a promise. The promise's resolve callback stores its
 * arguments in resolved, and its reject callback fails the test. Each case then checks resolved[0]
 * together with the latest shown dialog.
 */
package com.quavetor.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.quavetor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** This module's example: the test does React Native's part and calls show as JavaScript would. */
@RunWith(RobolectricTestRunner.class)
public class PermissionDialogModuleTest {

    private Activity activity;
    private PermissionDialogModule module;
    /**
     * Holds the promise's resolve arguments. It stays null until resolve is called, which tells an
     * open dialog apart from an answer.
     */
    private Object[] resolved;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Overridden so that getCurrentActivity returns the test Activity, since nothing else here
        // sets one on the context.
        ReactApplicationContext context = new ReactApplicationContext(activity.getApplicationContext()) {
            @Override
            public Activity getCurrentActivity() {
                return activity;
            }
        };
        module = new PermissionDialogModule(context);
    }

    private void show(String content, String... permissions) {
        // The cast makes the String array itself the varargs array, so each permission becomes one
        // element of the JavaOnlyArray.
        module.show(JavaOnlyArray.of((Object[]) permissions), content,
                new PromiseImpl(args -> resolved = args, args -> { throw new AssertionError("rejected"); }));
    }

    @Test
    public void grantedPermissionsResolveTrueWithoutDialog() {
        // CAMERA is already granted, so show must resolve true at once and open no dialog.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        show("camera", Manifest.permission.CAMERA);
        assertEquals(true, resolved[0]);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void missingPermissionShowsTextAndAgreeResolvesTrue() {
        show("We need the camera for class", Manifest.permission.CAMERA);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The promise stays unresolved while the dialog waits for a button.
        assertNull(resolved);
        assertEquals("We need the camera for class",
                ((TextView) dialog.findViewById(R.id.permission_content)).getText().toString());
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertEquals(true, resolved[0]);
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void cancelResolvesFalse() {
        // Only CAMERA is granted and RECORD_AUDIO is still missing, so the dialog opens even
        // though one permission is held, and cancel must resolve false.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        show("mic", Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertEquals(false, resolved[0]);
        assertTrue(!dialog.isShowing());
    }
}
