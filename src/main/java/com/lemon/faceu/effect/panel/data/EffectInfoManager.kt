/*
 * Builds in-memory indexes of a panel's effects from an EffectConfigData when constructed: effects
 * by id, each group's effect ids, group info by id, and flags for effects judged new. The getters
 * answer lookups, filtered lists and lists sorted by use or collection time from these indexes.
 * After startListening registers with the storage, each change of event type 2 is read from
 * storage on a single-thread executor. On the UI thread it is then applied to the already indexed
 * EffectInfo, and weakly held listeners are notified. After stopListening clears the registration,
 * later changes are neither fetched nor applied.
 */
package com.lemon.faceu.effect.panel.data

import android.support.annotation.UiThread
import android.util.LongSparseArray
import com.lemon.faceu.common.database.ClonedLruCache
import com.lemon.faceu.common.effectstg.EffectConfigData
import com.lemon.faceu.common.effectstg.EffectGroupInfo
import com.lemon.faceu.common.effectstg.EffectInfo
import com.lemon.faceu.common.effectstg.EffectStorageBase
import com.lemon.faceu.effect.panel.core.isDownloaded
import com.lemon.faceu.effect.panel.core.isUnzipNeeded
import com.lemon.faceu.effect.panel.core.setDownloaded
import com.lemon.faceu.sdk.utils.Logger2
import com.lemon.ltcommon.extension.toSequence
import com.lemon.ltcommon.extension.weakRef
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.Executors

/**
 * 索引存储面板的所有素材，并在 EffectStorage 回调素材数据更新时，响应更新。
 */
