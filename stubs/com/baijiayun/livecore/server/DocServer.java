/*
 * Stands in for the document part of the live-class server: the room's documents (with the
 * whiteboard, document "0"), each document's current page, the shapes drawn on each page, the
 * placement of the open document windows on the board and the H5 play modes. Rooms call these
 * methods for their user's requests; tests call them for other users' actions. Every change goes
 * out on the subjects, as the server echoes changes to its clients.
 */
package com.baijiayun.livecore.server;

import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livecore.models.LPDocViewElementModel;
import com.baijiayun.livecore.models.LPDocViewUpdateModel;
import com.baijiayun.livecore.models.LPDocumentModel;
import com.baijiayun.livecore.models.LPCloudVideoStateModel;
import com.baijiayun.livecore.models.LPHomeworkModel;
import com.baijiayun.livecore.models.LPUploadDocModel;
import com.baijiayun.livecore.models.courseware.LPMediaCoursewareModel;
import com.baijiayun.livecore.models.file.cloudfile.LPCloudFileModel;
import com.baijiayun.livecore.models.LPH5DocPlayModeModel;
import com.baijiayun.livecore.models.LPResH5PlayModeChangeModel;
import com.baijiayun.livecore.models.LPResRoomDocAllModel;
import com.baijiayun.livecore.models.animppt.LPAnimPPTPageChangeEndModel;
import com.baijiayun.livecore.ppt.whiteboard.shape.Shape;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

public class DocServer {
    public static final String WHITEBOARD_ID = "0";

    private final RoomServer server;
    private final List<LPDocumentModel> docs = new ArrayList<>();
    private final Map<String, Integer> pages = new HashMap<>();
    private final Map<String, List<Shape>> shapes = new HashMap<>();
    private final Map<String, LPConstants.H5PlayMode> h5PlayModes = new LinkedHashMap<>();
    private List<LPDocViewElementModel> docViews = new ArrayList<>();
    public final BehaviorSubject<LPResRoomDocAllModel> docAll;
    public final PublishSubject<LPDocViewUpdateModel> docViewUpdates = PublishSubject.create();
    public final PublishSubject<LPAnimPPTPageChangeEndModel> pageChanges = PublishSubject.create();
    public final BehaviorSubject<LPResH5PlayModeChangeModel> h5PlayModeChanges = BehaviorSubject.create();

    DocServer(RoomServer server) {
        this.server = server;
        LPDocumentModel whiteboard = new LPDocumentModel(WHITEBOARD_ID, "Whiteboard", "", Math.max(1, server.config.partnerConfig.liveBlackboardPages));
        docs.add(whiteboard);
        docs.addAll(server.config.documents);
        docAll = BehaviorSubject.createDefault(new LPResRoomDocAllModel(new ArrayList<>(docs)));
        mediaCoursewares.addAll(server.config.mediaCoursewares);
        mediaCoursewareList.onNext(new ArrayList<>(mediaCoursewares));
    }

    public LPDocumentModel getDocument(String docId) {
        for (LPDocumentModel doc : docs) if (doc.id.equals(docId)) return doc;
        return null;
    }

    /** A document is added to the room (an upload finished, or the back end added it). */
    public void addDocument(LPDocumentModel doc) {
        docs.add(doc);
        docAll.onNext(new LPResRoomDocAllModel(new ArrayList<>(docs)));
    }

    /** A document is taken out of the room; the whiteboard stays. */
    public void deleteDocument(String byUserId, String docId) {
        if (!server.isAdmin(byUserId) || WHITEBOARD_ID.equals(docId)) return;
        if (docs.remove(getDocument(docId))) docAll.onNext(new LPResRoomDocAllModel(new ArrayList<>(docs)));
    }

    public int getPage(String docId) {
        Integer page = pages.get(docId);
        return page == null ? 0 : page;
    }

    /** Turns a document to a page (clamped to its pages) for users who may turn pages. */
    public void changePage(String byUserId, String docId, int page) {
        LPDocumentModel doc = getDocument(docId);
        if (doc == null || !mayTurnPages(byUserId)) return;
        int clamped = Math.max(0, Math.min(page, doc.pageCount - 1));
        if (clamped == getPage(docId)) return;
        pages.put(docId, clamped);
        pageChanges.onNext(new LPAnimPPTPageChangeEndModel(docId, clamped));
    }

    public boolean mayTurnPages(String userId) {
        if (server.isAdmin(userId)) return true;
        return server.getUser(userId) != null && server.getPPTAuth().getValue().contains(server.getUser(userId).number);
    }

