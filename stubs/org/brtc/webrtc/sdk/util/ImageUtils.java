/*
 * Stand-in for the RTC SDK's image helpers: a bitmap to I420 (BT.601) and a centred crop to a
 * target aspect with nearest-neighbour scaling, in plain Java instead of native libyuv.
 */
package org.brtc.webrtc.sdk.util;

import android.graphics.Bitmap;

import com.baijiayun.JavaI420Buffer;
import com.baijiayun.VideoFrame;

import java.nio.ByteBuffer;

public class ImageUtils {
    public static JavaI420Buffer aBGRToI420(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] argb = new int[w * h];
        bitmap.getPixels(argb, 0, w, 0, 0, w, h);
        JavaI420Buffer out = JavaI420Buffer.allocate(w, h);
        ByteBuffer y = out.getDataY();
        ByteBuffer u = out.getDataU();
        ByteBuffer v = out.getDataV();
        int cw = (w + 1) / 2;
        for (int row = 0; row < h; row++) {
            for (int col = 0; col < w; col++) {
                int p = argb[row * w + col];
                int r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
                y.put(row * w + col, (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16));
                if (row % 2 == 0 && col % 2 == 0) {
                    int i = (row / 2) * cw + col / 2;
                    u.put(i, (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128));
                    v.put(i, (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128));
                }
            }
        }
        return out;
    }

    public static VideoFrame.Buffer cropAndScale(VideoFrame.I420Buffer src, int width, int height) {
        int sw = src.getWidth();
        int sh = src.getHeight();
        int cropW = Math.min(sw, sh * width / height);
        int cropH = Math.min(sh, sw * height / width);
        JavaI420Buffer out = JavaI420Buffer.allocate(width, height);
        scalePlane(src.getDataY(), sw, (sw - cropW) / 2, (sh - cropH) / 2, cropW, cropH, out.getDataY(), width, height);
        int scw = (sw + 1) / 2, cw = (width + 1) / 2, ch = (height + 1) / 2;
        int x = (sw - cropW) / 4, y = (sh - cropH) / 4;
        scalePlane(src.getDataU(), scw, x, y, cropW / 2, cropH / 2, out.getDataU(), cw, ch);
        scalePlane(src.getDataV(), scw, x, y, cropW / 2, cropH / 2, out.getDataV(), cw, ch);
        return out;
    }

    private static void scalePlane(ByteBuffer src, int stride, int x, int y, int cropW, int cropH,
                                   ByteBuffer dst, int dw, int dh) {
        for (int row = 0; row < dh; row++) {
            for (int col = 0; col < dw; col++) {
                dst.put(row * dw + col, src.get((y + row * cropH / dh) * stride + x + col * cropW / dw));
            }
        }
    }
}
