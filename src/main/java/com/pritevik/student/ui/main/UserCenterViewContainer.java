/*
 * Shows the signed-in user's profile page: a circular avatar, the bound user fields and six menu
 * rows that each open their own screen. With no user, it shows an error view that opens the login
 * screen instead. Login and logout bus events, registered on attach, switch between these two
 * states. Detaching unregisters the events and drops the row click subscriptions. Row clicks are
 * subscribed anew on every call to showUser.
 */
package com.pritevik.student.ui.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.design.R;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.util.AttributeSet;
import android.view.View;

import com.pritevik.student.account.UserSession;
import com.pritevik.student.databinding.UserCenterBinding;
import com.pritevik.student.ui.infor.MyCollectActivity;
import com.pritevik.student.ui.infor.PropertyInforActivity;
import com.pritevik.student.ui.login.LoginActivity;
import com.pritevik.student.ui.order.StudentOrderListActivity;
import com.pritevik.student.ui.pay.CuoponListActivity;
import com.pritevik.student.ui.services.ServiceListActivity;
import com.pritevik.student.ui.setting.SettingsActivity;
import com.zenvavex.base.bean.User;
import com.pritevik.amigodata.bus.EventBus;
import jp.wasabeef.glide.transformations.CropCircleTransformation;
import com.zenvavex.base.view.MultiStateView;

import rx.Observable;
import rx.android.view.OnClickEvent;
import rx.android.view.ViewObservable;
import rx.subscriptions.CompositeSubscription;

public class UserCenterViewContainer extends MultiStateView {
    private UserCenterBinding binding;
    private Observable<User> loginSubscription;
    private Observable<String> logoutSubscription;
    // the menu rows' clicks of the user shown; cleared when another is shown or the view detaches
    private final CompositeSubscription clickSubscriptions = new CompositeSubscription();

    public UserCenterViewContainer(Context context) {
        super(context);
    }

    public UserCenterViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserCenterViewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Bound first, because both showUser and the error branch read binding.
        binding = (UserCenterBinding) android.databinding.DataBindingUtil.bind(this);
        User user = UserSession.getUser(getContext());
        // Registered under the same keys that onDetachedFromWindow unregisters. A login event
        // re-renders the page with the user carried by the event.
        loginSubscription = EventBus.getInstance().register("com.example.base.login_action", User.class);
        loginSubscription.subscribe(this::refreshUser, Throwable::printStackTrace);
        logoutSubscription = EventBus.getInstance().register("com.example.base.logout_action", String.class);
        logoutSubscription.subscribe(this::showLogoutError, Throwable::printStackTrace);
        // Without a stored user, the error view becomes the sign-in button.
        if(user != null) {
            showUser(user);
        }else {
            binding.stateView.setViewState(MultiStateView.ViewState.ERROR);
            binding.stateView.getView(ViewState.ERROR).setOnClickListener(this::openLogin);
        }
    }
    private void refreshUser(User user) {
        showUser(user);
    }
    /**
     * Logout switches to the error state and makes that view open the login screen with the same
     * slide-up animation as openLogin.
     */
    private void showLogoutError(String ignoredError) {
        binding.stateView.setViewState(MultiStateView.ViewState.ERROR);
        binding.stateView.getView(ViewState.ERROR).setOnClickListener(this::openLoginFromButton);
    }

    private void openLoginFromButton(View loginFromlayout) {
        // CLEAR_TOP brings an existing login activity to the front and finishes the activities
        // above it. The support library's bottom slide animations play on entry and exit.
        ActivityCompat.startActivity((Activity)getContext(), new Intent(getContext(), LoginActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                , ActivityOptionsCompat.makeCustomAnimation(getContext(), R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_bottom).toBundle());
    }

    private void openLogin(View loginFromBtn) {
        ActivityCompat.startActivity((Activity)getContext(), new Intent(getContext(), LoginActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                , ActivityOptionsCompat.makeCustomAnimation(getContext(), R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_bottom).toBundle());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getInstance().unregister("com.example.base.login_action", loginSubscription);
        EventBus.getInstance().unregister("com.example.base.logout_action", logoutSubscription);
        // clear() unsubscribes the row clicks but leaves the final composite usable, so a later
        // attach can add to it again. unsubscribe() would cause every later add to be unsubscribed
        // at once.
        clickSubscriptions.clear();
    }

    private void showUser(User user) {
        binding.stateView.setViewState(MultiStateView.ViewState.CONTENT);
        // A missing headimg loads an empty string, so the placeholder stays. The image is cropped
        // to a circle using Glide's shared bitmap pool.
        com.bumptech.glide.Glide.with(getContext()).load(user.headimg == null ? "" : user.headimg.thumb)
                .bitmapTransform(new CropCircleTransformation(com.bumptech.glide.Glide.get(getContext()).getBitmapPool()))
                .placeholder(com.pritevik.student.online.R.mipmap.default_user_head_pic_cricle).crossFade().into(binding.headImage);
        binding.setUser(user);

        // Cleared before adding, so repeated logins don't leave duplicate handlers that would open
        // each screen twice per tap.
        clickSubscriptions.clear();
        clickSubscriptions.add(ViewObservable.clicks(binding.servicesItem).subscribe(this::openServices, Throwable::printStackTrace));
        clickSubscriptions.add(ViewObservable.clicks(binding.settingsItem).subscribe(this::openSettings, Throwable::printStackTrace));
        clickSubscriptions.add(ViewObservable.clicks(binding.ordersItem).subscribe(this::openOrders, Throwable::printStackTrace));
        clickSubscriptions.add(ViewObservable.clicks(binding.couponsItem).subscribe(this::openCoupons, Throwable::printStackTrace));
        clickSubscriptions.add(ViewObservable.clicks(binding.propertyItem).subscribe(this::openProperty, Throwable::printStackTrace));
        clickSubscriptions.add(ViewObservable.clicks(binding.collectItem).subscribe(this::openCollect, Throwable::printStackTrace));
    }

    /**
     * Each row opens its screen with no options bundle and no custom animation.
     */
    final void openServices(OnClickEvent ignored) {
        ActivityCompat.startActivity((Activity)getContext(), new Intent(getContext(), ServiceListActivity.class), null);
    }
    final void openSettings(OnClickEvent ignored) {
        ActivityCompat.startActivity((Activity)getContext(), new Intent(getContext(), SettingsActivity.class), null);
    }
    final void openOrders(OnClickEvent ignored) {
        ActivityCompat.startActivity((Activity)getContext(), new Intent(getContext(), StudentOrderListActivity.class), null);
    }

    final void openCoupons(OnClickEvent ignored) {
        ActivityCompat.startActivity((Activity)getContext(), new Intent(getContext(), CuoponListActivity.class), null);
    }

    private void openProperty(OnClickEvent ignored) {
        ActivityCompat.startActivity((Activity)getContext(), new Intent(getContext(), PropertyInforActivity.class), null);
    }

    private void openCollect(OnClickEvent ignored) {
        ActivityCompat.startActivity((Activity)getContext(), new Intent(getContext(), MyCollectActivity.class), null);
    }
}
