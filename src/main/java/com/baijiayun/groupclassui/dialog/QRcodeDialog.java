/*
 * Shows the link of the "url" argument as a QR code to scan with a phone (the phone then serves
 * as an extra camera of the class), with the link written under it.
 */
package com.baijiayun.groupclassui.dialog;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;

import com.baijiayun.bjyutils.kt.UtilsKt;
import com.baijiayun.groupclassui.R;
import com.baijiayun.livebase.base.BaseDialogFragment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class QRcodeDialog extends BaseDialogFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.bjy_group_dialog_qrcode;
    }

    @Override
    protected void init(Bundle savedInstanceState, Bundle arguments) {
        title(getString(R.string.bjysc_qrcode_title));
        String url = arguments == null ? "" : arguments.getString("url", "");
        $.id(R.id.bjy_group_qrcode_url).text(url);
        try {
            ((ImageView) $.id(R.id.bjy_group_qrcode_image).view()).setImageBitmap(encode(url, UtilsKt.getDp(200)));
        } catch (WriterException | IllegalArgumentException e) {
            showToast(e.getMessage());
        }
    }

    private static Bitmap encode(String text, int size) throws WriterException {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        int[] pixels = new int[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
        }
        return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
    }
}
