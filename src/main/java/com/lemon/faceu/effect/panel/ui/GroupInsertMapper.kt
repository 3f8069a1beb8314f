/*
 * An RxJava map function that inserts one group into the group list of each emitted pair. It
 * changes that list in place and passes the same pair on. An index past the end is clamped to the
 * list size. The caller in EffectView passes only non-negative indexes.
 */
package com.lemon.faceu.effect.panel.ui

import com.lemon.faceu.common.effectstg.EffectConfigData
import com.lemon.faceu.common.effectstg.EffectGroupInfo
import com.lemon.faceu.common.effectstg.EffectStorageBase
import io.reactivex.functions.Function

/***
 * insert group at index
 */
internal class GroupInsertMapper(
        private val index: Int,
        private val group: EffectGroupInfo
) : Function<Pair<EffectConfigData, EffectStorageBase>, Pair<EffectConfigData, EffectStorageBase>> {
    override fun apply(it: Pair<EffectConfigData, EffectStorageBase>): Pair<EffectConfigData, EffectStorageBase> {
        return it.let(::insertGroup)
    }

    private fun insertGroup(it: Pair<EffectConfigData, EffectStorageBase>): Pair<EffectConfigData, EffectStorageBase> {

        // With 2 groups and index 5, the insert position becomes 2, so the group is appended;
        // index 1 places it second.
        it.first.firsts.let { groups ->
            groups.add(if (index > groups.size) groups.size else index, group)
        }

        return it
    }
}
