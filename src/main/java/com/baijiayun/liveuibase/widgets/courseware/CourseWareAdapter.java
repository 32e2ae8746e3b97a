/*
 * Holds the latest list of each of the four kinds, each replaced whole by its setter. Any change
 * rebuilds every row from scratch, so the list always shows the last lists given. Rows come in a
 * fixed order: documents, uploads, media courseware, homework. A row's buttons call the presenter
 * to open a document or play media, or the listener to put an image on the board, delete, or
 * cancel an upload.
 */
package com.baijiayun.liveuibase.widgets.courseware;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baijiayun.livebase.utils.FileUtils;
import com.baijiayun.livecore.models.LPDocModel;
import com.baijiayun.livecore.models.LPHomeworkModel;
import com.baijiayun.livecore.models.LPUploadDocModel;
import com.baijiayun.livecore.models.courseware.LPMediaCoursewareModel;
import com.baijiayun.liveuibase.R;
import com.baijiayun.liveuibase.widgets.courseware.models.UploadDocModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out the courseware panel's rows in its list: documents, uploads, media courseware and
 * homework, each row with its name and its actions. An image document is played onto the board
 * rather than opened in a window.
 */
public class CourseWareAdapter {
    private final Context context;
    private final LinearLayout list;
    private final BaseCourseWareContract.BaseCourseWarePresenter presenter;
    private final ICourseWareViewListener listener;
    /**
     * All four lists start empty, so render works before any setter runs. The setters keep the
     * lists they are given as they are, without copying.
     */
    private List<LPDocModel> docs = new ArrayList<>();
    private List<UploadDocModel> uploads = new ArrayList<>();
    private List<LPMediaCoursewareModel> mediaCoursewares = new ArrayList<>();
    private List<LPHomeworkModel> homework = new ArrayList<>();

    public CourseWareAdapter(Context context, LinearLayout list, BaseCourseWareContract.BaseCourseWarePresenter presenter, ICourseWareViewListener listener) {
        this.context = context;
        this.list = list;
        this.presenter = presenter;
        this.listener = listener;
    }

    public void setDocs(List<LPDocModel> docs) {
        this.docs = docs;
        render();
    }

    public void setUploads(List<UploadDocModel> uploads) {
        this.uploads = uploads;
        render();
    }

    public void setMediaCoursewares(List<LPMediaCoursewareModel> mediaCoursewares) {
        this.mediaCoursewares = mediaCoursewares;
        render();
    }

    public void setHomework(List<LPHomeworkModel> homework) {
        this.homework = homework;
        render();
    }

    /** Uploads in flight are lost with the room's connection: they show as failed. */
    public void onRoomLoseConnect() {
        // Changes status in place on the model objects. The presenter sends shallow copies of its
        // own list, so these are the same objects it holds, and they stay failed there too.
        for (UploadDocModel model : uploads) model.status = UploadDocModel.STATUS_UPLOAD_FAILED;
        render();
    }

    private void render() {
        // Every setter call removes all rows and inflates them all again, so the cost grows with
        // the total number of rows.
        list.removeAllViews();
        for (LPDocModel doc : docs) {
            // The extension alone picks the row. An image file gets the play label and goes to
            // listener.onPlayImg through toUpload. Any other file gets the open label and goes to
            // presenter.playDoc, whose boolean result is ignored. Deleting passes false for
            // isLocalDoc.
            boolean image = FileUtils.isImageFile(doc.ext);
            addRow(doc.name, context.getString(image ? R.string.base_course_ware_play : R.string.base_course_ware_open), v -> {
                if (image) listener.onPlayImg(toUpload(doc));
                else presenter.playDoc(doc);
            }, v -> listener.onDeleteDoc(doc.docId, false));
        }
        for (UploadDocModel upload : uploads) {
            // Any status other than STATUS_UPLOADING shows as failed. Upload rows have no action
            // button; delete goes to the listener's onCancelTransfer.
            String state = context.getString(upload.status == UploadDocModel.STATUS_UPLOADING ? R.string.base_course_ware_converting : R.string.base_course_ware_failed);
            addRow(upload.getName() + " · " + state, null, null, v -> listener.onCancelTransfer(upload));
        }
        for (LPMediaCoursewareModel media : mediaCoursewares) {
            addRow(media.name, context.getString(R.string.base_course_ware_play), v -> presenter.playMediaCourseware(media),
                    v -> listener.onDeleteMediaCourseware(media.id));
        }
        // A homework row reads "name · userName" and offers only delete, keyed by homeworkId.
        for (LPHomeworkModel item : homework) {
            addRow(item.name + " · " + item.userName, null, null, v -> listener.onDeleteHomework(item.homeworkId));
        }
    }

    /** An image document as the stored file it is put on the board from. */
    private static LPUploadDocModel toUpload(LPDocModel doc) {
        // Copies the document's docId into fileId, along with name, ext and url. No other field is
        // set.
        LPUploadDocModel model = new LPUploadDocModel();
        model.fileId = doc.docId;
        model.name = doc.name;
        model.ext = doc.ext;
        model.url = doc.url;
        return model;
    }

    private void addRow(String name, String action, View.OnClickListener onAction, View.OnClickListener onDelete) {
        // Inflates with the list as parent but not attached, so the row gets the list's layout
        // params before addView puts it in.
        View row = LayoutInflater.from(context).inflate(R.layout.uibase_item_course_ware, list, false);
        ((TextView) row.findViewById(R.id.course_ware_item_name)).setText(name);
        TextView actionView = row.findViewById(R.id.course_ware_item_action);
        // A null action hides the action button. Its text and click listener are still set, to
        // null for upload and homework rows.
        actionView.setVisibility(action == null ? View.GONE : View.VISIBLE);
        actionView.setText(action);
        actionView.setOnClickListener(onAction);
        row.findViewById(R.id.course_ware_item_delete).setOnClickListener(onDelete);
        list.addView(row);
    }
}
