/*
 * Builds the fixed catalogue of watermark options once, in a static initializer, and exposes it
 * through static accessors. The enabled flag and selected id are read from KVSysConfigStorage at
 * class load, normalised, and written back with a flush whenever a setter changes them. Entities
 * go into three category lists and a SparseArray keyed by id, and the map is what the selection
 * lookups use. The Japan locale gets a reduced catalogue. Id 99 means no watermark in both
 * branches.
 */
package com.lemon.faceu.common.utlis;

import android.util.SparseArray;

import com.lemon.faceu.common.R;
import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.common.util.ViewUtils;
import com.lm.components.utils.LocaleUtils;

import java.util.ArrayList;
import java.util.List;

public class WaterMarkManager {
    /**
     * Shared by every caller. The accessors hand out these same objects, so changes made through
     * them are seen everywhere.
     */
    private static SparseArray<WaterMarkEntity> watermarkMap = new SparseArray<>();
    private static List<WaterMarkEntity> conciseList = new ArrayList<>();
    private static List<WaterMarkEntity> sceneryList = new ArrayList<>();
    private static List<WaterMarkEntity> lovelyList = new ArrayList<>();

    private static boolean enabled = true;
    /**
     * Computed once at class load as 90% of the screen width. For example, a width of 1080 gives
     * 972.
     */
    public static final float watermarkMaxWidth = ViewUtils.getScreenWidth() * 0.9f;
    public static String selectedWatermarkPath = "";
    public volatile static int selectedId;
    private static WaterMarkEntity noneWatermark;

