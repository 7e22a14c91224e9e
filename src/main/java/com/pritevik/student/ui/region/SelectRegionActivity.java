/*
 * Lets the user drill down through a region hierarchy and returns the chosen leaf region to the
 * caller. onCreate loads the sub-regions of the passed country code and hands them to showRegions,
 * which puts each level in a new PlaceholderFragment stacked in the same frame, with the
 * previously chosen region moved to the top. Tapping an item asks RegionManager for that item's
 * sub-regions: a non-empty list opens the next level through showRegions, while an empty or null
 * one reports the item through RegionSelectListener and finishes. finish() then packs the stored
 * key and value into the result, so onRegionSelected must run before it for RESULT_OK to be set.
 */
package com.pritevik.student.ui.region;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.pritevik.student.online.R;
import com.zenvavex.base.activity.BaseActvity;
import com.zenvavex.base.activity.BaseFragment;
import com.zenvavex.base.adapter.OrderItemClickListener;
import com.zenvavex.base.common.RegionManager;

import java.util.ArrayList;
import java.util.List;

public class SelectRegionActivity extends BaseActvity implements RegionSelectListener {

    /**
     * Key of the region picked earlier, from RECENTLY_REGION_PARAM; it decides which entry
     * moveRecentRegionToTop lifts to the top.
     */
    private String recentlyRegion;
    /**
     * Set only by onRegionSelected; finish() sets a result only when both this and selectedValue
     * are non-empty.
     */
    private String selectedKey;
    private String selectedValue;
    private RegionManager regionManager;

