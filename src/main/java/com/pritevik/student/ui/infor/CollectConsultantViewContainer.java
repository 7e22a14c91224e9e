/*
 * A frame layout that lists the consultants the signed-in user has collected and opens a
 * consultant's page when one is tapped. On attach it registers with the application's user
 * presenter, binds its children, adds the divider the first time, and requests the collected
 * consultants with the session token. showConsultants then installs an adapter over the returned
 * list and keeps that list for click lookups. Detaching from the window also detaches it from the
 * presenter, and load errors appear as a short toast.
 */
package com.pritevik.student.ui.infor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.pritevik.student.AmigoApplication;
import com.pritevik.student.account.UserSession;
import com.pritevik.student.adapter.ConsultantListAdapter;
import com.pritevik.student.databinding.CollectConsultantBinding;
import com.zenvavex.base.adapter.OrderItemClickListener;
import com.zenvavex.base.adapter.PaddingStartItemDividerItemDecoration;
import com.zenvavex.base.bean.User;
import com.zenvavex.base.presenter.user.CollectConsultantListView;
import com.zenvavex.base.presenter.user.UserPresenter;

import java.util.List;

public class CollectConsultantViewContainer extends FrameLayout implements OrderItemClickListener, CollectConsultantListView {
    private CollectConsultantBinding binding;
    /**
     * Supplied through setCallbacks. onAttachedToWindow calls it, so it has to be set before the
     * view is attached.
     */
    private UserPresenter presenter;
    /**
     * Backing list of the current adapter; onItemClick indexes it with adapter positions.
     */
    private List<User> consultants;

    public CollectConsultantViewContainer(Context context) {
        super(context);
    }

    public CollectConsultantViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CollectConsultantViewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AmigoApplication.get(getContext()).getUserPresenter().attachView(this);
        // Binding happens on attach so the inflated children already exist. A second attach gets
        // the same binding and list, so the divider is added on the first attach only.
        boolean firstBind = binding == null;
        binding = (CollectConsultantBinding) DataBindingUtil.bind(this);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        if (firstBind) {
            binding.recyclerView.addItemDecoration(new ConsultantItemDecoration(this));
        }
        // Every attach reloads the list, so coming back on screen shows fresh data.
        presenter.loadCollectedConsultants(UserSession.getToken(getContext()));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AmigoApplication.get(getContext()).getUserPresenter().detachView(this);
    }

    @Override
    public void showConsultants(Pair<Integer, List<User>> consultant_lists) {
        // Only the list half of the pair is used; the Integer is ignored.
        consultants = consultant_lists.second;
        ConsultantListAdapter adapter = new ConsultantListAdapter(consultant_lists.second);
        adapter.setOnItemClickListener(this);
        // A new adapter replaces the old one on each result, rather than the old adapter being
        // updated.
        binding.recyclerView.setAdapter(adapter);
    }

    @Override
    public void onError(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setCallbacks(UserPresenter callbacks) {
        this.presenter = callbacks;
    }

    @Override
    public boolean isModal() {
        return false;
    }

    @Override
    public void onItemClick(View view, int position) {
        User consultant = consultants.get(position);
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // start the drawing animation from the horizontal center of the clicked item
        location[0] += view.getWidth() / 2;
        // With an item at x 40 and 300 pixels wide, the x sent is 190, while y stays at the item's
        // top edge. Passing 0 and 0 to the custom animation asks for no window transition, and the
        // context must be an Activity for the cast.
        ActivityCompat.startActivity((Activity) getContext(), new Intent(getContext(), LookUpConsultantActivity.class).putExtra("arg_consultant", consultant).putExtra("arg_drawing_start_loaction", location), ActivityOptionsCompat.makeCustomAnimation(getContext(), 0, 0).toBundle());
    }

    /** The divider under each consultant. */
    static final class ConsultantItemDecoration extends PaddingStartItemDividerItemDecoration {
        /**
         * Only forwards the container's context; all drawing comes from the base decoration.
         */
        ConsultantItemDecoration(CollectConsultantViewContainer container) {
            super(container.getContext());
        }
    }
}
