/*
 * Renders a face-effect group whose middle filters change as the effect moves between named
 * sections of a SectionConfig. onInit turns each section's item names into an ordered list of
 * filters, merging runs of 3D-sticker items into one multi-part filter and sharing one filter per
 * item name across sections. Each updateSection call compares face-detection results and the time
 * spent in the section against that section's states to pick the next section. refreshFilters then
 * rebuilds the active list as head filters, the section's filters and tail filters, and releases
 * filters that dropped out. notifySectionChanged pushes strength and reports the section to the
 * listener, and pause and resume shift the section start time so paused time does not count toward
 * timed switches.
 */
package com.lemon.faceu.openglfilter.gpuimage.multisection;

import android.content.res.AssetManager;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Pair;

import com.lemon.faceu.openglfilter.gpuimage.base.AwareFilter;
import com.lemon.faceu.openglfilter.gpuimage.base.BaseFilter;
import com.lemon.faceu.openglfilter.gpuimage.base.BaseGroupFilter;
import com.lemon.faceu.openglfilter.gpuimage.base.FaceModelFilter;
import com.lemon.faceu.openglfilter.gpuimage.base.FilterController;
import com.lemon.faceu.openglfilter.gpuimage.base.JsonSerializer;
import com.lemon.faceu.openglfilter.gpuimage.distortion.DistortionFilter;
import com.lemon.faceu.openglfilter.gpuimage.distortion.DistortionInfo;
import com.lemon.faceu.openglfilter.gpuimage.dstickers.AnchorStickerFilter;
import com.lemon.faceu.openglfilter.gpuimage.dstickers.AnchorStickerInfo;
import com.lemon.faceu.openglfilter.gpuimage.dstickers.FrameStickerFilter;
import com.lemon.faceu.openglfilter.gpuimage.dstickers.FrameStickerInfo;
import com.lemon.faceu.openglfilter.gpuimage.dstickers.RelativeStickerFilter;
import com.lemon.faceu.openglfilter.gpuimage.dstickers.ShaderInfo;
import com.lemon.faceu.openglfilter.gpuimage.dstickers.ShaderStickerFilter;
import com.lemon.faceu.openglfilter.gpuimage.dstickers.ShaderStickerInfo;
import com.lemon.faceu.openglfilter.gpuimage.dstickers.Sticker3DFilter;
import com.lemon.faceu.openglfilter.gpuimage.dstickers.Sticker3DInfo;
import com.lemon.faceu.openglfilter.gpuimage.dstickers.StickerInfoRelative;
import com.lemon.faceu.openglfilter.gpuimage.extra.ExtraEffectFilter;
import com.lemon.faceu.openglfilter.gpuimage.extra.ExtraEffectInfo;
import com.lemon.faceu.openglfilter.gpuimage.sticker.AnimatedPart;
import com.lemon.faceu.openglfilter.gpuimage.sticker.MultiPartFilter;
import com.lemon.faceu.openglfilter.gpuimage.tracking.AlternateTrackingFilter;
import com.lemon.faceu.openglfilter.gpuimage.tracking.DefaultTrackingFilter;
import com.lemon.faceu.openglfilter.gpuimage.tracking.StandaloneTrackingFilter;
import com.lemon.faceu.openglfilter.gpuimage.tracking.TrackingFilter;
import com.lemon.faceu.openglfilter.gpuimage.tracking.TrackingInfo;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lm.camerabase.utils.CameraOrientationUtils;
import com.lm.components.utils.FileUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MultiSectionGroup extends BaseGroupFilter implements FilterController, SectionGroupControl {
    /**
     * Parsed effect description; hasTriggerSection is the only method that tolerates it being
     * null.
     */
    SectionConfig groupConfig;
    List<BaseFilter> headFilters;
    List<BaseFilter> tailFilters;
    /**
     * Key into sections, sectionFilters and sectionStates; set to startSection in onInit and
     * changed only by updateSection.
     */
    String currentSection;
    /**
     * The list rendered and returned by getActiveFilters; refreshFilters swaps in a new list
     * rather than editing this one.
     */
    List<BaseFilter> activeFilters;
    AssetManager assetManager;
    /**
     * Wall-clock milliseconds when the current section began, -1 until onInit; pause handling
     * moves it forward so timed states ignore paused time.
     */
    private long sectionStartTime = -1;
    /**
     * Zero means not paused; updateSection and resume both test for a positive value.
     */
    private long pausedTime = 0;
    /**
     * Wanted enable state of the trigger item, kept so each refresh can re-apply it once the
     * trigger filter is found.
     */
    private boolean enabled = true;
    String saveDir;
    /**
     * Last strength given, re-applied to the active filters each time the section changes.
     */
    private int strength;

    /**
     * Filters by item name, so an item listed in several sections is one shared instance; grouped
     * 3D entries are never stored here.
     */
    private ArrayMap<String, BaseFilter> filterCache = new ArrayMap<>();
    /**
     * Per section, the ordered item names with their info objects; a grouped 3D entry holds a list
     * of name and Sticker3DInfo pairs instead.
     */
    private ArrayMap<String, List<Pair<String, Object>>> rawSectionItems = new ArrayMap<>();
    private ArrayMap<String, List<Pair<String, BaseFilter>>> sectionFilters = new ArrayMap<>();

    /**
     * Filter of the item named by groupConfig.triggerItem, found when a section containing it is
     * refreshed; it is kept after leaving that section.
     */
    private BaseFilter triggerFilter = null;

    private int filterId;
    private int mType;

    /**
     * Matched by exact runtime class in buildSectionFilters, so a subclass of a registered class
     * is not prepared.
     */
    private Set<Class<? extends BaseFilter>> preparedClasses = new HashSet<>();

    /**
     * Only stores inputs; sections and their filters are built later, in onInit.
     */
    public MultiSectionGroup(AssetManager assetManager, String saveDir, SectionConfig config) {
        this.saveDir = saveDir;
        groupConfig = config;
        headFilters = new ArrayList<>();
        tailFilters = new ArrayList<>();
        activeFilters = new ArrayList<>();
        this.assetManager = assetManager;
    }

    @Override
    public void setTriggerEnabled(boolean value) {
        // Stored even when no trigger filter is known yet, so addSectionFilters and refreshFilters
        // apply it later.
        enabled = value;
        if (triggerFilter != null) {
            triggerFilter.setEnable(value);
        }
    }

    @Override
    public void addPreparedClass(Class<? extends BaseFilter> clsInstance) {
        // Takes effect only for filters built after this call, since buildSectionFilters reads the
        // set once in onInit.
        preparedClasses.add(clsInstance);
    }

    @Override
    public String getDetectFlags() {
        return groupConfig.detectFlags;
    }

    @Override
    public boolean hasTriggerSection() {
        // True only when the config names a non-empty trigger item.
        if (groupConfig == null) return false;
        return !TextUtils.isEmpty(groupConfig.triggerItem);
    }

    /**
     * Builds rawSectionItems, merging each run of consecutive Sticker3DInfo items into one entry
     * named after the section plus the list size at that moment; names without an item config are
     * skipped. Example for section S with items [a(3D), b(3D), c(frame)]: a and b are collected,
     * at c the group is stored as S-sticker3D-0, then c is added, giving two entries.
     */
    private void buildSectionItems() {
        String sectionName;
        SectionConfig.SectionItems items;
        for (Map.Entry<String, SectionConfig.SectionItems> entry : groupConfig.sections.entrySet()) {
            sectionName = entry.getKey();
            items = entry.getValue();
            boolean last;
            String item;
            SectionConfig.ItemConfig itemConfig;
            Object itemInfo;
            List<Object> faceStyleItems = null;
            List<Pair<String, Object>> sectionItemList = new ArrayList<>();
            // The list is stored before it is filled; entries added below reach the map through
            // the same reference.
            rawSectionItems.put(sectionName, sectionItemList);
            int count = items.itemNames.size();
            for (int i = 0; i < count; i++) {
                last = i == count - 1;
                item = items.itemNames.get(i);
                itemConfig = groupConfig.itemConfigs.get(item);
                if (itemConfig == null) {
                    // An unknown name that ends the list still flushes a pending group, so
                    // trailing 3D stickers are not lost.
                    if (last && faceStyleItems != null) {
                        String name = sectionName + "-sticker3D-" + sectionItemList.size();
                        sectionItemList.add(new Pair<String, Object>(name, faceStyleItems));
                    }
                    continue;
                }
                itemInfo = itemConfig.info;
                // consecutive 3D sticker items are collected into one grouped entry
                if (itemInfo instanceof Sticker3DInfo) {
                    if (faceStyleItems == null) {
                        faceStyleItems = new ArrayList<>();
                    }
                    faceStyleItems.add(new Pair<>(item, itemInfo));
                    // A non-final 3D item waits for the run to end; the final one falls through to
                    // flush the group.
                    if (!last) continue;
                }

                if (faceStyleItems != null) {
                    String name = sectionName + "-sticker3D-" + sectionItemList.size();
                    sectionItemList.add(new Pair<String, Object>(name, faceStyleItems));
                    // The final 3D item is already inside the group, so stopping here keeps it
                    // from also being added alone.
                    if (last && itemInfo instanceof Sticker3DInfo) {
                        break;
                    }
                    faceStyleItems = null;
                }

                // Added after any flush so the section keeps the configured item order.
                sectionItemList.add(new Pair<>(item, itemInfo));
            }
        }
    }

    /**
     * Turns each section's raw entries into filters in the same order. The parts map spans all
     * sections, so one 3D item name yields one AnimatedPart even when it appears in groups of
     * different sections.
     */
    private void buildSectionFilters() {
        String sectionName;
        List<Pair<String, Object>> items;
        ArrayMap<String, AnimatedPart> parts = new ArrayMap<>();
        for (Map.Entry<String, List<Pair<String, Object>>> entry : rawSectionItems.entrySet()) {
            sectionName = entry.getKey();
            items = entry.getValue();
            List<Pair<String, BaseFilter>> filterItems = new ArrayList<>(items.size());
            sectionFilters.put(sectionName, filterItems);

            BaseFilter item;
            boolean shouldCache;
            String path;
            SectionConfig.ItemConfig itemConfig;
            for (Pair<String, Object> itemInfo : items) {
                itemConfig = groupConfig.itemConfigs.get(itemInfo.first);
                Object obj = itemInfo.second;
                // Reuses the filter an earlier section built for the same item name.
                item = filterCache.get(itemInfo.first);
                if (item != null) {
                    filterItems.add(new Pair<>(itemInfo.first, item));
                    continue;
                }

                shouldCache = true;
                // A grouped entry becomes a new MultiPartFilter each time, holding the shared
                // parts of its 3D items.
                if (obj instanceof List) {
                    MultiPartFilter part = new MultiPartFilter();
                    item = part;
                    for (Pair<String, Object> partPair : (List<Pair<String, Object>>) obj) {
                        AnimatedPart p = parts.get(partPair.first);
                        if (p == null) {
                            // Each part's resources come from the folder of that item's own
                            // config, as a file URI.
                            path = "file://" + groupConfig.itemConfigs.get(partPair.first).folder;
                            p = new AnimatedPart((Sticker3DInfo) partPair.second, path);
                            parts.put(partPair.first, p);
                        }
                        part.addPart(p);
                    }
                    // Group names include the section name, so such filters are not cached.
                    shouldCache = false;
                } else if (obj instanceof Sticker3DInfo) {
                    item = new Sticker3DFilter("file://" + itemConfig.folder, (Sticker3DInfo) obj);
                } else if (obj instanceof FrameStickerInfo) {
                    item = new FrameStickerFilter("file://" + itemConfig.folder, (FrameStickerInfo) obj);
                } else if (obj instanceof StickerInfoRelative) {
                    item = new RelativeStickerFilter("file://" + itemConfig.folder, (StickerInfoRelative) obj);
                } else if (obj instanceof ExtraEffectInfo) {
                    item = new ExtraEffectFilter("file://" + itemConfig.folder, (ExtraEffectInfo) obj);
                } else if (obj instanceof AnchorStickerInfo) {
                    item = new AnchorStickerFilter("file://" + itemConfig.folder, (AnchorStickerInfo) obj);
                } else if (obj instanceof FaceStyleItem) {
                    // The two helpers below may prepare and init the filter at build time; other
                    // types are left for addSectionFilters to init.
                    item = createStickerFilter(itemConfig, (FaceStyleItem) obj);
                } else if (obj instanceof TrackingInfo) {
                    item = createTrackedFilter(itemConfig, (TrackingInfo) obj);
                } else if (obj instanceof ShaderStickerInfo) {
                    item = new ShaderStickerFilter((ShaderInfo) obj, "file://" + itemConfig.folder, itemConfig.folder + "/glsl");
                } else if (obj instanceof DistortionInfo) {
                    DistortionInfo info = (DistortionInfo) obj;
                    item = new DistortionFilter("file://" + itemConfig.folder, info);
                } else {
                    // An info object of any other type still yields a plain filter, so the section
                    // keeps an entry for the name.
                    item = new BaseFilter();
                }
                // Only AwareFilter instances of a class registered through addPreparedClass are
                // prepared here.
                if (item instanceof AwareFilter && preparedClasses.contains(item.getClass())) {
                    ((AwareFilter)item).prepare();
                }
                filterItems.add(new Pair<>(itemInfo.first, item));
                if (shouldCache) {
                    filterCache.put(itemInfo.first, item);
                }
            }
        }
    }

    /**
     * Picks the tracking filter class from the runtime type of info.params, falling back to
     * DefaultTrackingFilter for any other params, null included. When prepareMode is 2 the filter
     * is prepared and initialized right away instead of on first entry into its section.
     */
    @NonNull
    private BaseFilter createTrackedFilter(SectionConfig.ItemConfig itemConfig, TrackingInfo info){
        BaseFilter item;
        if (info.params instanceof TrackingInfo.StandaloneParams) {
            StandaloneTrackingFilter filter = new StandaloneTrackingFilter(itemConfig.folder, info);
            if (2 == info.prepareMode) {
                filter.prepare();
                filter.init();
            }
            item = filter;
        }
        else if (info.params instanceof TrackingInfo.AlternateParams) {
            AlternateTrackingFilter filter = new AlternateTrackingFilter(itemConfig.folder, info);
            if (2 == info.prepareMode) {
                filter.prepare();
                filter.init();
            }
            item = filter;
        }
        else {
            TrackingFilter filter = new DefaultTrackingFilter(itemConfig.folder, info);
            if (2 == info.prepareMode) {
                filter.prepare();
                filter.init();
            }
            item = filter;
        }
        return item;
    }

    /**
     * Wraps a FaceStyleItem in a FaceStyleItemView, preparing and initializing it immediately when
     * prepareMode is 2.
     */
    @NonNull
    private BaseFilter createStickerFilter(SectionConfig.ItemConfig itemConfig, FaceStyleItem info){
        BaseFilter item;
        FaceStyleItemView filter = new FaceStyleItemView(itemConfig.folder, info);
        if (2 == info.prepareMode) {
            filter.prepare();
            filter.init();
        }
        item = filter;
        return item;
    }

    @Override
    public void onInit() {
        // Head and tail filters added before this point are initialized here; ones added later are
        // not initialized by this class.
        super.onInit();
        for (int i = 0; i < headFilters.size(); i++) {
            headFilters.get(i).init();
        }
        for (int i = 0; i < tailFilters.size(); i++) {
            tailFilters.get(i).init();
        }
        // Items must be built before filters, and both before refreshFilters, which reads
        // sectionFilters for the start section.
        buildSectionItems();
        buildSectionFilters();
        currentSection = groupConfig.startSection;
        // The timed state of the start section counts from init.
        sectionStartTime = System.currentTimeMillis();
        refreshFilters();
        notifySectionChanged();
    }

    /**
     * Rebuilding the list is how the new output size reaches every child filter.
     */
    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        super.onOutputSizeChanged(width, height);
        refreshFilters();
    }

    @Override
    public void onInputSizeChanged(int width, int height) {
        super.onInputSizeChanged(width, height);
        refreshFilters();
    }

    /**
     * Collects head filters, current-section filters and tail filters in that order, flattening
     * each CompositeFilter into its current sub-filters. Every collected filter gets the output
     * size, detection results, enable flag and render mode, but only those reporting isAvailable
     * become active.
     */
    void refreshFilters() {
        List<BaseFilter> filters = new ArrayList<>();
        List<BaseFilter> subFilters;
        for (BaseFilter filter : headFilters) {
            if (filter instanceof CompositeFilter) {
                final CompositeFilter group = (CompositeFilter) filter;
                group.updateFilters();
                subFilters = group.getFilters();
                if (subFilters != null && subFilters.isEmpty() == false) {
                    filters.addAll(subFilters);
                }
            } else {
                filters.add(filter);
            }
        }
        addSectionFilters(filters);
        for (BaseFilter filter : tailFilters) {
            if (filter instanceof CompositeFilter) {
                final CompositeFilter group = (CompositeFilter) filter;
                group.updateFilters();
                subFilters = group.getFilters();
                if (subFilters != null && subFilters.isEmpty() == false) {
                    filters.addAll(subFilters);
                }
            } else {
                filters.add(filter);
            }
        }

        // Recomputed from scratch: true only if an available ExtraEffectFilter is in the new list.
        this.hasExtraEffect = false;

        List<BaseFilter> active = new ArrayList<>();
        Set<AnimatedPart> activePart = new HashSet<>();

        boolean enable = isFilterEnabled();
        int mode = getRenderMode();
        for (final BaseFilter filter : filters) {
            filter.onOutputSizeChanged(this.outputWidth, this.outputHeight);
            filter.setDetectResults(faceResult, detectData, detectParams);
            filter.setEnable(enable);
            filter.setRenderMode(mode);
            // Unavailable filters are configured but skipped, so they are released below if they
            // were active before.
            if (!filter.isAvailable()) {
                continue;
            }

            if (filter instanceof ExtraEffectFilter) {
                this.hasExtraEffect = true;
            }

            active.add(filter);
            if (filter instanceof MultiPartFilter) {
                MultiPartFilter mf = (MultiPartFilter) filter;
                activePart.addAll(mf.getParts());
            }
        }

        // A filter that was active but is not in the new list releases its non-GL resources; a
        // MultiPartFilter spares parts still used by an active group, since parts are shared
        // across sections.
        for (BaseFilter filter : activeFilters) {
            if (!active.contains(filter)) {
                if (filter instanceof MultiPartFilter) {
                    MultiPartFilter mf = (MultiPartFilter) filter;
                    mf.releasePartsExcept(activePart);
                }
                filter.releaseNoGLESRes();
            }
        }

        // The old list is emptied under its own monitor before the field is replaced, so holders
        // of the old reference see it empty.
        if (activeFilters != null && !activeFilters.isEmpty()) {
            synchronized (activeFilters) {
                activeFilters.clear();
            }
        }

        // In render mode 5 the trigger's enable state set during addSectionFilters is left as is.
        if (null != triggerFilter && 5 != mode) {
            triggerFilter.setEnable(enabled);
        }

        activeFilters = active;
    }

    /**
     * Appends the current section's filters to dest, or nothing for a section with no entries.
     * Each filter is initialized on first use, optionally has its animation reset, is started or
     * stopped to match the group and gets the group's orientation.
     */
    private void addSectionFilters(List<BaseFilter> dest) {
        List<Pair<String, BaseFilter>> items = sectionFilters.get(currentSection);
        if (items == null) {
            return;
        }
        for (Pair<String, BaseFilter> p : items) {
            String sectionName = p.first;
            // p.first holds the item name; matching the trigger item name records its filter and
            // applies the stored enable flag.
            if (sectionName.equals(groupConfig.triggerItem)) {
                triggerFilter = p.second;
                if (triggerFilter != null) {
                    triggerFilter.setEnable(enabled);
                }
            }
            BaseFilter filter = p.second;
            SectionConfig.ItemConfig itemConfig = groupConfig.itemConfigs.get(sectionName);
            dest.add(filter);
            // Filters built without init are initialized the first time their section is entered,
            // then sized to the current output.
            if (!filter.isInitialized()) {
                filter.init();
                filter.onOutputSizeChanged(outputWidth, outputHeight);
            }

            // Grouped 3D entries have no item config, so they never reset on entry.
            if (itemConfig != null && itemConfig.resetOnEnter) {
                filter.resetAnimation();
            }

            // Matches the group's playing state so a newly entered section does not start
            // animating while stopped.
            if (playing) {
                filter.startActiveFilters();
            } else {
                filter.stopActiveFilters();
            }

            filter.setOrientation(orientation);
        }
        if (null != triggerFilter) {
            triggerFilter.setEnable(enabled);
        }
    }

    /**
     * Takes the highest level among active filters, floored at 0, and the last active
     * FaceModelFilter with a non-empty model path, and pushes the stored strength to each filter.
     * The listener then gets the section's tips, a state key, the limit and the detect flags.
     */
    void notifySectionChanged() {
        int level = 0;
        FaceModelFilter fmf = null;
        for (BaseFilter filter : activeFilters) {
            if (filter.getLevel() > level) {
                level = filter.getLevel();
            }
            if (filter instanceof FaceModelFilter) {
                FaceModelFilter mf = (FaceModelFilter) filter;
                if (!TextUtils.isEmpty(mf.getModelPath())) {
                    fmf = mf;
                }
            }
            if (filter instanceof FaceStyleItemView) {
                FaceStyleItemView controller = (FaceStyleItemView) filter;
                // FaceStyleItemView is tested first; other filters get strength only through
                // FilterController.
                controller.setStrength(strength);
            } else if (filter instanceof FilterController) {
                FilterController controller = (FilterController) filter;
                controller.setStrength(strength);
            }
        }
        if (sectionListener != null) {
            SectionConfig.SectionItems sectionItems = groupConfig.sections.get(currentSection);
            // For a section missing from the config, strength is still pushed but the listener is
            // not called.
            if (sectionItems == null) {
                return;
            }
            Map<Integer, SectionConfig.SectionState> secStates = groupConfig.sectionStates.get(currentSection);

            int state;
            // The reported state is the first key this map's iterator yields, or -1 when the
            // section has no states.
            if (secStates != null && secStates.entrySet().iterator().hasNext()) {
                state = secStates.entrySet().iterator().next().getKey();
            } else {
                state = -1;
            }
            // A limit of -1 is sent as 0xFFFF; any other limit is sent unchanged.
            sectionListener.onSectionChanged(level, sectionItems.tips, state,
                    (-1 == sectionItems.limit ? 0xFFFF : sectionItems.limit), groupConfig.detectFlags, fmf);
        }
    }

    /**
     * Destroys the head and tail filters and the filters of every section, not only the active
     * ones, before the base teardown.
     */
    @Override
    public void onDestroy() {
        for (BaseFilter filter : headFilters) {
            filter.destroy();
        }

        for (BaseFilter filter : tailFilters) {
            filter.destroy();
        }

        for (List<Pair<String, BaseFilter>> items : sectionFilters.values()) {
            for (Pair<String, BaseFilter> p : items) {
                p.second.destroy();
            }
        }
        super.onDestroy();
    }

    /**
     * Releases non-GL resources of head, tail and all section filters.
     */
    @Override
    public void releaseNoGLESRes() {
        for (BaseFilter filter : headFilters) {
            filter.releaseNoGLESRes();
        }
        for (BaseFilter filter : tailFilters) {
            filter.releaseNoGLESRes();
        }

        for (List<Pair<String, BaseFilter>> items : sectionFilters.values()) {
            for (Pair<String, BaseFilter> p : items) {
                p.second.releaseNoGLESRes();
            }
        }
        // With the dump flag set, the config is written as one JSON line to a file named params in
        // saveDir; a failure is only logged.
        if (CameraOrientationUtils.dumpParams) {
            try {
                String data = JsonSerializer.toJson(groupConfig).toString();
                List<String> list = new ArrayList<>();
                list.add(data);
                FileUtils.writeLines(saveDir, "params", list);
            } catch (Exception e) {
                Logger2.e("GPUImageMultiSectionGroup", "save failed");
            }
        }
        super.releaseNoGLESRes();
    }

    /**
     * Picks the next section from the current section's states, keyed by integer event codes.
     * Outside release mode a section with no states throws; in release mode it returns with no
     * change.
     */
    @Override
    public void updateSection() {
        super.updateSection();
        Map<Integer, SectionConfig.SectionState> secStates = groupConfig.sectionStates.get(currentSection);
        if (!CameraOrientationUtils.releaseMode && secStates == null) {
            throw new RuntimeException("section state is null");
        }

        // While paused, a section with a state keyed 4 keeps its elapsed time frozen on each call
        // once pausedTime is set.
        if (secStates == null || paused) {
           if (paused && secStates != null) {
               if (secStates.containsKey(4) && pausedTime > 0) {
                   long now = System.currentTimeMillis();
                   sectionStartTime += now - pausedTime;
                   pausedTime = now;
               }
           }
            return;
        }

        // Stays null unless a state chosen below names a next section.
        String aSection = null;
        SectionConfig.SectionState state;
        // The face events form one chain in a fixed priority: mouth open, pout, blink, brow raise,
        // any face present, kiss, love, smile, surprise, left eye, right eye, pitch, yaw. Only the
        // first event that is both detected and present in the states map is used; an event
        // without a key falls through to the next.
        if (faceResult.isMouthOpen() && secStates.containsKey(0)) {
            state = secStates.get(0);
            if (state != null) {
                aSection = state.nextSection;
            }
        } else if (faceResult.isPout() && secStates.containsKey(17)) {
            state = secStates.get(17);
            if (state != null) {
                aSection = state.nextSection;
            }
        }else if (faceResult.isEyeBlink() && secStates.containsKey(3)) {
            state = secStates.get(3);
            if (state != null) {
                aSection = state.nextSection;
            }
        } else if (faceResult.isBrowRaise() && secStates.containsKey(5)) {
            state = secStates.get(5);
            if (state != null) {
                aSection = state.nextSection;
            }
        } else if (faceResult.faceCount > 0 && secStates.containsKey(2)) {
            state = secStates.get(2);
            if (state != null) {
                aSection = state.nextSection;
            }
        }  else if (faceResult.isKiss() && secStates.containsKey(14)) {
            state = secStates.get(14);
            if (state != null) {
                aSection = state.nextSection;
            }
        } else if (faceResult.isLove() && secStates.containsKey(15)) {
            state = secStates.get(15);
            if (state != null) {
                aSection = state.nextSection;
            }
        } else if (faceResult.isSmile() && secStates.containsKey(11)) {
            state = secStates.get(11);
            if (state != null) {
                aSection = state.nextSection;
            }
        } else if (faceResult.isSurprise() && secStates.containsKey(13)) {
            state = secStates.get(13);
            if (state != null) {
                aSection = state.nextSection;
            }
        } else if (faceResult.isLeftEyeClose() && secStates.containsKey(12)) {
            state = secStates.get(12);
            if (state != null) {
                aSection = state.nextSection;
            }
        } else if (faceResult.isRightEyeClose() && secStates.containsKey(10)) {
            state = secStates.get(10);
            if (state != null) {
                aSection = state.nextSection;
            }
        } else if (faceResult.isHeadPitch() && secStates.containsKey(1)) {
            state = secStates.get(1);
            if (state != null) {
                aSection = state.nextSection;
            }
        } else if (faceResult.isHeadYaw() && secStates.containsKey(16)) {
            state = secStates.get(16);
            if (state != null) {
                aSection = state.nextSection;
            }
        }

        // state 4 switches sections once its duration has elapsed
        if (secStates.containsKey(4)) {
            state = secStates.get(4);
            // Example: duration 3000, section started at 10000; a call at 13001 gives 3001, which
            // is over 3000, so the timed target replaces any face-event target.
            long duringTime = System.currentTimeMillis() - sectionStartTime;

            if (duringTime > state.duration) {
                aSection = state.nextSection;
            }
        }

        // An empty target or the current section changes nothing, and sectionStartTime is not
        // reset.
        if (TextUtils.isEmpty(aSection) || aSection.equals(currentSection)) {
            return;
        }

        currentSection = aSection;
        // The start time is reset before the refresh, so the new section's timed state counts from
        // the switch.
        sectionStartTime = System.currentTimeMillis();
        Logger2.d("GPUImageMultiSectionGroup", "new section: " + currentSection);
        refreshFilters();
        notifySectionChanged();
    }

    /**
     * Returns the live list, which a later refresh empties and replaces.
     */
    @Override
    public List<BaseFilter> getActiveFilters() {
        return activeFilters;
    }

    /**
     * Used from the next refresh on; onInit initializes only those added before it runs.
     */
    @Override
    public void addHeadFilter(BaseFilter filter) {
        headFilters.add(filter);
    }

    @Override
    public void addTailFilter(BaseFilter filter) {
        tailFilters.add(filter);
    }

    /**
     * Only currently active filters are started; section filters entered later are started by
     * addSectionFilters.
     */
    @Override
    public void startActiveFilters() {
        super.startActiveFilters();
        for (BaseFilter filter : activeFilters) {
            filter.startActiveFilters();
        }
    }

    @Override
    public void stopActiveFilters() {
        super.stopActiveFilters();
        for (BaseFilter filter : activeFilters) {
            filter.stopActiveFilters();
        }
    }

    @Override
    public void setStrength(int strength) {
        // Kept so notifySectionChanged applies it to filters of sections entered later.
        this.strength = strength;
        if (activeFilters != null) {
            for (BaseFilter filter : activeFilters) {
                // The same dispatch as notifySectionChanged, with FaceStyleItemView checked before
                // FilterController.
                if (filter instanceof FaceStyleItemView) {
                    FaceStyleItemView controller = (FaceStyleItemView) filter;
                    controller.setStrength(strength);
                }
                else if (filter instanceof FilterController) {
                    FilterController controller = (FilterController) filter;
                    controller.setStrength(strength);
                }
            }
        }
    }

    @Override
    public String getFilterId() {
        // A filterId of zero or less is reported as null.
        return filterId > 0 ? String.valueOf(filterId) : null;
    }

    @Override
    public int getType() {
        return mType;
    }

    /**
     * Records the moment of pausing.
     */
    @Override
    public void pause() {
        super.pause();
        // A positive value marks the paused state for updateSection and resume.
        pausedTime = System.currentTimeMillis();
    }

    @Override
    public void resume() {
        // Shifts the start forward by the paused span so elapsed time is unchanged; for example,
        // start 1000, paused at 5000, resumed at 7000 gives start 3000. updateSection may already
        // have moved both values while paused, so only the remainder is added.
        if (pausedTime > 0) {
            sectionStartTime += (System.currentTimeMillis() - pausedTime);
            pausedTime = 0;
        }
        super.resume();
    }
}
