package com.pritevik.student.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.ImageView;

import com.pritevik.student.online.R;

/** home_item_view: a recommended consultant's banner, the first one under the section header. */
public class HomeItemViewBinding extends ViewDataBinding {

    public final View sectionHeader;
    public final ImageView bannerImage;

    public HomeItemViewBinding(View root) {
        super(root);
        sectionHeader = root.findViewById(R.id.section_header);
        bannerImage = (ImageView) root.findViewById(R.id.banner_image);
    }
}
