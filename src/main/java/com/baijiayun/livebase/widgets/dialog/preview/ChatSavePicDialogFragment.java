/*
 * Confirms and carries out saving one chat picture. The confirm button picks a file inside the
 * app's external pictures directory, named from the URL's last path segment. save then copies the
 * URL's bytes into that file on an io thread. On the main thread, success shows a toast with the
 * absolute path and closes the dialog, while failure only shows a toast and leaves it open.
 * onDestroy disposes a pending save so its callbacks stop reaching a destroyed fragment.
 */
package com.baijiayun.livebase.widgets.dialog.preview;

import android.os.Bundle;
import android.os.Environment;
import android.net.Uri;

import com.baijiayun.livebase.R;
import com.baijiayun.livebase.base.BaseDialogFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Asks whether to save the viewed picture; saving copies it into the app's pictures folder off
 * the main thread and tells where it went.
 */
public class ChatSavePicDialogFragment extends BaseDialogFragment {
    private final ChatImgSaveModel chatImgSaveModel;
    private Disposable disposable;

    public ChatSavePicDialogFragment(ChatImgSaveModel chatImgSaveModel) {
        this.chatImgSaveModel = chatImgSaveModel;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.gcdialogs_dialog_save_picture;
    }

    @Override
    protected void init(Bundle savedInstanceState, Bundle arguments) {
        title(getString(R.string.gcdialogs_save_picture));
        contentView.findViewById(R.id.gcdialogs_save_picture_cancel).setOnClickListener(v -> dismissAllowingStateLoss());
        contentView.findViewById(R.id.gcdialogs_save_picture_confirm).setOnClickListener(v -> {
            File dir = contextReference.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            String name = Uri.parse(chatImgSaveModel.url).getLastPathSegment();
            // The segment from Uri is decoded, so it can still hold a slash; getName keeps only
            // the part after the last one.
            if (name != null) name = new File(name).getName();
            // An empty, "." or ".." name would not name a file of its own, so a name of the form
            // picture_<current millis>.jpg is used instead.
            File file = new File(dir, name == null || name.isEmpty() || name.equals(".") || name.equals("..") ? "picture_" + System.currentTimeMillis() + ".jpg" : name);
            disposable = Observable.fromCallable(() -> save(chatImgSaveModel.url, file))
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(saved -> {
                        showToast(getString(R.string.gcdialogs_save_picture_done, saved.getAbsolutePath()));
                        dismissAllowingStateLoss();
                    }, e -> showToast(getString(R.string.gcdialogs_save_picture_failed)));
        });
    }

    private static File save(String url, File file) throws Exception {
        // The result of mkdirs is not checked; if the directory is missing, opening the output
        // stream throws and the failure toast shows.
        file.getParentFile().mkdirs();
        try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // read returns -1 at end of stream, and the loop stops at any count not above 0.
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
        return file;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (disposable != null) disposable.dispose();
    }
}
