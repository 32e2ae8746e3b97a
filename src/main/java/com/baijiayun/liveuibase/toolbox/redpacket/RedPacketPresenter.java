package com.baijiayun.liveuibase.toolbox.redpacket;

import com.baijiayun.livebase.base.BasePresenter;
import com.baijiayun.livecore.models.LPRedPacketModel;
import com.baijiayun.liveuibase.base.RouterListener;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

/**
 * The red-packet rain: for the packet's duration each tap grabs from it through the room, then
 * the view shows what the user got in all.
 */
public class RedPacketPresenter implements BasePresenter {
    private RedPacketFragment view;
    private final LPRedPacketModel redPacket;
    private RouterListener routerListener;
    private final CompositeDisposable disposables = new CompositeDisposable();
    private boolean robbing;
    private int total;

    public RedPacketPresenter(RedPacketFragment view, LPRedPacketModel redPacket) {
        this.view = view;
        this.redPacket = redPacket;
    }

    public void setRouter(RouterListener routerListener) {
        this.routerListener = routerListener;
    }

    /** True while the rain is going; a new packet does not replace it then. */
    public boolean isRobRedPacket() {
        return robbing;
    }

    /** Starts the rain and its countdown. */
    @Override
    public void subscribe() {
        if (robbing) return;
        robbing = true;
        view.showCountDown(redPacket.duration);
        disposables.add(Observable.interval(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread()).take(redPacket.duration)
                .subscribe(tick -> {
                    int left = (int) (redPacket.duration - tick - 1);
                    if (view != null) view.showCountDown(left);
                    if (left == 0) finish();
                }));
    }

    public void robRedPacket() {
        if (!robbing) return;
        disposables.add(routerListener.getLiveRoom().requestRobRedPacket(redPacket.id).observeOn(AndroidSchedulers.mainThread())
                .subscribe(points -> {
                    total += points;
                    if (view != null) view.showRobbed(points, total);
                }, throwable -> {
                    // A failed grab counts as nothing; the rain goes on.
                }));
    }

    private void finish() {
        robbing = false;
        if (view != null) view.showResult(total);
    }

    @Override
    public void unSubscribe() {
        disposables.clear();
        robbing = false;
    }

    @Override
    public void destroy() {
        view = null;
    }
}