    public static final String REGIONS_PARAM = "regions_param";
    public static final String SELECTED_REGION_PARAM = "selected_region_param";
    public static final String COUNTRY_CODE_PARAM  = "country_code_param";
    public static final String RECENTLY_REGION_PARAM = "recently_region";
    //result
    public static final String SELECTREGION_VALUE_PARAM = "selectregion_value_param";
    public static final String SELECTREGION_KEY_PARAM = "selectregion_key_param";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivity_select_region);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(getString(R.string.select_region));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.toolbar_back_icon);

        recentlyRegion = getIntent().getStringExtra(RECENTLY_REGION_PARAM);

        String countryCode = getIntent().getStringExtra(COUNTRY_CODE_PARAM);
        regionManager = RegionManager.getInstance(getApplicationContext());
        // On recreation the fragment manager restores the stacked fragments itself, so the first
        // level is built only on a fresh start; with no country code nothing is shown.
        if(savedInstanceState == null && !TextUtils.isEmpty(countryCode)) {
            showRegions(regionManager.getSubRegions(countryCode));
        }
    }

    /**
     * Builds one level: reorders the list in place, passes it and the matched entry as fragment
     * arguments, and adds the fragment over the current one in the same frame.
     */
    public void  showRegions(ArrayList<String> regions) {
        String selectedRegion = moveRecentRegionToTop(regions);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(REGIONS_PARAM, regions);
        bundle.putString(SELECTED_REGION_PARAM, selectedRegion);
        PlaceholderFragment fragment = (PlaceholderFragment) PlaceholderFragment.instantiate(SelectRegionActivity.this, PlaceholderFragment.class.getName(), bundle);
        fragment.setListener(this);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The first level is added without a back-stack entry, so Back on it finishes the
        // activity; each deeper level is recorded, so Back pops to the level above.
        if(getSupportFragmentManager().findFragmentById(R.id.frame_region_list) != null) {
            transaction.addToBackStack(null);
        }
        transaction.add(R.id.frame_region_list, fragment).commit();
    }

    /**
     * Scans for the first entry whose key (text before its last '|', trimmed) occurs inside
     * recentlyRegion, moves it to index 0 of the same list and returns the whole entry; returns ""
     * when no recent region is set or none matches. Each entry must contain '|' for the substring
     * to work. Example: recentlyRegion "k2" and entries ["k1|A", "k2|B"] give the list ["k2|B",
     * "k1|A"] and return "k2|B".
     */
    private String moveRecentRegionToTop(ArrayList<String> regions) {
        //找到与最近选择的区域匹配的条目
        String selectRegionKey = "";
        if( !TextUtils.isEmpty(recentlyRegion)) {
            for (String region : regions) {
                String regionKey = region.substring(0, region.lastIndexOf("|")).trim();
                // contains rather than equals: a key matches when it is any substring of the
                // recent region, and the first such entry in list order wins.
                if(recentlyRegion.contains(regionKey)) {
                    selectRegionKey = region;
                    break;
                }
            }
            //指定区域将其移动到列表的顶部
            if(!TextUtils.isEmpty(selectRegionKey) && regions.indexOf(selectRegionKey) != 0) {
                regions.remove(selectRegionKey);
                regions.add(0, selectRegionKey);
            }
            return  selectRegionKey;
        }

        return  "";
    }

    @Override
    public void finish() {
        // Without a completed leaf selection no result is set, so the caller gets the default
        // cancelled result.
        if(!TextUtils.isEmpty(selectedValue) && !TextUtils.isEmpty(selectedKey)) {
            Intent data = new Intent();
            // The value is trimmed before returning; the key is passed unchanged.
            data.putExtra(SELECTREGION_VALUE_PARAM, selectedValue.toString().trim());
            data.putExtra(SELECTREGION_KEY_PARAM, selectedKey);
            setResult(RESULT_OK, data);
        }
        super.finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up behaves like Back: it pops one level, or finishes the activity on the first
                // level.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRegionSelected(String selectedKey, String selectedValue) {
        this.selectedValue = selectedValue;
        this.selectedKey = selectedKey;
    }

    /**
     * Shows one level of the hierarchy from its arguments and routes each tap either to the next
     * level or to the final selection.
     */
    public static class PlaceholderFragment extends BaseFragment implements OrderItemClickListener {
        private RecyclerView recyclerView;
        private List<String> regions;
        private String selectedRegion;
        private RegionAdapter regionAdapter;
        /**
         * Set by showRegions; a fragment rebuilt by the framework after recreation does not get
         * it, so onItemClick falls back to the activity.
         */
        private RegionSelectListener listener;
        private RegionManager regionManager;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
              regionManager = RegionManager.getInstance(getActivity().getApplicationContext());
            Bundle arguments = getArguments();
            if(arguments != null) {
                // If the arguments lack the list it stays null and onActivityCreated sets no
                // adapter.
                regions = arguments.getStringArrayList(REGIONS_PARAM);
                selectedRegion = arguments.getString(SELECTED_REGION_PARAM, "");
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_select_region, container, false);
        }

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            recyclerView = (RecyclerView) getView().findViewById(R.id.recyclerview_region);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            if(regions != null) {
                regionAdapter = new RegionAdapter(regions);
                regionAdapter.setSelectedRegion(selectedRegion, false);
                regionAdapter.setOnItemClickListener(this);
                recyclerView.setAdapter(regionAdapter);
            }
        }

        @Override
        public void onItemClick(View view, int position) {
            // The tapped view's tag is taken as the region key for both the sub-region lookup and
            // the reported selection.
            String tag = (String) view.getTag();
            ArrayList<String> regions = regionManager.getSubRegions(tag);
            // No sub-regions means the tapped region is a leaf: it is reported and the picker
            // closes.
            if(regions == null || regions.isEmpty() ) {
                //select return
                if(listener == null && getActivity() instanceof RegionSelectListener) {
                    listener = (RegionSelectListener) getActivity();
                }
                if(listener != null) {
                    String selectRegionValue = regionManager.getRegionValue(tag);
                    listener.onRegionSelected(tag, selectRegionValue);
                }
                view.setTag("");
                // This runs the activity's overridden finish, which turns the key and value just
                // reported into the result.
                getActivity().finish();
             } else {
                //open next
                ((SelectRegionActivity)getActivity()).showRegions(regions);
            }
        }

        public void setListener(RegionSelectListener listener) {
            this.listener = listener;
        }
    }

}

/** Told the region (its key and full name) that the user picked at the last level. */
interface RegionSelectListener {
    void onRegionSelected(String selectedKey, String selectedValue);
}
