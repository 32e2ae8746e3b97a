package com.baijiayun.groupclassui.window.toolbox.smallblackboard;

import com.baijiayun.livebase.models.imodels.IUserModel;
import com.baijiayun.livecore.models.LPSnippetPullResModel;

import java.util.List;

/** Helpers of the small-blackboard window. */
public class SbbUtils {
    /** The number of the last user in a pull response (participants, else submitters), the next page's cursor; "" when none. */
    public static String getLastUserNumber(LPSnippetPullResModel model) {
        List<IUserModel> list = model.userParticipatedList != null && !model.userParticipatedList.isEmpty()
                ? model.userParticipatedList : model.userSubmittedList;
        return list == null || list.isEmpty() ? "" : list.get(list.size() - 1).getNumber();
    }
}
