package com.lemon.faceu.common.utlis;

import android.util.SparseArray;

import com.lemon.faceu.common.R;
import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.common.util.ViewUtils;
import com.lm.components.utils.LocaleUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Static registry of the built-in watermarks, filled once at class load from the stored selection
 * and the locale. Id 99 is the "none" entry. Every registered entry is also in watermarkMap under
 * its id.
 */
public class WaterMarkManager {
    private static SparseArray<WaterMarkEntity> watermarkMap = new SparseArray<>();
    private static List<WaterMarkEntity> conciseList = new ArrayList<>();
    private static List<WaterMarkEntity> sceneryList = new ArrayList<>();
    private static List<WaterMarkEntity> lovelyList = new ArrayList<>();

    private static boolean enabled = true;
    /**
     * Computed once at class load, e.g. a screen 1080 px wide gives 972.
     */
    public static final float watermarkMaxWidth = ViewUtils.getScreenWidth() * 0.9f;
    public static String selectedWatermarkPath = "";
    public volatile static int selectedId;
    private static WaterMarkEntity noneWatermark;

    static {
        enabled = KVSysConfigStorage.getInstance().getInt("sys_is_watermark_enable", 1) == 1;
        selectedId = KVSysConfigStorage.getInstance().getInt("sys_selected_watermark_id", 100);
        // No entry has id 200, so that stored value falls back to 100.
        if(selectedId == 200){
            selectedId = 100;
        }
        // In Japan only ids 100 and 99 are registered, so any other stored selection becomes 100.
        if(LocaleUtils.isJapan() && selectedId != 99){
            selectedId = 100;
        }

        // Category ids follow the lists: 1 concise, 2 scenery, 3 lovely. Index sets display order
        // across categories: concise 1 and 5 to 8, scenery 2 and 4, lovely 9 and 10.
        WaterMarkEntity path1 = new WaterMarkEntity(300, 1, true, 3);
        path1.setName("watermark_img_lovely01_w");
        path1.setBgRes(R.drawable.watermark_img_lovely01_n);
        path1.setMarkRes(R.drawable.watermark_img_lovely01_w);
        path1.setPanelRes(R.drawable.watermark_img_lovely01_b);
        path1.setIndex(9);

        WaterMarkEntity path2 = new WaterMarkEntity(301, 1, true, 3);
        path2.setName("watermark_img_lovely02_w");
        path2.setBgRes(R.drawable.watermark_img_lovely02_n);
        path2.setMarkRes(R.drawable.watermark_img_lovely02_w);
        path2.setPanelRes(R.drawable.watermark_img_lovely02_b);
        path2.setIndex(10);

        WaterMarkEntity path3 = new WaterMarkEntity(201, 1, true, 2);
        path3.setName("watermark_img_scenery02_w");
        path3.setBgRes(R.drawable.watermark_img_scenery02_n);
        path3.setMarkRes(R.drawable.watermark_img_scenery02_w);
        path3.setPanelRes(R.drawable.watermark_img_scenery02_b);
        path3.setIndex(2);

        WaterMarkEntity path4 = new WaterMarkEntity(202, 1, true, 2);
        path4.setName("watermark_img_scenery03_w");
        path4.setBgRes(R.drawable.watermark_img_scenery03_n);
        path4.setMarkRes(R.drawable.watermark_img_scenery03_w);
        path4.setPanelRes(R.drawable.watermark_img_scenery03_b);
        path4.setIndex(4);

        WaterMarkEntity path5 = new WaterMarkEntity(100, 1, true, 1);
        path5.setName("watermark_img_concise01_w");
        path5.setBgRes(R.drawable.watermark_img_concise01_n);
        path5.setMarkRes(R.drawable.watermark_img_concise01_w);
        path5.setPanelRes(R.drawable.watermark_img_concise01_b);
        path5.setIndex(1);

        WaterMarkEntity path6 = new WaterMarkEntity(101, 1, true, 1);
        path6.setName("watermark_img_concise02_w");
        path6.setBgRes(R.drawable.watermark_img_concise02_n);
        path6.setMarkRes(R.drawable.watermark_img_concise02_w);
        path6.setPanelRes(R.drawable.watermark_img_concise02_b);
        path6.setIndex(5);

        WaterMarkEntity path7 = new WaterMarkEntity(102, 1, true, 1);
        path7.setName("watermark_img_concise03_w");
        path7.setBgRes(R.drawable.watermark_img_concise03_n);
        path7.setMarkRes(R.drawable.watermark_img_concise03_w);
        path7.setPanelRes(R.drawable.watermark_img_concise03_b);
        path7.setIndex(6);

        WaterMarkEntity path8 = new WaterMarkEntity(103, 2, true, 1);
        path8.setName("watermark_img_concise04_w");
        path8.setBgRes(R.drawable.watermark_img_concise04_n);
        path8.setMarkRes(R.drawable.watermark_img_concise04_w);
        path8.setPanelRes(R.drawable.watermark_img_concise04_b);
        path8.setIndex(7);

        WaterMarkEntity path9 = new WaterMarkEntity(104, 1, true, 1);
        path9.setName("watermark_img_concise05_w");
        path9.setBgRes(R.drawable.watermark_img_concise05_n);
        path9.setMarkRes(R.drawable.watermark_img_concise05_w);
        path9.setPanelRes(R.drawable.watermark_img_concise05_b);
        path9.setIndex(8);



        // Index 100 sorts the none entry after every real watermark.
        noneWatermark = new WaterMarkEntity(99, 1, true, 99);
        noneWatermark.setName("watermark_none");
        noneWatermark.setMarkRes(R.drawable.editor_ic_add_n);
        noneWatermark.setPanelRes(R.drawable.panel_ic_disable_w);
        noneWatermark.setIndex(100);


        // The Japan branch registers its own id 100 entry instead of path5. Here path1 to path9
        // are built but kept out of every list and the map.
        if(LocaleUtils.isJapan()) {
            WaterMarkEntity jp = new WaterMarkEntity(100, 1, true, 1);
            jp.setName("watermark_img_jp");
            jp.setMarkRes(R.drawable.watermark_img_jp);
            jp.setIndex(1);
            conciseList.add(jp);
            watermarkMap.put(jp.getId(), jp);

            // Registered in both branches so getNoneWatermark finds it in either locale.
            watermarkMap.put(noneWatermark.getId(), noneWatermark);
            // Only the entry matching the stored id is flagged. An id with no entry flags nothing.
            if(watermarkMap.get(selectedId) != null) {
                watermarkMap.get(selectedId).setSelected(true);
            }
        }
        else {

            lovelyList.add(path1);
            lovelyList.add(path2);

            sceneryList.add(path3);
            sceneryList.add(path4);

            conciseList.add(path5);
            conciseList.add(path6);
            conciseList.add(path7);
            conciseList.add(path8);
            conciseList.add(path9);


            watermarkMap.put(path5.getId(), path5);
            watermarkMap.put(path6.getId(), path6);
            watermarkMap.put(path7.getId(), path7);
            watermarkMap.put(path8.getId(), path8);
            watermarkMap.put(path9.getId(), path9);

            watermarkMap.put(path3.getId(), path3);
            watermarkMap.put(path4.getId(), path4);
            watermarkMap.put(path1.getId(), path1);
            watermarkMap.put(path2.getId(), path2);
            watermarkMap.put(noneWatermark.getId(), noneWatermark);

            if (watermarkMap.get(selectedId) != null) {
                watermarkMap.get(selectedId).setSelected(true);
            }
        }
    }

