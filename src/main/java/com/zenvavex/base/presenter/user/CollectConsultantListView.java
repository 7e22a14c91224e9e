/*
 * Gets the followed consultants from UserPresenter.loadCollectedConsultants as a page, or its
 * failure message.
 */
package com.zenvavex.base.presenter.user;

import android.util.Pair;
import com.zenvavex.base.bean.User;
import com.zenvavex.base.mvp.MvpView;
import java.util.List;

/** The consultants the user follows (one page). */
public interface CollectConsultantListView extends MvpView<UserPresenter> {

    /**
     * Page number first; that loader always sends 1.
     */
    void showConsultants(Pair<Integer, List<User>> consultants);

    void onError(String message);
}
