/*
 * The emoji panel's presenter: holds the room's expressions and hands the picked one to the
 * panel.
 */
package com.baijiayun.livebase.widgets.emoji;

import com.baijiayun.livebase.models.LPExpressionModel;

import java.util.List;

public class EmojiPresenter {
    private final EmojiFragment view;
    private final List<LPExpressionModel> expressions;

    public EmojiPresenter(EmojiFragment view, List<LPExpressionModel> expressions) {
        this.view = view;
        this.expressions = expressions;
    }

    public int getCount() {
        return expressions.size();
    }

    public LPExpressionModel getItem(int position) {
        return expressions.get(position);
    }

    public void selectEmoji(int position) {
        view.onEmojiSelected(expressions.get(position));
    }
}
