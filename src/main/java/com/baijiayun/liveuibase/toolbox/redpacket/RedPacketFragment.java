/*
 * Shows the red-packet rain and renders what its presenter reports. newInstance keeps only the
 * pool amount in the arguments. init shows that amount, wires the packet and close buttons, then
 * starts the presenter, which therefore must be set before the dialog's view is built. The
 * presenter drives the show methods: countdown ticks, each grab's result, and the final total that
 * swaps the rain for the result panel.
 */
package com.baijiayun.liveuibase.toolbox.redpacket;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.baijiayun.livebase.base.BaseDialogFragment;
import com.baijiayun.livebase.base.BaseView;
import com.baijiayun.livecore.models.LPRedPacketModel;
import com.baijiayun.liveuibase.R;

import java.util.Random;

/**
 * The red-packet rain: a packet jumps to a new place after each tap, a countdown runs, and at the
 * end the points grabbed are shown with a close button.
 */
public class RedPacketFragment extends BaseDialogFragment implements BaseView<RedPacketPresenter> {
    /**
     * Argument key for the pool amount, the only field of the packet model that the fragment
     * keeps.
     */
    private static final String KEY_AMOUNT = "amount";
    private RedPacketPresenter presenter;
    private final Random random = new Random();

    public static RedPacketFragment newInstance(LPRedPacketModel redPacket) {
        RedPacketFragment fragment = new RedPacketFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_AMOUNT, redPacket.amount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setPresenter(RedPacketPresenter presenter) {
        this.presenter = presenter;
        setBasePresenter(presenter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.gcdialogs_fragment_red_packet;
    }

    @Override
    protected boolean isCanceledOnTouchOutside() {
        return false;
    }

    @Override
    protected void setWindowParams(WindowManager.LayoutParams windowParams) {
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected void init(Bundle savedInstanceState, Bundle arguments) {
        hideTitleBar();
        editable(false);
        ((TextView) contentView.findViewById(R.id.gcdialogs_red_packet_total)).setText(getString(R.string.gcdialogs_red_packet_pool, arguments.getInt(KEY_AMOUNT)));
        contentView.findViewById(R.id.gcdialogs_red_packet_item).setOnClickListener(v -> {
            presenter.robRedPacket();
            View rain = contentView.findViewById(R.id.gcdialogs_red_packet_rain);
            // Each tap grabs first, then moves the packet to a random spot inside the rain area.
            // max(0, …) keeps the range from going negative when the area is smaller than the
            // packet or not yet laid out. For example, a 1000 px wide area and a 200 px packet
            // give an x offset in [0, 800).
            v.setTranslationX(random.nextFloat() * Math.max(0, rain.getWidth() - v.getWidth()));
            v.setTranslationY(random.nextFloat() * Math.max(0, rain.getHeight() - v.getHeight()));
        });
        contentView.findViewById(R.id.gcdialogs_red_packet_close).setOnClickListener(v -> dismissAllowingStateLoss());
        // The presenter is started last, after the listeners are set, because the countdown it
        // starts calls back into this view straight away.
        presenter.subscribe();
    }

    void showCountDown(int seconds) {
        ((TextView) contentView.findViewById(R.id.gcdialogs_red_packet_countdown)).setText(getString(R.string.gcdialogs_red_packet_countdown, seconds));
    }

    /**
     * Both strings are formatted with points and total, so even the empty message can show the
     * running total. For example, a tap worth 0 after 30 points formats (0, 30).
     */
    void showRobbed(int points, int total) {
        ((TextView) contentView.findViewById(R.id.gcdialogs_red_packet_score)).setText(
                getString(points > 0 ? R.string.gcdialogs_red_packet_got : R.string.gcdialogs_red_packet_empty, points, total));
    }

    /**
     * Hides the rain and shows the result panel; a total of 0 picks the nothing-grabbed message
     * instead of the formatted total.
     */
    void showResult(int total) {
        contentView.findViewById(R.id.gcdialogs_red_packet_rain).setVisibility(View.GONE);
        contentView.findViewById(R.id.gcdialogs_red_packet_result_container).setVisibility(View.VISIBLE);
        ((TextView) contentView.findViewById(R.id.gcdialogs_red_packet_result)).setText(
                total > 0 ? getString(R.string.gcdialogs_red_packet_result, total) : getString(R.string.gcdialogs_red_packet_none));
    }
}