    static {
        // A missing key defaults to 1, so watermarks start enabled.
        enabled = KVSysConfigStorage.getInstance().getInt("sys_is_watermark_enable", 1) == 1;
        selectedId = KVSysConfigStorage.getInstance().getInt("sys_selected_watermark_id", 100);
        // No entity has id 200, so a stored 200 is redirected to the default 100.
        if(selectedId == 200){
            selectedId = 100;
        }
        // The Japan catalogue only has ids 100 and 99, so any other stored id becomes 100.
        if(LocaleUtils.isJapan() && selectedId != 99){
            selectedId = 100;
        }

        // Constructor arguments are id, type, localRes, categoryId. Category 1 holds the concise
        // entries, 2 scenery, 3 lovely and 99 the none entry. Indices set the sort order across
        // categories: 1, 2, 4, 5 … 10, with 100 for the none entry.
        WaterMarkEntity lovely1 = new WaterMarkEntity(300, 1, true, 3);
        lovely1.setName("watermark_img_lovely01_w");
        lovely1.setBgRes(R.drawable.watermark_img_lovely01_n);
        lovely1.setMarkRes(R.drawable.watermark_img_lovely01_w);
        lovely1.setPanelRes(R.drawable.watermark_img_lovely01_b);
        lovely1.setIndex(9);

        WaterMarkEntity lovely2 = new WaterMarkEntity(301, 1, true, 3);
        lovely2.setName("watermark_img_lovely02_w");
        lovely2.setBgRes(R.drawable.watermark_img_lovely02_n);
        lovely2.setMarkRes(R.drawable.watermark_img_lovely02_w);
        lovely2.setPanelRes(R.drawable.watermark_img_lovely02_b);
        lovely2.setIndex(10);

        WaterMarkEntity scenery2 = new WaterMarkEntity(201, 1, true, 2);
        scenery2.setName("watermark_img_scenery02_w");
        scenery2.setBgRes(R.drawable.watermark_img_scenery02_n);
        scenery2.setMarkRes(R.drawable.watermark_img_scenery02_w);
        scenery2.setPanelRes(R.drawable.watermark_img_scenery02_b);
        scenery2.setIndex(2);

        WaterMarkEntity scenery3 = new WaterMarkEntity(202, 1, true, 2);
        scenery3.setName("watermark_img_scenery03_w");
        scenery3.setBgRes(R.drawable.watermark_img_scenery03_n);
        scenery3.setMarkRes(R.drawable.watermark_img_scenery03_w);
        scenery3.setPanelRes(R.drawable.watermark_img_scenery03_b);
        scenery3.setIndex(4);

        WaterMarkEntity concise1 = new WaterMarkEntity(100, 1, true, 1);
        concise1.setName("watermark_img_concise01_w");
        concise1.setBgRes(R.drawable.watermark_img_concise01_n);
        concise1.setMarkRes(R.drawable.watermark_img_concise01_w);
        concise1.setPanelRes(R.drawable.watermark_img_concise01_b);
        concise1.setIndex(1);

        WaterMarkEntity concise2 = new WaterMarkEntity(101, 1, true, 1);
        concise2.setName("watermark_img_concise02_w");
        concise2.setBgRes(R.drawable.watermark_img_concise02_n);
        concise2.setMarkRes(R.drawable.watermark_img_concise02_w);
        concise2.setPanelRes(R.drawable.watermark_img_concise02_b);
        concise2.setIndex(5);

        WaterMarkEntity concise3 = new WaterMarkEntity(102, 1, true, 1);
        concise3.setName("watermark_img_concise03_w");
        concise3.setBgRes(R.drawable.watermark_img_concise03_n);
        concise3.setMarkRes(R.drawable.watermark_img_concise03_w);
        concise3.setPanelRes(R.drawable.watermark_img_concise03_b);
        concise3.setIndex(6);

        // Unlike the other catalogue entries, this one is constructed with type 2.
        WaterMarkEntity concise4 = new WaterMarkEntity(103, 2, true, 1);
        concise4.setName("watermark_img_concise04_w");
        concise4.setBgRes(R.drawable.watermark_img_concise04_n);
        concise4.setMarkRes(R.drawable.watermark_img_concise04_w);
        concise4.setPanelRes(R.drawable.watermark_img_concise04_b);
        concise4.setIndex(7);

        WaterMarkEntity concise5 = new WaterMarkEntity(104, 1, true, 1);
        concise5.setName("watermark_img_concise05_w");
        concise5.setBgRes(R.drawable.watermark_img_concise05_n);
        concise5.setMarkRes(R.drawable.watermark_img_concise05_w);
        concise5.setPanelRes(R.drawable.watermark_img_concise05_b);
        concise5.setIndex(8);



        // Index 100 places this entry after all others when sorted. It also keeps id 99 so both
        // branches can register it.
        noneWatermark = new WaterMarkEntity(99, 1, true, 99);
        noneWatermark.setName("watermark_none");
        noneWatermark.setMarkRes(R.drawable.editor_ic_add_n);
        noneWatermark.setPanelRes(R.drawable.panel_ic_disable_w);
        noneWatermark.setIndex(100);


        // The Japan branch registers its own id 100 entry instead of concise1. Here the nine
        // entries above are built but kept out of every list and the map.
        if(LocaleUtils.isJapan()) {
            // Only a mark drawable is set here, so its bg and panel resources stay 0.
            WaterMarkEntity jp = new WaterMarkEntity(100, 1, true, 1);
            jp.setName("watermark_img_jp");
            jp.setMarkRes(R.drawable.watermark_img_jp);
            jp.setIndex(1);
            conciseList.add(jp);
            watermarkMap.put(jp.getId(), jp);

            watermarkMap.put(noneWatermark.getId(), noneWatermark);
            // A selected id with no map entry leaves every flag unset, and getSelectedWatermark
            // then returns null.
            if(watermarkMap.get(selectedId) != null) {
                watermarkMap.get(selectedId).setSelected(true);
            }
        }
        else {

            lovelyList.add(lovely1);
            lovelyList.add(lovely2);

            sceneryList.add(scenery2);
            sceneryList.add(scenery3);

            conciseList.add(concise1);
            conciseList.add(concise2);
            conciseList.add(concise3);
            conciseList.add(concise4);
            conciseList.add(concise5);


            watermarkMap.put(concise1.getId(), concise1);
            watermarkMap.put(concise2.getId(), concise2);
            watermarkMap.put(concise3.getId(), concise3);
            watermarkMap.put(concise4.getId(), concise4);
            watermarkMap.put(concise5.getId(), concise5);

            watermarkMap.put(scenery2.getId(), scenery2);
            watermarkMap.put(scenery3.getId(), scenery3);
            watermarkMap.put(lovely1.getId(), lovely1);
            watermarkMap.put(lovely2.getId(), lovely2);
            watermarkMap.put(noneWatermark.getId(), noneWatermark);

            // For example, a stored id of 202 flags scenery3, while a stored id such as 105 flags
            // nothing.
            if (watermarkMap.get(selectedId) != null) {
                watermarkMap.get(selectedId).setSelected(true);
            }
        }
    }

    /**
     * Stores and persists any id without checking it against the map. Among the entities, the
     * selected flag is updated here only on the none entry.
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

    /**
     * Both conditions are needed. For example, enabled with selectedId 99 returns false, and
     * disabled with selectedId 100 also returns false.
     */
    public static boolean isWatermarkOn() {
        return enabled && selectedId != 99;
    }

    /**
     * Stored as 1 or 0 under the same key the static block reads, then flushed.
     */
    public static void setEnabled(boolean enable){
        enabled = enable;
        KVSysConfigStorage.getInstance().setInt("sys_is_watermark_enable", enable ? 1 : 0);
        KVSysConfigStorage.getInstance().flush();
    }

    /**
     * Both branches register id 99, so after class initialisation this does not return null.
     */
    public static WaterMarkEntity getNoneWatermark() {
        return watermarkMap.get(99);
    }

    /**
     * Returns null when selectedId has no entry in the map.
     */
    public static WaterMarkEntity getSelectedWatermark(){
        return watermarkMap.get(selectedId);
    }

    /**
     * Returns the shared static list itself. In the Japan branch this list holds only the jp
     * entry, while the scenery and lovely lists stay empty.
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

    /**
     * Exposes the live map, so puts made through it change what getSelectedWatermark and
     * getNoneWatermark return.
     */
    public static SparseArray<WaterMarkEntity> getWatermarkMap(){
        return watermarkMap;
    }
}
