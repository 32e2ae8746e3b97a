package com.baijiayun.liveuibase.chat.privatechat;

import com.baijiayun.livebase.base.BasePresenter;
import com.baijiayun.livebase.base.BaseView;
import com.baijiayun.livebase.models.imodels.IUserModel;

/**
 * The chat user list (for @-mentions or private chat): the presenter holds the loaded users, a
 * null entry standing for the row that shows a page still loading; the view redraws on change.
 */
public interface ChatUsersContract {
    interface View extends BaseView<Presenter> {
        void notifyDataChanged();

        void privateChatUserChanged(boolean isEmpty);

        void showPrivateChatLabel(String chatName);
    }

    interface Presenter extends BasePresenter {
        IUserModel getUser(int position);

        int getCount();

        /** The room's own word for teacher / assistant, or null for the default one. */
        String getTeacherLabel();

        String getAssistantLabel();

        /** The user being whispered to, or null. */
        IUserModel getPrivateChatUser();
    }
}
