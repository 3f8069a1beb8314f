/*
 * Holds two nine-entry tables for beauty features, one of name string ids and one of indexes, plus
 * the context it was built with. `getFeatureIndex` looks up a position in the index table with a
 * bounds check.
 */
package com.lemon.faceu.filter.data;

import android.content.Context;

import com.lemon.faceu.libfilter.R;

public class FaceBeautyIdMapper {
    private final int[] faceFeatureNameIds = new int[]{
            R.string.str_beauty_smooth,
            R.string.str_white_filter,
            R.string.str_decorate_small_face,
            R.string.str_narrow_face,
            R.string.cheekbone,
            R.string.mandible,
            R.string.str_eye,
            R.string.str_nose,
            R.string.slender_nose,
    };

    private final int[] faceFeatureIndexes = new int[]{
            0,
            1,
            2,
            3,
            4,
            5,
            6,
            7,
            8
    };

    private Context mContext;

    public FaceBeautyIdMapper(Context context) {
        mContext = context;
    }

    /**
     * Any position outside 0..8 gives -1. Inside that range the table maps each position to
     * itself, so 3 gives 3.
     */
    public int getFeatureIndex(int defIdx) {
        if (defIdx >= faceFeatureIndexes.length || defIdx < 0) {
            return -1;
        }
        return faceFeatureIndexes[defIdx];
    }

}
