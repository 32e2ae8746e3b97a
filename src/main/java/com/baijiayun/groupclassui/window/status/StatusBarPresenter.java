/*
 * Feeds the status bar: the room's title, the class time ticking every second (the time to the
 * scheduled start before class, the time since the start during class, the overtime past the
 * scheduled end) and the link statistics of the user's connection. Its button actions publish
 * the router events the classroom screen opens its windows and dialogs on; a link turning bad
 * sends the weak-network reminder.
 */
package com.baijiayun.groupclassui.window.status;

import android.content.Context;

import com.baijiayun.bjyutils.TimeUtilsKt;
import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.global.IRouter;
import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.LPNetworkStatsModel;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

public class StatusBarPresenter implements StatusBarContract.Presenter {
    private StatusBarContract.View view;
    private final Context context;
    /**
     * setRouter must run before subscribe, because subscribe and every button action go through
     * the router.
     */
    private IRouter router;
    /**
     * Holds the one-second ticker and the stats subscription. clear() in unSubscribe leaves the
     * composite usable for a later subscribe; dispose() in destroy ends it for good.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /** The link was bad at the last stats; the reminder goes out once each time it turns bad. */
    private boolean weakNetwork;

    public StatusBarPresenter(StatusBarContract.View view, Context context) {
        this.view = view;
        this.context = context;
    }

    @Override
    public void setRouter(IRouter iRouter) {
        router = iRouter;
    }

    @Override
    public void subscribe() {
        LiveRoom liveRoom = router.getLiveRoom();
        view.showClassName(liveRoom.getRoomInfo().title);
        // Draws the time at once; interval first emits after one second, so without this the bar
        // would stay blank for that second.
        showClassTime();
        // interval emits on RxJava's computation scheduler, so the tick is moved to the main
        // thread before it touches the view.
        disposables.add(Observable.interval(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe(tick -> showClassTime()));
        // A snapshot that already exists is shown now; the stream below brings only later
        // measurements.
        if (liveRoom.getNetworkStats() != null) showNetworkStats(liveRoom.getNetworkStats());
        disposables.add(liveRoom.getObservableOfNetworkStats().observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showNetworkStats));
    }

    private void showClassTime() {
        // Skips the update once destroy has cleared the view.
        if (view == null) return;
        LiveRoom liveRoom = router.getLiveRoom();
        // The room's start and end times are compared in seconds, while getClassStartTime is
        // divided by 1000 below, so it is in milliseconds.
        long now = System.currentTimeMillis() / 1000;
        long start = liveRoom.getRoomInfo().startTime, end = liveRoom.getRoomInfo().endTime;
        String time;
        if (liveRoom.isClassStarted()) {
            // During class with end 1000 and now 1090, this shows the overtime label with 90
            // seconds. An end of 0 never counts as overtime. Otherwise the elapsed time since the
            // actual start is clamped at 0 in case the device clock is behind.
            time = end > 0 && now > end
                    ? context.getString(R.string.bjysc_status_bar_overtime) + " " + TimeUtilsKt.format24HoursTime(now - end)
                    : context.getString(R.string.bjysc_status_bar_class_time_format,
                    TimeUtilsKt.format24HoursTime(Math.max(0, now - liveRoom.getClassStartTime() / 1000)));
        } else if (start > now) {
            // Before class with start 2000 and now 1400, this counts down 600 seconds.
            time = context.getString(R.string.bjysc_status_bar_distance_from_class) + " " + TimeUtilsKt.format24HoursTime(start - now);
        } else {
            // Class not started and the scheduled start already passed, or never set: a fixed
            // label with no time.
            time = context.getString(R.string.bjysc_status_bar_class_time);
        }
        view.showClassTime(time);
    }

    private void showNetworkStats(LPNetworkStatsModel stats) {
        if (view == null) return;
        view.showUpLinkLossRate(stats.upLinkLossRate, stats.upQuality);
        view.showUpAudioBitrate(stats.upAudioBitrate, stats.upQuality);
        view.showUpVideoBitrate(stats.upVideoBitrate, stats.upQuality);
        view.showDownLinkLossRate(stats.downLinkLossRate, stats.downQuality);
        view.showDownAudioBitrate(stats.downAudioBitrate, stats.downQuality);
        view.showDownVideoBitrate(stats.downVideoBitrate, stats.downQuality);
        // The view gets both directions' qualities and picks the worse one for the signal icon
        // itself.
        view.updateWorstNetworkQuality(stats.upQuality, stats.downQuality);
        boolean weak = isWeak(stats.upQuality) || isWeak(stats.downQuality);
        // The reminder fires only on the change from not weak to weak. The sequence BAD, BAD,
        // GOOD, TERRIBLE sends two reminders, one at the first BAD and one at TERRIBLE.
        if (weak && !weakNetwork) {
            router.getSubjectByKey(EventKey.ReminderMessage).onNext(context.getString(R.string.bjysc_network_reminder));
        }
        weakNetwork = weak;
    }

    private static boolean isWeak(LPConstants.MediaNetworkQuality quality) {
        // Only BAD and TERRIBLE count as weak; null and the better qualities do not.
        return quality == LPConstants.MediaNetworkQuality.BAD || quality == LPConstants.MediaNetworkQuality.TERRIBLE;
    }

    @Override
    public void setting() {
        // Each action only publishes true under its key; whoever listens on the router opens the
        // window or dialog.
        router.getSubjectByKey(EventKey.SettingWindow).onNext(true);
    }

    @Override
    public void exit() {
        router.getSubjectByKey(EventKey.CloseDialog).onNext(true);
    }

    @Override
    public void help() {
        router.getSubjectByKey(EventKey.HelpWindow).onNext(true);
    }

    @Override
    public void report() {
        router.getSubjectByKey(EventKey.ReportDialog).onNext(true);
    }

    @Override
    public void unSubscribe() {
        disposables.clear();
    }

    @Override
    public void destroy() {
        disposables.dispose();
        view = null;
        // After this the null view makes pending callbacks return early, before they reach the
        // now-null router.
        router = null;
    }
}
