/*
 * Snapshot of recommendation state for display: the show slot, the version counter and an optional
 * rebuilt group.
 */
package com.lemon.faceu.effect.executor

import com.lemon.faceu.common.effectstg.EffectGroupInfo

/**
 * 贴纸推荐信息，展示时所需的数据
 */
internal data class RecommendData(val showIndex: Int, val version: Int, val groupInfo: EffectGroupInfo?) {
    override fun toString(): String {
        return "RecommendDataInfo(showIndex=$showIndex, version=$version, groupInfo=$groupInfo)"
    }
}