    /** The shapes on a page of a document. */
    public List<Shape> getShapes(String docId, int page) {
        List<Shape> list = shapes.get(docId + "#" + page);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    /** A user draws a shape on a page, if drawing is allowed for the user. */
    public void addShape(String byUserId, String docId, int page, Shape shape) {
        if (!server.hasDrawingAuth(byUserId)) return;
        String key = docId + "#" + page;
        if (!shapes.containsKey(key)) shapes.put(key, new ArrayList<>());
        shapes.get(key).add(shape);
    }

    public List<LPDocViewElementModel> getDocViews() {
        return new ArrayList<>(docViews);
    }

    /** An admin places, maximises, restores or closes document windows; everyone is told. */
    public void updateDocView(String byUserId, LPDocViewUpdateModel model) {
        if (!server.isAdmin(byUserId)) return;
        if (model.all != null) docViews = new ArrayList<>(model.all);
        docViewUpdates.onNext(model);
    }

    /** An admin sets how an H5 document is played. */
    public void setH5PlayMode(String docId, LPConstants.H5PlayMode mode) {
        h5PlayModes.put(docId, mode);
        List<LPH5DocPlayModeModel> list = new ArrayList<>();
        for (Map.Entry<String, LPConstants.H5PlayMode> e : h5PlayModes.entrySet()) list.add(new LPH5DocPlayModeModel(e.getKey(), e.getValue()));
        h5PlayModeChanges.onNext(new LPResH5PlayModeChangeModel(list));
    }

    // uploads, homework, media courseware, cloud files
    private final List<LPHomeworkModel> homework = new ArrayList<>();
    private final List<LPMediaCoursewareModel> mediaCoursewares = new ArrayList<>();
    private final Map<String, LPCloudFileModel> cloudFiles = new LinkedHashMap<>();
    public final BehaviorSubject<Boolean> allowUploadHomework = BehaviorSubject.createDefault(false);
    public final BehaviorSubject<List<LPHomeworkModel>> homeworkList = BehaviorSubject.createDefault(new ArrayList<>());
    public final BehaviorSubject<List<LPMediaCoursewareModel>> mediaCoursewareList = BehaviorSubject.createDefault(new ArrayList<>());
    private int fileSeq;

    /** Stores an uploaded file: a readable file becomes a room document (admins) or homework (others). */
    public LPUploadDocModel upload(String byUserId, String path, boolean homework) throws java.io.IOException {
        java.io.File file = new java.io.File(path);
        if (!file.isFile() || !file.canRead()) throw new java.io.IOException("cannot read " + path);
        if (!homework && !server.isAdmin(byUserId)) throw new java.io.IOException("only teachers upload courseware");
        if (homework && !server.isAdmin(byUserId) && !allowUploadHomework.getValue()) throw new java.io.IOException("homework is closed");
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        LPUploadDocModel model = new LPUploadDocModel();
        model.fileId = "f" + (++fileSeq);
        model.name = name;
        model.ext = dot < 0 ? "" : name.substring(dot);
        model.url = file.toURI().toString();
        if (homework) {
            LPHomeworkModel item = new LPHomeworkModel();
            item.homeworkId = model.fileId;
            item.name = name;
            item.ext = model.ext;
            item.userNumber = server.getUser(byUserId) == null ? "" : server.getUser(byUserId).number;
            item.userName = server.getUser(byUserId) == null ? "" : server.getUser(byUserId).name;
            this.homework.add(item);
            homeworkList.onNext(new ArrayList<>(this.homework));
        } else {
            cloudFiles.put(model.fileId, new LPCloudFileModel(model.fileId, name));
            LPDocumentModel doc = new LPDocumentModel(model.fileId, name, model.ext, 1);
            doc.url = model.url;
            addDocument(doc);
        }
        return model;
    }

    public void setAllowUploadHomework(String byUserId, boolean allow) {
        if (server.isAdmin(byUserId)) allowUploadHomework.onNext(allow);
    }

    public void deleteHomework(String byUserId, String homeworkId) {
        for (LPHomeworkModel item : new ArrayList<>(homework)) {
            boolean own = server.getUser(byUserId) != null && server.getUser(byUserId).number.equals(item.userNumber);
            if (item.homeworkId.equals(homeworkId) && (own || server.isAdmin(byUserId))) homework.remove(item);
        }
        homeworkList.onNext(new ArrayList<>(homework));
    }

    public void addMediaCourseware(LPMediaCoursewareModel model) {
        mediaCoursewares.add(model);
        mediaCoursewareList.onNext(new ArrayList<>(mediaCoursewares));
    }

    public boolean deleteMediaCourseware(String byUserId, String id) {
        boolean removed = server.isAdmin(byUserId) && mediaCoursewares.removeIf(m -> m.id.equals(id));
        if (removed) mediaCoursewareList.onNext(new ArrayList<>(mediaCoursewares));
        return removed;
    }

    public void deleteCloudFile(String byUserId, String fileId) {
        if (server.isAdmin(byUserId)) cloudFiles.remove(fileId);
    }

    public LPMediaCoursewareModel getMediaCourseware(String fid) {
        for (LPMediaCoursewareModel model : mediaCoursewares) if (model.videoInfo.fid.equals(fid)) return model;
        return null;
    }

    /** The media courseware an admin plays, as broadcast to the room. */
    public final BehaviorSubject<LPCloudVideoStateModel> cloudVideo = BehaviorSubject.createDefault(new LPCloudVideoStateModel());

    public void broadcastCloudVideo(String byUserId, String fid, LPConstants.LPCloudVideoStatus status, Float speed, Integer time) {
        if (!server.isActive(byUserId) && !server.isAdmin(byUserId)) return;
        LPCloudVideoStateModel old = cloudVideo.getValue();
        LPCloudVideoStateModel state = new LPCloudVideoStateModel();
        state.fid = fid;
        state.status = status != null ? status : old.status;
        state.speed = speed != null ? speed : fid.equals(old.fid) ? old.speed : 1f;
        state.time = time != null ? time : fid.equals(old.fid) ? old.time : 0;
        cloudVideo.onNext(state);
    }

    // gc-courseware
    /** A user moves a shape of a page to a place in the page's order (0: at the bottom). */
    public void moveShape(String byUserId, String docId, int page, Shape shape, int index) {
        List<Shape> list = shapes.get(docId + "#" + page);
        if (!server.hasDrawingAuth(byUserId) || list == null || !list.remove(shape)) return;
        list.add(Math.max(0, Math.min(index, list.size())), shape);
    }

    /** A user erases a shape of a page. */
    public void removeShape(String byUserId, String docId, int page, Shape shape) {
        List<Shape> list = shapes.get(docId + "#" + page);
        if (server.hasDrawingAuth(byUserId) && list != null) list.remove(shape);
    }
}
