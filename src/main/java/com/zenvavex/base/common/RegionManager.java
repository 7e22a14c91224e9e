package com.zenvavex.base.common;

import android.content.Context;

import com.pritevik.student.dialogs.RegionCodes;

import java.util.ArrayList;

/**
 * Region codes ("US", "US_CA", "US_CA_LA") and their names, read from the app's region assets
 * through RegionCodes.
 */
public final class RegionManager {

    private final RegionCodes codes;

    private RegionManager(RegionCodes codes) {
        this.codes = codes;
    }

    public static RegionManager getInstance(Context context) {
        return new RegionManager(RegionCodes.Companion.getInstance(context.getApplicationContext()));
    }

    /**
     * The regions one level below key as "code|name" entries ("US_CA|California" under "US"), as
     * the old region picker lists them; empty for a region with none.
     */
    public ArrayList<String> getSubRegions(String key) {
        return codes.findEnglishCodes(key);
    }

    /** The full name of the region, from itself up to its country ("Los Angeles California United States"). */
    public String getRegionValue(String key) {
        return codes.getRegionName(key);
    }

    public String getRegionName(String key) {
        return codes.getRegionName(key);
    }
}
