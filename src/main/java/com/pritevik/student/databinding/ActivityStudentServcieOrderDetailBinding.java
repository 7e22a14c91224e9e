/*
 * Looks up every view of the order detail screen once in the constructor. setViewModel stores the
 * model and asks for a rebind. executeBindings then copies the model's values into the views and
 * points the log link and the action button at the model's handlers. Until a model is set, the
 * views keep whatever the layout gives them.
 */
package com.pritevik.student.databinding;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritevik.student.online.R;
import com.pritevik.student.viewmodel.OrderDetailViewModel;

/** Binding of activity_student_servcie_order_detail: the order detail's texts and actions from its view model. */
public class ActivityStudentServcieOrderDetailBinding extends ViewDataBinding {

    public final Toolbar toolbar;
    public final ImageView userHeadImage;
    public final TextView textviewConsultantName;
    public final TextView textviewServiceName;
    public final TextView textviewOrderNumber;
    public final TextView textviewOrderPrice;
    public final TextView textviewServiceTime;
    public final TextView textviewOrderStatus;
    public final TextView textviewStateLogs;
    public final Button buttonOrderAction;
    /**
     * Read only in executeBindings. Nothing here observes the model, so changed values show only
     * after setViewModel is called again.
     */
    private OrderDetailViewModel viewModel;

    public ActivityStudentServcieOrderDetailBinding(View root) {
        super(root);
        toolbar = (Toolbar) root.findViewById(R.id.toolbar);
        userHeadImage = (ImageView) root.findViewById(R.id.user_head_image);
        textviewConsultantName = (TextView) root.findViewById(R.id.textview_consultant_name);
        textviewServiceName = (TextView) root.findViewById(R.id.textview_service_name);
        textviewOrderNumber = (TextView) root.findViewById(R.id.textview_order_number);
        textviewOrderPrice = (TextView) root.findViewById(R.id.textview_order_price);
        textviewServiceTime = (TextView) root.findViewById(R.id.textview_service_time);
        textviewOrderStatus = (TextView) root.findViewById(R.id.textview_order_status);
        textviewStateLogs = (TextView) root.findViewById(R.id.textview_state_logs);
        buttonOrderAction = (Button) root.findViewById(R.id.button_order_action);
    }

    public OrderDetailViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(OrderDetailViewModel viewModel) {
        this.viewModel = viewModel;
        // requestRebind schedules executeBindings instead of running it at once, so several sets
        // before the next frame lead to one pass.
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        OrderDetailViewModel model = viewModel;
        // A null model leaves the views and their listeners as they were.
        if (model == null) return;
        textviewConsultantName.setText(model.getConsultantName());
        textviewServiceName.setText(model.getServiceName());
        textviewOrderNumber.setText(model.getNumber());
        textviewOrderPrice.setText(model.getPrice());
        textviewServiceTime.setText(model.getServiceTime());
        textviewOrderStatus.setText(model.getStatus());
        // The log link is hidden when the model has no logs. Its click handler is set either way.
        textviewStateLogs.setVisibility(model.hasLogs() ? View.VISIBLE : View.GONE);
        textviewStateLogs.setOnClickListener(model::onLogsClick);
        // getActionText gives a string resource id, with 0 meaning no action. For example, 0 hides
        // the button, while any other id shows it and becomes its text through setText(int), so
        // that value must be a real string resource.
        int action = model.getActionText();
        buttonOrderAction.setVisibility(action == 0 ? View.GONE : View.VISIBLE);
        if (action != 0) buttonOrderAction.setText(action);
        // The method references are bound to this pass's model, so each rebind replaces both
        // listeners with ones for the current model.
        buttonOrderAction.setOnClickListener(model::onActionClick);
    }
}
