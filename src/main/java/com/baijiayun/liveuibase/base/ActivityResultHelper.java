package com.baijiayun.liveuibase.base;

import android.content.Intent;

/** A helper (screen share, picture in picture) that gets the live room's activity results first. */
public interface ActivityResultHelper {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
