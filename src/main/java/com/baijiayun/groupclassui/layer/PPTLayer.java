/*
 * Keeps the room's shared document windows in step with the room's document-view updates. apply is
 * the single place where shared windows are opened, changed or removed. An admin's local actions
 * (send, close, reposition) only edit the placement list and call request; the window changes when
 * the room's update comes back through apply. Placements are fractions of this layer's size,
 * turned into pixels by place and back into fractions by reposition. The window queue and the
 * placement list live in the router, so other parts of the screen see the same state.
 */
package com.baijiayun.groupclassui.layer;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.baijiayun.groupclassui.container.ShapePaint;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.window.coursewaremanage.MediaCoursewarePlayerWindow;
import com.baijiayun.groupclassui.window.ppt.PPTTabLayer;
import com.baijiayun.groupclassui.window.ppt.PPTWindow;
import com.baijiayun.livecore.models.LPDocModel;
import com.baijiayun.livecore.models.LPDocViewElementModel;
import com.baijiayun.livecore.models.LPDocViewUpdateModel;
import com.baijiayun.livecore.models.courseware.LPMediaCoursewareModel;
import com.baijiayun.liveuibase.toolbox.browser.Tuple;
import com.baijiayun.liveuibase.utils.BaseUtilsKt;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * The document windows on the class board. The room's document-view updates (sent by an admin,
 * echoed to everyone) add, place, maximise, make full screen, restore and close the PPT windows
 * here; the windows are kept in the router's PPTWindows queue and the placements in
 * AllDocViewList. An admin's own close, move, maximise, full screen and restore of a window go to
 * the room as updates. Previews
 * (DocPreview) are this user's own windows. The tab strip (PPTTabLayer) sits over the windows, and
 * the media courseware player opens and closes here.
 */
public class PPTLayer extends BaseLayerOfProfessionalClass {
    /**
     * Created hidden in init. Because later windows are added above it, it is brought to the front
     * after each update.
     */
    private PPTTabLayer tabLayer;
    /**
     * The single media player window, or null while none is open.
     */
    private MediaCoursewarePlayerWindow mediaWindow;

    public PPTLayer(Context context) {
        super(context);
    }

