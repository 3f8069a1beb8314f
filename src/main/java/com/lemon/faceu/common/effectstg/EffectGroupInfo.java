package com.lemon.faceu.common.effectstg;

import com.lemon.faceu.common.effectstg.room.entity.EffectGroupEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * A group (tab) of the sticker panel: the stored group row plus the effects of the group as the
 * server list sent them.
 */
public class EffectGroupInfo extends EffectGroupEntity {
    private List<EffectInfo> effectInfos;

    public EffectGroupInfo() {
    }

    public EffectGroupInfo(EffectGroupInfo origin) {
        setGroupId(origin.groupId);
        setGroupName(origin.groupName);
        setDisPlayName(origin.disPlayName);
        setIconUrl(origin.iconUrl);
        setSelIconUrl(origin.selIconUrl);
        setItems(origin.items == null ? null : new ArrayList<>(origin.items));
        setFilterType(origin.filterType);
        setFilterLevel(origin.filterLevel);
        setIconSize(origin.iconSize);
        setInsertOrder(origin.insertOrder);
        setDefaultId(origin.defaultId);
        setTraceId(origin.traceId);
        effectInfos = origin.effectInfos;
    }

    public List<EffectInfo> getEffectInfos() {
        return effectInfos;
    }

    public void setEffectInfos(List<EffectInfo> effectInfos) {
        this.effectInfos = effectInfos;
    }
}
