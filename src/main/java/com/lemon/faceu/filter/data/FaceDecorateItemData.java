/*
 * Supplies resource ids for the face-decorate panel: four-entry face-shape tables and
 * sixteen-entry item tables. The item tables are parallel, so position i has icon
 * `panelIconIds[i]`, name `itemNameIds[i]` and type `itemTypeIds[i]`. `getItemName` instead looks
 * up by type code. `getFaceShapeName` finds where a resource id sits in the "beautify" category
 * and uses that position in the shape name table.
 */
package com.lemon.faceu.filter.data;

import android.content.Context;

import com.lemon.faceu.common.effectstg.FilterInfo;
import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.filter.data.data.FilterDataManager;
import com.lemon.faceu.libfilter.R;

import java.util.List;

public class FaceDecorateItemData {

    /**
     * The three face-shape tables are indexed by a filter's position in the "beautify" category's
     * filter list.
     */
    private final int[] faceShapeDrawablesW = new int[] {
            R.drawable.bg_nature_face_selector_w,  //自然脸
            R.drawable.bg_long_face_selector_w,    //鹅蛋脸
            R.drawable.bg_round_face_selector_w,   //圆脸
            R.drawable.bg_classic_face_selector_w, //老脸
    };

    private final int[] faceShapeDrawablesB = new int[] {
            R.drawable.bg_nature_face_selector_b,
            R.drawable.bg_long_face_selector_b,
            R.drawable.bg_round_face_selector_b,
            R.drawable.bg_classic_face_selector_b,
    };

    private final int[] faceShapeNameIds = new int[] {
            R.string.str_normal_face,
            R.string.str_long_face,
            R.string.str_round_face,
            R.string.str_old_face,
    };

    /**
     * Its order must match `itemNameIds` and `itemTypeIds`; reorder all three together.
     */
    private final int[] panelIconIds = new int[]{
            R.drawable.panel_ic_skin_w,
            R.drawable.panel_ic_white_w,
            R.drawable.panel_ic_smaller_w,
            R.drawable.panel_ic_width_w,
            R.drawable.panel_ic_cheekbone_w,
            R.drawable.panel_ic_mandible_w,
            R.drawable.panel_ic_resize_w,
            R.drawable.panel_ic_narrow_w,
            R.drawable.panel_ic_elongate_w,

            R.drawable.panel_ic_nasolabialfolds_w,
            R.drawable.panel_ic_chin_w,
            R.drawable.panel_ic_forehead_w,
            R.drawable.panel_ic_slant_w,
            R.drawable.panel_ic_mouth_w,
            R.drawable.panel_ic_tooth_w,
            R.drawable.panel_ic_smile_w,
    };

    private final int[] itemNameIds = new int[]{
            R.string.str_beauty_smooth,
            R.string.str_white_filter,
            R.string.str_decorate_small_face,
            R.string.str_narrow_face,
            R.string.cheekbone,
            R.string.mandible,
            R.string.str_eye,
            R.string.str_nose,
            R.string.slender_nose,
            R.string.nasolabial_folds,
            R.string.str_jaw,
            R.string.str_forehead,
            R.string.str_canthus_angle,
            R.string.mouth,
            R.string.whitening_teeth,
            R.string.smile_on_lips,
    };

    // 与 itemNameIds 一一对应的部位类型
    private final int[] itemTypeIds = new int[]{
            10002,
            13,
            2,
            7,
            8,
            9,
            1,
            4,
            10,
            14,
            3,
            5,
            6,
            11,
            15,
            12,
    };

    /**
     * Only `getName` reads this; `getFaceShapeName` uses the `AppSettings` context instead.
     */
    private Context mContext;


    public FaceDecorateItemData(Context context) {
        mContext = context;
    }

    /**
     * Returns the field's own array, so writes to it change this instance's table.
     */
    public int[] getFaceShapeDrawablesW() {
        return faceShapeDrawablesW;
    }

    public int[] getFaceShapeDrawablesB() {
        return faceShapeDrawablesB;
    }

    public int[] getFaceShapeNameIds() {
        return faceShapeNameIds;
    }

    //根据当前选中的脸型获取对应的名称
    public String getFaceShapeName(long selectFaceShareId) {
        // If the category is missing or its list is null or empty, the name for the normal face is
        // returned.
        FilterCategory category = FilterDataManager.getInstance().getCategoryByName("beautify");
        if(category==null || category.getFilterInfoList()==null || category.getFilterInfoList().isEmpty())
            return AppSettings.getInstance().getContext().getString(R.string.str_normal_face);

        List<FilterInfo> filterList = category.getFilterInfoList();
        // Stays 0 when no filter has the id, so an unknown id also yields the first shape name. An
        // id found at position 2 yields the third entry, the round-face name.
        int selectIndex = 0;
        for(int i=0;i<filterList.size();i++) {
            if(filterList.get(i).getResourceId()==selectFaceShareId)
            {
                selectIndex = i;
                break;
            }
        }
        int faceShapeNameIds[] = getFaceShapeNameIds();
        return AppSettings.getInstance().getContext().getString(faceShapeNameIds[selectIndex]);
    }


    /**
     * Uses the context passed in. Unknown types give an empty string. Type 10001 is handled here
     * although it is not in `itemTypeIds`.
     */
    public String getItemName(Context context, int type) {
        String name = "";
        switch (type) {
            case 10001:
                name = context.getString(R.string.str_entirety);
                break;
            case 10002:
                name = context.getString(R.string.str_beauty_smooth);
                break;
            case 2:
                name = context.getString(R.string.str_decorate_small_face);
                break;
            case 7:
                name = context.getString(R.string.str_narrow_face);
                break;
            case 8:
                name = context.getString(R.string.cheekbone);
                break;
            case 13:
                name = context.getString(R.string.str_white_filter);
                break;
            case 9:
                name = context.getString(R.string.mandible);
                break;
            case 1:
                name = context.getString(R.string.str_eye);
                break;
            case 4:
                name = context.getString(R.string.str_nose);
                break;
            case 10:
                name = context.getString(R.string.slender_nose);
                break;
            case 14:
                name = context.getString(R.string.nasolabial_folds);
                break;
            case 3:
                name = context.getString(R.string.str_jaw);
                break;
            case 5:
                name = context.getString(R.string.str_forehead);
                break;
            case 6:
                name = context.getString(R.string.str_canthus_angle);
                break;
            case 11:
                name = context.getString(R.string.mouth);
                break;
            case 15:
                name = context.getString(R.string.whitening_teeth);
                break;
            case 12:
                name = context.getString(R.string.smile_on_lips);
                break;
        }
        return name;
    }

    /**
     * Out of range gives null here, while `getPanelIcon` and `getItemType` give -1.
     */
    public String getName(int index) {
        if (index >= itemNameIds.length || index < 0) {
            return null;
        }
        return mContext.getString(itemNameIds[index]);
    }

    public int getPanelIcon(int index) {
        if (index >= panelIconIds.length || index < 0) {
            return -1;
        }
        return panelIconIds[index];
    }

    public int getItemType(int index) {
        if (index >= itemTypeIds.length || index < 0) {
            return -1;
        }
        return itemTypeIds[index];
    }

    /**
     * Equals 16, the length shared by the item tables.
     */
    public int getItemCount() {
        return itemTypeIds.length;
    }
}
