/*
 * Stand-in for the RTC engine's JavaI420Buffer: I420 planes in Java memory (chroma planes at half
 * width and height, rounded up), with a reference count; the planes are dropped at the last
 * release.
 */
package com.baijiayun;

import java.nio.ByteBuffer;

public class JavaI420Buffer implements VideoFrame.I420Buffer {
    private final int width;
    private final int height;
    private ByteBuffer dataY;
    private ByteBuffer dataU;
    private ByteBuffer dataV;
    private int refCount = 1;

    private JavaI420Buffer(int width, int height) {
        this.width = width;
        this.height = height;
        int chroma = ((width + 1) / 2) * ((height + 1) / 2);
        dataY = ByteBuffer.allocate(width * height);
        dataU = ByteBuffer.allocate(chroma);
        dataV = ByteBuffer.allocate(chroma);
    }

    public static JavaI420Buffer allocate(int width, int height) {
        return new JavaI420Buffer(width, height);
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public ByteBuffer getDataY() {
        return dataY.slice();
    }

    @Override
    public ByteBuffer getDataU() {
        return dataU.slice();
    }

    @Override
    public ByteBuffer getDataV() {
        return dataV.slice();
    }

    @Override
    public VideoFrame.I420Buffer toI420() {
        retain();
        return this;
    }

    @Override
    public synchronized void retain() {
        refCount++;
    }

    @Override
    public synchronized void release() {
        if (--refCount == 0) {
            dataY = dataU = dataV = null;
        }
    }
}