    /**
     * Only the none entry's selected flag changes here. The id is persisted and flushed on every
     * call, and the next class load reads it back under the same key.
     */
    public static void setSelectedWatermarkId(int id){
        selectedId = id;
        if(selectedId != 99){
            noneWatermark.setSelected(false);
        }else {
            noneWatermark.setSelected(true);
        }
        KVSysConfigStorage.getInstance().setInt("sys_selected_watermark_id", id);
        KVSysConfigStorage.getInstance().flush();
    }

    public static boolean isEnabled(){
        return enabled;
    }

    public static boolean isWatermarkOn() {
        // Selecting 99 turns the watermark off even while enabled is true.
        return enabled && selectedId != 99;
    }

    public static void setEnabled(boolean enable){
        enabled = enable;
        // Stored as 1 or 0 to match the default of 1 read at class load.
        KVSysConfigStorage.getInstance().setInt("sys_is_watermark_enable", enable ? 1 : 0);
        KVSysConfigStorage.getInstance().flush();
    }

    public static WaterMarkEntity getNoneWatermark() {
        return watermarkMap.get(99);
    }

    public static WaterMarkEntity getSelectedWatermark(){
        // Null when selectedId has no entry in the map.
        return watermarkMap.get(selectedId);
    }

    /**
     * Returns the static list itself, so changes made through it are seen by every caller.
     */
    public static List<WaterMarkEntity> getConciseList() {
        return conciseList;
    }

    public static List<WaterMarkEntity> getSceneryList() {
        return sceneryList;
    }

    public static List<WaterMarkEntity> getLovelyList() {
        return lovelyList;
    }

    public static SparseArray<WaterMarkEntity> getWatermarkMap(){
        return watermarkMap;
    }
}
