/*
 * Supplies the four main tabs to a view pager. The title array, loaded once in the constructor,
 * gives both the page count and each tab's label, and getItem builds a fresh fragment by class
 * name for positions 0 to 3. Because getItemPosition answers POSITION_NONE for every page, a data
 * change rebuilds every page through getItem.
 */
package com.pritevik.student.ui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import kotlin.jvm.internal.Intrinsics;

import com.pritevik.student.online.R;
import com.pritevik.student.ui.circle.ConversationListFragment;
import com.pritevik.student.ui.found.FoundFragment;
import com.pritevik.student.ui.main.HomeFragment;
import com.pritevik.student.ui.user.UserProfileFragment;

public final class MainPagerAdapter extends FragmentStatePagerAdapter {

    private final Context context;
    private final FragmentManager fragmentManager;
    private String[] titles;

    public MainPagerAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.fragmentManager = fragmentManager;
        this.context = context;
        // Read only once, so later resource changes are not seen by getCount or getPageTitle.
        String[] titleArray = this.context.getResources().getStringArray(R.array.k);
        this.titles = titleArray;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // Positions 0 to 3 map to HomeFragment, FoundFragment, ConversationListFragment and
        // UserProfileFragment; any other position returns null.
        switch(position) {
            case 0:
                fragment = Fragment.instantiate(this.context, HomeFragment.class.getName());
                break;
            case 1:
                fragment = Fragment.instantiate(this.context, FoundFragment.class.getName());
                break;
            case 2:
                fragment = Fragment.instantiate(this.context, ConversationListFragment.class.getName());
                break;
            case 3:
                fragment = Fragment.instantiate(this.context, UserProfileFragment.class.getName());
        }

        return fragment;
    }

    @Override
    public int getCount() {
        String[] titles = this.titles;
        Integer count;
        if (titles != null) {
            count = titles.length;
        } else {
            count = null;
        }

        // Intrinsics.throwNpe throws a NullPointerException when the title array is missing, so
        // the result is either the array length or an exception.
        if (count == null) {
            Intrinsics.throwNpe();
        }

        return count.intValue();
    }

    // The tab titles come from the same array as the number of pages
    @Override
    public CharSequence getPageTitle(int position) {
        return this.titles[position];
    }

    @Override
    public int getItemPosition(Object item) {
        // Every notifyDataSetChanged drops and recreates all pages.
        return POSITION_NONE;
    }

}
