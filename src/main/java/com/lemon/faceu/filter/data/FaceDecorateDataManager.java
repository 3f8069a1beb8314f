/*
 * Migrates stored face-shape and skin-smoothing levels into the current storage once. A flag in
 * `KVSysConfigStorage` (default 1) gates the work and is cleared before anything else runs. The
 * levels come from one of two sources, chosen by `EffectUtils.isEnabled`: the old checked resource
 * ids, or `FaceDecorateConfig`. The decorate info goes to `FaceDecorateStorage`, the filter params
 * go to `FilterDataManager`, and `AdjustRecordConfig` is told which types changed.
 * `getDecorateKey` maps the same type codes to string keys.
 */
package com.lemon.faceu.filter.data;

import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.common.effectstg.EffectUtils;
import com.lemon.faceu.filter.FilterConfig;
import com.lemon.faceu.filter.data.data.FilterDataManager;
import com.lemon.faceu.filter.facedecorate.AdjustRecordConfig;
import com.lemon.faceu.filter.facedecorate.FaceDecorateConfig;
import com.lemon.faceu.filter.facedecorate.FaceDecorateInfo;
import com.lemon.faceu.filter.facedecorate.FaceDecorateStorage;
import com.lemon.faceu.sdk.utils.Logger2;

public class FaceDecorateDataManager {
    // 同步美型美颜数据入库
    public static void syncFaceDecorateData(){
        // 判断是否需要
        int shouldSync = KVSysConfigStorage.getInstance().getInt("sys_need_sys_face_decorate_data_v2", 1);
        // 需要同步
        if(shouldSync == 1) {
            // True selects the checked-id path; false selects the single `FaceDecorateConfig`
            // path.
            boolean isOldStruct = EffectUtils.isEnabled();
            Logger2.i("FaceDecorateDataManager", "need sys, is old struct:%b", isOldStruct);
            // 保存标记
            KVSysConfigStorage.getInstance().setInt("sys_need_sys_face_decorate_data_v2", 0);

            // Uses the same `true` variant that `setFilterParamsFor` writes back at the end.
            FilterConfig filterConfig = FilterDataManager.getInstance().getFilterParams(true);

            // The sync flag is already 0 at this point, so returning here on a null info ends the
            // migration for good without saving anything.
            FaceDecorateInfo info = FilterDataManager.getInstance().getFaceDecorateParamsFor(true);
            if(info == null){
                Logger2.e("FaceDecorateDataManager", "get empty info from db");
                return;
            }

            // These flags only control the adjust records. The info and filter params are saved at
            // the end whether or not either flag is set.
            boolean needSaveDecorateInfo = false;
            boolean needSaveBeautyInfo = false;

            if (isOldStruct) {
                // 旧结构: 按选中的资源 id 还原美型和美颜等级
                for(Long id: EffectUtils.loadCheckedIds()){
                    // Each id is tested in turn and each match continues the loop, so a later id
                    // in the same group overrides an earlier one. For example, checked ids [20001,
                    // 20004] end with beautyLevel 85. Ids that match none of the tests are
                    // ignored.
                    if (id == 30004L){
                        info.setBaseLevel(0);
                        needSaveDecorateInfo = true;
                        Logger2.i("FaceDecorateDataManager", "syn use empty decorate");
                        continue;
                    }

                    if (id == 30006L) {
                        info.setBaseLevel(75);
                        needSaveDecorateInfo = true;
                        Logger2.i("FaceDecorateDataManager", "syn use max decorate");
                        continue;
                    }

                    if (id == 20000L) {
                        filterConfig.beautyLevel = 0;
                        needSaveBeautyInfo = true;
                        Logger2.i("FaceDecorateDataManager", "syn use beauty empty");
                        continue;
                    }

                    if (id == 20001L) {
                        filterConfig.beautyLevel = 30;
                        needSaveBeautyInfo = true;
                        Logger2.i("FaceDecorateDataManager", "syn use beauty one");
                        continue;
                    }

                    if (id == 20002L) {
                        filterConfig.beautyLevel = 50;
                        needSaveBeautyInfo = true;
                        Logger2.i("FaceDecorateDataManager", "syn use beauty second");
                        continue;
                    }

                    if (id == 20003L) {
                        filterConfig.beautyLevel = 70;
                        needSaveBeautyInfo = true;
                        Logger2.i("FaceDecorateDataManager", "syn use beauty third");
                        continue;
                    }

                    if (id == 20004L) {
                        filterConfig.beautyLevel = 85;
                        needSaveBeautyInfo = true;
                        Logger2.i("FaceDecorateDataManager", "syn use beauty fourth");
                        continue;
                    }

                    if (id == 20005L) {
                        filterConfig.beautyLevel = 100;
                        needSaveBeautyInfo = true;
                        Logger2.i("FaceDecorateDataManager", "syn use beauty fifth");
                        continue;
                    }
                }
            }
            else{
                Logger2.i("FaceDecorateDataManager","syn single data");

                FaceDecorateConfig.DecorateConfig decorateConfig = FaceDecorateConfig.loadConfig();
                // Both ids must differ from -1 for the config to be copied. Otherwise info and
                // filterConfig are saved unchanged, as loaded.
                if(decorateConfig.decorateFilterId != -1L &&
                        decorateConfig.beautyFilterId != -1L){
                    needSaveBeautyInfo = true;
                    needSaveDecorateInfo = true;

                    // Every level is copied as stored, with no range checks.
                    filterConfig.beautyLevel = decorateConfig.beautyLevel;
                    // 设置美型数据
                    info.setBaseLevel(decorateConfig.baseLevel);
                    info.setFaceLevel(decorateConfig.faceLevel);
                    info.setCutFaceLevel(decorateConfig.cutFaceLevel);
                    info.setEyeLevel(decorateConfig.eyeLevel);
                    info.setNoseLevel(decorateConfig.noseLevel);
                    info.setJawLevel(decorateConfig.jawLevel);
                    info.setForHeadLevel(decorateConfig.foreHeadLevel);
                    info.setCanthusLevel(decorateConfig.canthusLevel);
                    info.setCheekBoneLevel(decorateConfig.cheekboneLevel);
                    info.setMandibleLevel(decorateConfig.mandibleLevel);
                    info.setSlenderNoseLevel(decorateConfig.slenderNoseLevel);
                    info.setMouthLevel(decorateConfig.mouthLevel);
                    info.setSmileOnLipsLevel(decorateConfig.smileOnLipsLevel);

                    Logger2.i("FaceDecorateDataManager","syn single data, baseLevel:%d, skinLevel:%d", decorateConfig.baseLevel, decorateConfig.beautyLevel);
                }
            }

            // 10001: 整体, 10002: 磨皮
            if(needSaveDecorateInfo){
                // Passes the info id with type 10001 to the adjust record.
                AdjustRecordConfig.getInstance().setAdjustValue(info.getId(), 10001);
            }

            if(needSaveBeautyInfo){
                // Passes the info id with type 10002 to the adjust record.
                AdjustRecordConfig.getInstance().setAdjustValue(info.getId(), 10002);
            }

            // Runs on both paths, even when no checked id matched.
            FaceDecorateStorage.getInstance().save(info);
            FilterDataManager.getInstance().setFilterParamsFor(true, filterConfig);
        }
    }

    /**
     * Unknown types give an empty string. The codes are the same ones
     * `FaceDecorateItemData.getItemName` uses; for example, 7 gives "cutface".
     */
    public static String getDecorateKey(int type) {
        switch (type) {
            case 10001:
                return "entirety";

            case 10002:
                return "smooth";

            case 2:
                return "face";

            case 7:
                return "cutface";

            case 8:
                return "cheekbone";

            case 13:
                return "whitening";

            case 9:
                return "jawbone";

            case 1:
                return "eye";

            case 4:
                return "nose";

            case 10:
                return "enhancenose";

            case 14:
                return "wrinkle";

            case 3:
                return "jaw";

            case 5:
                return "forehead";

            case 6:
                return "canthus";

            case 11:
                return "mouth";

            case 15:
                return "whiteteeth";

            case 12:
                return "smile";
        }
        return "";
    }
}