    @Override
    public void init() {
        tabLayer = new PPTTabLayer(getContext());
        tabLayer.setVisibility(GONE);
        addView(tabLayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Subscriptions made here end when the room goes inactive, but open windows stay. The router
     * was re-read by super first, so every call below uses the current one.
     */
    @Override
    protected void onRoomActive() {
        super.onRoomActive();
        // Published so other parts of the screen can reach the tab strip through the router.
        router.setObjectByKey(EventKey.PPTTabLayer, tabLayer);
        // Updates are handled on the main thread because apply adds and moves views.
        compositeDisposable.add(router.getLiveRoom().getDocListVM().getObservableOfDocViewUpdate()
                .observeOn(AndroidSchedulers.mainThread()).subscribe(this::apply));
        // These four events fire for any window; ofType keeps only PPT windows, and send decides
        // whether the room is told. Turning maximise off and turning full screen off both send
        // "normal".
        compositeDisposable.add(router.getSubjectByKey(EventKey.SetMaximumWindowOn).ofType(PPTWindow.class).subscribe(w -> send(w, "max")));
        compositeDisposable.add(router.getSubjectByKey(EventKey.SetMaximumWindowOff).ofType(PPTWindow.class).subscribe(w -> send(w, "normal")));
        compositeDisposable.add(router.getSubjectByKey(EventKey.SetFullScreenWindowOn).ofType(PPTWindow.class).subscribe(w -> send(w, "full")));
        compositeDisposable.add(router.getSubjectByKey(EventKey.SetFullScreenWindowOff).ofType(PPTWindow.class).subscribe(w -> send(w, "normal")));
        // Element 0 of the tuple is the window id.
        compositeDisposable.add(router.getSubjectByKey(EventKey.ClosePPTWindow).ofType(Tuple.class).subscribe(tuple -> close(tuple.get(0))));
        compositeDisposable.add(router.getSubjectByKey(EventKey.RepositionPPTWindow).ofType(Tuple.class).subscribe(this::reposition));
        compositeDisposable.add(router.getSubjectByKey(EventKey.PPTWindowBringToFront).ofType(String.class).subscribe(id -> {
            PPTWindow window = find(id);
            if (window != null) window.bringToForeground();
        }));
        // A preview goes through open but not through request or AllDocViewList, so only this user
        // sees it.
        compositeDisposable.add(router.getSubjectByKey(EventKey.DocPreview).ofType(LPDocModel.class).subscribe(doc -> {
            LPDocViewElementModel element = new LPDocViewElementModel();
            // The "_preview" suffix keeps a preview apart from the shared window of the same
            // document.
            element.docId = doc.docId + "_preview";
            element.x = element.y = "0";
            element.width = "0.33";
            // A zero document width falls back to a height of 0.33, so the ratio never divides by
            // zero.
            element.height = String.valueOf(doc.width == 0 ? 0.33f : doc.height / doc.width * 0.66f);
            PPTWindow window = find(element.docId);
            // Asking again for a preview that is already open brings the open one forward instead
            // of adding another.
            if (window == null) open(element);
            else window.bringToForeground();
        }));
        compositeDisposable.add(router.getSubjectByKey(EventKey.openMediaPlayerWindow).ofType(LPMediaCoursewareModel.class).subscribe(model -> {
            // Only one player exists: a new model plays in the open window.
            if (mediaWindow != null) {
                mediaWindow.startPlay(model);
                return;
            }
            mediaWindow = new MediaCoursewarePlayerWindow(getContext(), model);
            // Half the layer's size, centred by quarter margins. For example, a 1200x800 layer
            // gives a 600x400 player at (300, 200).
            LayoutParams lp = new LayoutParams(getWidth() / 2, getHeight() / 2);
            lp.leftMargin = getWidth() / 4;
            lp.topMargin = getHeight() / 4;
            addView(mediaWindow.getView(), lp);
        }));
        compositeDisposable.add(router.getSubjectByKey(EventKey.closeMediaPlayerWindow).ofType(Boolean.class).subscribe(b -> {
            // A close with no open player is ignored. The field is nulled after destroy so the
            // next open builds a new player.
            if (mediaWindow == null) return;
            removeView(mediaWindow.getView());
            mediaWindow.onDestroy();
            mediaWindow = null;
        }));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The layer's width is published as FullScreenWidth. The router check covers a resize
        // after onDestroy has dropped the router.
        if (router != null) router.setObjectByKey(EventKey.FullScreenWidth, w);
    }

    /**
     * The router's shared queue, so other parts of the screen see the same windows.
     */
    private ConcurrentLinkedQueue<PPTWindow> windows() {
        return router.getQueueByKey(EventKey.PPTWindows, PPTWindow.class);
    }

    private PPTWindow find(String id) {
        // A linear search by id that returns the first match, or null if there is none.
        for (PPTWindow window : windows()) if (window.getId().equals(id)) return window;
        return null;
    }

    /** A room update: the placements become the router's list, then the action is carried out. */
    private void apply(LPDocViewUpdateModel update) {
        // The update's list is copied before it is stored under AllDocViewList.
        if (update.all != null) router.setObjectByKey(EventKey.AllDocViewList, new ArrayList<>(update.all));
        LPDocViewElementModel element = null;
        // The loop does not stop early, so if several placements share the id, the last one wins.
        if (update.all != null) for (LPDocViewElementModel item : update.all) if (item.docId.equals(update.docId)) element = item;
        PPTWindow window = find(update.docId);
        // Any action except "del" opens a window the room knows but this user lacks, so a first
        // "move" for an unknown document both opens and places it.
        if (window == null && element != null && !"del".equals(update.action)) window = open(element);
        // Without a window and without a placement there is nothing to act on.
        if (window == null) return;
        // String.valueOf turns a null action into "null", which reaches default instead of
        // throwing in the switch.
        switch (String.valueOf(update.action)) {
            case "del":
                remove(window);
                break;
            case "max":
                window.maxInSync(true);
                break;
            case "full":
                window.maxInFull(true);
                break;
            case "normal":
                // "normal" restores both full screen and maximise, whichever is set.
                if (window.isMaxInFull()) window.resetInFull(true);
                if (window.isMaxInSync()) window.resetInSync(true);
                break;
            case "move":
            case "scale":
                // A maximised or full-screen window keeps its size; only a window in its normal
                // state takes the new placement.
                if (!window.isMaxInSync() && !window.isMaxInFull() && element != null) window.setWindowLayoutParams(place(element));
                break;
            default:
                // An add or any other action applies the placement's flags, and full takes
                // precedence over max.
                if (element != null && element.full == 1) window.maxInFull(true);
                else if (element != null && element.max == 1) window.maxInSync(true);
        }
        // After every handled update, the tabs are refreshed and the strip is put back above any
        // window that was just added.
        tabLayer.refreshTabs();
        tabLayer.bringToFront();
    }

    private PPTWindow open(LPDocViewElementModel element) {
        // The window is added to the queue before its view, so find sees it at once.
        PPTWindow window = new PPTWindow(getContext(), element.docId, ShapePaint.of(router), router.getLiveRoom().getCurrentUser().getType());
        windows().add(window);
        addView(window.getView(), place(element));
        // The window is given the same LayoutParams object its view was added with.
        window.setWindowLayoutParams(window.getView().getLayoutParams());
        tabLayer.bringToFront();
        return window;
    }

    private LayoutParams place(LPDocViewElementModel element) {
        // Fractions of the layer's size. For example, width "0.5" and x "0.25" on a 1000px-wide
        // layer give a window 500px wide with a left margin of 250.
        LayoutParams lp = new LayoutParams((int) (parse(element.width) * getWidth()), (int) (parse(element.height) * getHeight()));
        lp.leftMargin = (int) (parse(element.x) * getWidth());
        lp.topMargin = (int) (parse(element.y) * getHeight());
        return lp;
    }

    private static float parse(String value) {
        try {
            // parseFloat throws NullPointerException on null and NumberFormatException on text
            // that is not a number. Both are caught, so a missing value gives 0: a zero size or a
            // zero offset.
            return Float.parseFloat(value);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private void remove(PPTWindow window) {
        // Leaves full screen first, so the view returns from any other parent before it is
        // detached.
        if (window.isMaxInFull()) window.resetInFull(true);
        // Clears MaxScreenPPTWindow only when it points at this window.
        if (router.getValueByKey(EventKey.MaxScreenPPTWindow, PPTWindow.class) == window) router.setObjectByKey(EventKey.MaxScreenPPTWindow, null);
        windows().remove(window);
        // The view is detached from whatever parent holds it, which need not be this layer.
        if (window.getView().getParent() != null) ((android.view.ViewGroup) window.getView().getParent()).removeView(window.getView());
        window.onDestroy();
    }

    /** An admin's own maximise, full screen or restore of a shared window (not the room's order) goes to the room. */
    private void send(PPTWindow window, String action) {
        // Windows for which isReceiveOrder is true, previews, and users who are not admins send
        // nothing.
        if (window.isReceiveOrder() || window.isPreviewPPT() || !BaseUtilsKt.isAdmin(router.getLiveRoom())) return;
        List<LPDocViewElementModel> all = router.getListByKey(EventKey.AllDocViewList, LPDocViewElementModel.class);
        // The router's items are edited in place, so the stored list already holds the new flags.
        // For example, "full" sets full to 1 and max to 0, and "normal" clears both. With no
        // matching item, nothing is sent.
        for (LPDocViewElementModel item : all) {
            if (!item.docId.equals(window.getId())) continue;
            item.max = "max".equals(action) ? 1 : 0;
            item.full = "full".equals(action) ? 1 : 0;
            request(item.docId, action, all);
            return;
        }
    }

    /** An admin closes a shared window for everyone; a preview closes here only. */
    private void close(String id) {
        PPTWindow window = find(id);
        if (window == null) return;
        if (window.isPreviewPPT()) {
            remove(window);
            tabLayer.refreshTabs();
            return;
        }
        // A user who is not an admin cannot close a shared window.
        if (!BaseUtilsKt.isAdmin(router.getLiveRoom())) return;
        // A copy without the window is stored and sent. The window itself goes only when the
        // room's "del" comes back through apply.
        List<LPDocViewElementModel> all = new ArrayList<>(router.getListByKey(EventKey.AllDocViewList, LPDocViewElementModel.class));
        all.removeIf(item -> item.docId.equals(id));
        router.setObjectByKey(EventKey.AllDocViewList, all);
        request(id, "del", all);
    }

    /** An admin moved (x, y) or resized (width, height) a window: the new placement goes to the room. */
    private void reposition(Tuple tuple) {
        // Tuple layout: element 0 is the action, 1 the id, 2 and 3 pixel values.
        String id = tuple.get(1);
        List<LPDocViewElementModel> all = router.getListByKey(EventKey.AllDocViewList, LPDocViewElementModel.class);
        // A layer of zero size is skipped, so the division below never gets a zero.
        if (getWidth() == 0 || getHeight() == 0) return;
        for (LPDocViewElementModel item : all) {
            if (!item.docId.equals(id)) continue;
            // Pixels become fractions of the layer's size. For example, 300 on a 1200px-wide layer
            // becomes "0.25".
            String x = String.valueOf((int) tuple.get(2) / (float) getWidth()), y = String.valueOf((int) tuple.get(3) / (float) getHeight());
            // A move sets x and y; any other action sets width and height from the same two
            // values.
            if (PPTWindow.PPT_WINDOW_MOVE.equals(tuple.get(0))) {
                item.x = x;
                item.y = y;
            } else {
                item.width = x;
                item.height = y;
            }
            // The tuple's action is sent unchanged, and apply handles it when the update comes
            // back.
            request(id, tuple.get(0), all);
            return;
        }
    }

    /** Asks the room to apply the action to one window, with all placements as they now are. */
    private void request(String docId, String action, List<LPDocViewElementModel> all) {
        LPDocViewUpdateModel update = new LPDocViewUpdateModel();
        update.docId = docId;
        update.action = action;
        update.all = all;
        // Only asks the room; nothing changes here until the update returns through the
        // document-view stream.
        router.getLiveRoom().getDocListVM().requestDocViewUpdate(update);
    }

    @Override
    public void onDestroy() {
        // The queue is copied because remove takes windows out of it.
        for (PPTWindow window : new ArrayList<>(windows())) remove(window);
        if (mediaWindow != null) mediaWindow.onDestroy();
        // super runs last because remove above still needs the router, which super may drop.
        super.onDestroy();
    }
}
