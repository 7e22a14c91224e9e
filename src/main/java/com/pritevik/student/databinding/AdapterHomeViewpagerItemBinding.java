/*
 * Finds the banner image of one home pager page once at construction. It binds no variables, so
 * filling the image is left to the code holding this binding.
 */
package com.pritevik.student.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.ImageView;

import com.pritevik.student.online.R;

/** adapter_home_viewpager_item: one article's banner in the home header. */
public class AdapterHomeViewpagerItemBinding extends ViewDataBinding {

    public final ImageView bannerImage;

    public AdapterHomeViewpagerItemBinding(View root) {
        super(root);
        bannerImage = (ImageView) root.findViewById(R.id.banner_image);
    }
}
