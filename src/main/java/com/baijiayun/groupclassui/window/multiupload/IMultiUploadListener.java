package com.baijiayun.groupclassui.window.multiupload;

import android.view.View;

import java.util.List;

/**
 * A question editor with pictures: its text, the pictures uploaded before (remote) and the ones
 * picked now (local), and whether it shows an uploaded question read-only.
 */
public interface IMultiUploadListener {
    View getView();

    String getContent();

    void setContent(String s);

    List<String> getLocalImgPaths();

    List<String> getRemoteImgPaths();

    void setRemoteImgPaths(List<String> remoteImgPaths);

    void refresh();

    void setUploaded(boolean uploaded);

    void setUploaded(boolean uploaded, boolean forceEdit);

    void setImgCountLimit(int imgCountLimit);
}
