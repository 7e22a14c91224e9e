/*
 * Fills the navigation drawer with the user's avatar and name, a menu list built from
 * student_left_menu, and a back button. The host passes its DrawerLayout through setUp. Both
 * closing paths check that reference for null. A menu row goes to selectItem, which checks the
 * row, closes the drawer and opens the matching screen only when UserSession.checkLogin returns
 * true. onResume refreshes the header from the session each time, so a login or logout elsewhere
 * shows up on return.
 */
package com.pritevik.student.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pritevik.student.account.UserSession;
import com.pritevik.student.adapter.MenuAdapter;
import com.pritevik.student.online.R;
import com.pritevik.student.ui.infor.PropertyInforActivity;
import com.pritevik.student.ui.order.StudentOrderListActivity;
import com.pritevik.student.ui.pay.CuoponListActivity;
import com.pritevik.student.ui.services.ServiceListActivity;
import com.pritevik.student.ui.setting.SettingsActivity;
import com.zenvavex.base.activity.BaseFragment;
import com.zenvavex.base.bean.User;

import java.util.Arrays;

public class NavigationDrawerFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The Bundle key under which onSaveInstanceState stores selectedPosition.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";
    /**
     * These row indices are the ones selectItem handles. Any other index only checks the row and
     * closes the drawer.
     */
    public static final int POSITION_SERVICES = 0;
    public static final int POSITION_ORDERS = 1;
    public static final int POSITION_COUPONS = 2;
    public static final int POSITION_SETTINGS = 3;
    private int selectedPosition = 0;
    /**
     * Null until setUp runs, so selectItem and the back button both check it.
     */
    DrawerLayout drawerLayout;
    private ListView menuList;
    private ImageView headerImage;
    private TextView nameText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up here because the fragment's view exists once onCreateView has run.
        setHasOptionsMenu(true);

        headerImage = (ImageView)findView(R.id.imageview_student_header);
        headerImage.setOnClickListener(this);
        nameText = (TextView)findView(R.id.textview_student_name);
        menuList = (ListView)findView(R.id.listview_menu);
        menuList.setOnItemClickListener(new DrawerMenuItemClickListener(this));
        // The menu labels come from a string array, so their order must match the POSITION
        // constants.
        menuList.setAdapter(new MenuAdapter(Arrays.asList(getResources().getStringArray(R.array.student_left_menu)), getActivity(), menuList));
        // Marks the row held in selectedPosition, 0 by default.
        menuList.setItemChecked(selectedPosition, true);
        findView(R.id.button_back).setOnClickListener(new BackButtonClickListener(this));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
    }

    /**
     * Keeps the drawer for later closing and draws its shadow on the start edge.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        this.drawerLayout = drawerLayout;
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
    }

    void selectItem(int position) {
        selectedPosition = position;
        // The list may not exist yet if selectItem runs before onActivityCreated.
        if(menuList != null){
            menuList.setItemChecked(position, true);
        }
        if(drawerLayout != null){
            drawerLayout.closeDrawer(GravityCompat.START);
        }

        // Each menu entry requires a logged-in user
        if(position == POSITION_SERVICES){
           // The screen opens only when checkLogin returns true, and nothing else happens
           // otherwise.
           if(UserSession.checkLogin(getActivity())){
               startActivity(new Intent(getActivity(), ServiceListActivity.class));
           }
        }else if(position == POSITION_ORDERS){
            if(UserSession.checkLogin(getActivity())) {
                startActivity(new Intent(getActivity(), StudentOrderListActivity.class));
            }
        }else if(position == POSITION_COUPONS){
            if(UserSession.checkLogin(getActivity())) {
                startActivity(new Intent(getActivity(), CuoponListActivity.class));
            }
        }else if(position == POSITION_SETTINGS){
            if(UserSession.checkLogin(getActivity())) {
                // Passing null options makes this a plain start with no transition bundle.
                ActivityCompat.startActivity(getActivity(), new Intent(getActivity(), SettingsActivity.class), null);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // With no session user, the name is cleared and the avatar goes back to the default
        // picture.
        User user = UserSession.getUser(getActivity());
        if(user != null){
            if(user.headimg != null){
                // Loads the thumbnail URL, showing the default avatar until the image arrives,
                // then centre-crops it with a cross-fade.
                com.bumptech.glide.Glide.with(headerImage.getContext()).load(user.headimg.thumb)
                        .placeholder(R.mipmap.default_user_head_pic)
                        .centerCrop()
                        .crossFade()
                        .into(headerImage);
            }
            nameText.setText(user.uname);
        }else{
            nameText.setText("");
            headerImage.setImageResource(R.mipmap.default_user_head_pic);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_POSITION, selectedPosition);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.imageview_student_header:
                // The profile screen also requires a passing login check.
                if(UserSession.checkLogin(getActivity())){
                    startActivity(new Intent(getActivity(), PropertyInforActivity.class));
                }
            break;
        }

    }

    /** A menu row opens its screen. */
    static final class DrawerMenuItemClickListener implements AdapterView.OnItemClickListener {
        private final NavigationDrawerFragment fragment;

        DrawerMenuItemClickListener(NavigationDrawerFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Routes the tapped row's position into the same logic as programmatic selection.
            fragment.selectItem(position);
        }
    }

    /** The back button closes the drawer. */
    static final class BackButtonClickListener implements View.OnClickListener {
        private final NavigationDrawerFragment fragment;

        BackButtonClickListener(NavigationDrawerFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            // Closes only the start-edge drawer, and does nothing before setUp.
            if (fragment.drawerLayout != null) {
                fragment.drawerLayout.closeDrawer(GravityCompat.START);
            }
        }
    }
}