class EffectInfoManager(
    private val struct: EffectConfigData,
    val effectStructStorage: EffectStorageBase
) : ClonedLruCache.Listener {

    /**
     * Non-null only between startListening and stopListening; it is the receiver for doAsync, so
     * while it is null updateEffectInfo does nothing.
     */
    private var registration: Any? = null

    private val tag = "EffectInfoManager"

    /**
     * The !! makes construction throw when the config has no urlPrefix.
     */
    val prefix = struct.urlPrefix!!

    private val effectInfos = LongSparseArray<EffectInfo>()
    private val effectGroups = LongSparseArray<Set<Long>>()
    private val effectGroupInfos = LongSparseArray<EffectGroupInfo>()
    /**
     * Only ever holds true, for ids that passed the new-effect test in buildIndexes.
     */
    private val newEffectFlags = LongSparseArray<Boolean>()

    /**
     * One thread, so storage reads for successive changes run one at a time in the order they
     * arrive.
     */
    private val executor = Executors.newSingleThreadExecutor()

    /**
     * Weak references keep this manager from holding listeners alive; cleared references stay
     * queued and are skipped when notifying.
     */
    private val listeners = ConcurrentLinkedQueue<WeakReference<EffectInfoListener>>()

    init {
        buildIndexes(struct.firsts)
    }

    // 2 is the storage event type for effect changes
    @UiThread
    fun startListening() {
        // Must use the same type that onChanged filters on, or changes are never applied.
        effectStructStorage.registerCallback(2, this)
        registration = Any()
    }

    @UiThread
    fun stopListening() {
        effectStructStorage.unregisterCallback(2, this)
        registration = null
    }

    fun addListener(listener: EffectInfoListener) {
        listeners += listener.weakRef
    }

    fun removeListener(listener: EffectInfoListener) {
        val iterator = listeners.iterator()
        while (iterator.hasNext()) {
            val reference = iterator.next() ?: continue
            val item = reference.get()
            // Matches by equals and stops at the first hit, so a listener added twice stays
            // registered once.
            if (item != null && item == listener) {
                iterator.remove()
                break
            }
        }
    }

    fun getEffectInfo(effectId: Long): EffectInfo? {
        return effectInfos[effectId]
    }

    fun getEffectInfosByGroup(groupId: Long): List<EffectInfo?> {
        // Entries are null for ids missing from effectInfos. A group without items gives an
        // empty list.
        return effectGroups[groupId]?.map(::getEffectInfo) ?: emptyList()
    }

    /**
     * Only groups whose items list was non-null appear here, because effectGroups is filled only
     * for those.
     */
    val groupIds: Sequence<Long>
        get() = effectGroups.toSequence().map { it.first }

    fun getEffectGroupInfo(groupId: Long): EffectGroupInfo? {
        return effectGroupInfos[groupId]
    }

    fun isInGroup(groupId: Long, effectId: Long): Boolean {
        return effectGroups[groupId]?.contains(effectId) ?: false
    }

    fun findGroupContaining(effectId: Long): Long? {
        // Linear scan over the groups that returns the first one listing the id, or null if none
        // does.
        return groupIds.firstOrNull { isInGroup(it, effectId) }
    }

    /**
     * Newest use first, and effects with useTime 0 or below are left out: use times 5, 0 and 9
     * give [9, 5].
     */
    val usedEffectsByUseTime: List<EffectInfo>
        get() = effectInfos.toSequence()
            .map { it.second }
            .filter { it.useTime > 0 }
            .sortedWith { a, b -> b.useTime.compareTo(a.useTime) }
            .toList()

    /**
     * Counts ids listed under the group whose effect is new but whose own groupList lacks this
     * group; ids without an indexed effect are skipped, and an unknown group gives 0.
     */
    fun countNewEffectsNotInGroup(groupId: Long): Int {
        val effectIds = effectGroups[groupId] ?: return 0
        return effectIds.asSequence()
            .map { effectInfos[it] }
            .filterNotNull()
            .filter { it.isNew == 1 && !it.groupList.contains(groupId) }
            .count()
    }

    val nonSpecialEffects: List<EffectInfo>
        get() {
            return effectInfos.toSequence()
                    .map { it.second }
                    .filter { !it.isUnzipNeeded() }
                    .toList()
        }

    val unusedSpecialEffects: List<EffectInfo>
        get() {
            return effectInfos.toSequence()
                    .map { it.second }
                    .filter { it.isUnzipNeeded() }
                    .filter { it.useTime <= 0 }
                    .toList()
        }

    /**
     * Keeps the order of effectIds and drops unknown ids; a repeated id yields its effect twice.
     */
    fun getEffectInfos(effectIds: List<Long>): List<EffectInfo> {
        return effectIds.asSequence()
            .map { getEffectInfo(it) }
            .filterNotNull()
            .toList()
    }

    val collectedEffectsByTime: List<EffectInfo>
        get() = effectInfos.toSequence()
            .map { it.second }
            .filter { it.collectionTime > 0 }
            .sortedWith { a, b -> b.collectionTime.compareTo(a.collectionTime) }
            .toList()

    override fun onChanged(cache: Int, key: Long, value: Long) {
        // Events for other cache types are ignored.
        if (cache == 2) {
            updateEffectInfo(key, value)
        }
    }

    private fun buildIndexes(firsts: List<EffectGroupInfo>?) {
        if (firsts == null) {
            Logger2.i(tag, "effectGroupInfo is null ")
            return
        }
        val now = System.currentTimeMillis()
        firsts.asSequence()
            .filter { it.effectInfos != null }
            .flatMap { it.effectInfos.asSequence() }
            .filterNotNull()
            .onEach {
                // Any effect marked downloaded is reset to not downloaded while it is indexed.
                if (it.isDownloaded()) {
                    it.setDownloaded(false)
                }
                // Stays new only if already flagged, put online less than 48 hours ago, and last
                // used before its online time; onlineTs one hour ago with useTime 0 gives 1, but a
                // useTime after onlineTs gives 0.
                it.isNew = if (it.isNew == 1 && now - it.onlineTs < 172800000/*_2day_in_millis*/ && it.useTime < it.onlineTs) 1 else 0
                if (it.isNew == 1) {
                    newEffectFlags.put(it.effectId, true)
                }
            }
            .forEach { effectInfos.put(it.effectId, it) }

        // Group info is stored for every group, including those with no effects or items.
        firsts
            .asSequence()
            .forEach { effectGroupInfos.put(it.groupId, it) }

        firsts
            .asSequence()
            .filter { it.items != null }
            .forEach {
                // toSet drops duplicate ids.
                effectGroups.put(it.groupId, it.items.toSet())
            }
    }

    private fun updateEffectInfo(effectId: Long, value: Long) {
        registration?.doAsync(executorService = executor) {
            // Runs off the UI thread; a null result means nothing is updated or notified.
            val newEffectInfo = effectStructStorage.getEffect(effectId)

            newEffectInfo ?: return@doAsync

            uiThread {
                // Only effects already in the index are updated; an id first seen in a change is
                // not added.
                val effectInfo = effectInfos[effectId] ?: return@uiThread

                // The indexed object is updated through copy rather than replaced, so the entry in
                // effectInfos stays the same instance.
                effectInfo.copy(newEffectInfo)

                for (item in listeners) {
                    val obs = item.get()

                    // Listeners get the object read from storage and the raw value passed to
                    // onChanged.
                    obs?.onEffectInfoUpdated(effectId, newEffectInfo, value)
                }
            }
        }
    }
}
