/*
 * Binds the user-center page: the constructor finds the avatar, state view and each menu row once,
 * and the single user variable drives only the name text. setUser stores the user and requests a
 * rebind, and executeBindings then writes the name; the avatar, state view and rows are never set
 * by this binding.
 */
package com.pritevik.student.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritevik.student.online.R;
import com.zenvavex.base.bean.User;
import com.zenvavex.base.view.MultiStateView;

/** fragment_user_center (bound by UserCenterViewContainer, its root): my page; user: my name. */
public class UserCenterBinding extends ViewDataBinding {

    public final MultiStateView stateView;
    public final ImageView headImage;
    public final TextView userName;
    public final View servicesItem;
    public final View ordersItem;
    public final View couponsItem;
    public final View propertyItem;
    public final View collectItem;
    public final View settingsItem;
    private User user;

    public UserCenterBinding(View root) {
        super(root);
        stateView = (MultiStateView) root.findViewById(R.id.state_view);
        headImage = (ImageView) root.findViewById(R.id.head_image);
        userName = (TextView) root.findViewById(R.id.user_name);
        servicesItem = root.findViewById(R.id.services_item);
        ordersItem = root.findViewById(R.id.orders_item);
        couponsItem = root.findViewById(R.id.coupons_item);
        propertyItem = root.findViewById(R.id.property_item);
        collectItem = root.findViewById(R.id.collect_item);
        settingsItem = root.findViewById(R.id.settings_item);
    }

    /**
     * Null is accepted and clears the name on the next bind; the rebind is only requested here, so
     * the text changes afterwards, not during this call.
     */
    public void setUser(User user) {
        this.user = user;
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        // A null user writes an empty string rather than leaving the old name, so clearing the
        // user also clears the label.
        userName.setText(user == null ? "" : user.uname);
    }
}
