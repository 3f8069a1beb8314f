/*
 * Configures the gallery library. It adds a file filter that matches paths beginning with
 * "faceu_", runs gallery tasks through ThreadHelper, logs each media count the gallery reports,
 * supplies UI strings from this app's resources and installs the decorate page listener.
 */
package com.lemon.faceu.core.bootstrap.net;

import android.content.Context;

import com.lemon.faceu.core.camera.DeeplinkDecorateView;
import com.lemon.faceu.decorate.DecorateManager;
import com.lemon.faceu.facade.R;
import com.lemon.faceu.gallery.CountListenerHolder;
import com.lemon.faceu.gallery.FileFilterHolder;
import com.lemon.faceu.gallery.GalleryText;
import com.lemon.faceu.gallery.GalleryThread;
import com.lemon.faceu.gallery.GalleryUtils;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lm.components.thread.ThreadHelper;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class GalleryModule extends ModuleBase {
    @Override
    protected void onInit(Context context) {
        FileFilterHolder.INSTANCE.addFilter(new Function1<String, Boolean>() {
            @Override
            public Boolean invoke(String path) {
                // The path is used directly, so the gallery must never pass null. The prefix check
                // is case-sensitive: "faceu_a.jpg" matches but "Faceu_a.jpg" does not.
                return path.startsWith("faceu_");
            }
        });

        GalleryUtils.setTaskExecutor(new GalleryThread.TaskRunner() {
            @Override
            public void execute(@NotNull Runnable runnable) {
                // Every task is posted under the same name, "gallery". removeTask hands the
                // Runnable back to ThreadHelper, so cancelling needs the same instance that was
                // executed.
                ThreadHelper.post(runnable, "gallery");
            }

            @Override
            public void removeTask(@Nullable Runnable runnable) {
                ThreadHelper.removeTask(runnable);
            }
        });
        CountListenerHolder.INSTANCE.addListener(new Function1<Integer, Unit>() {
            @Override
            public Unit invoke(Integer count) {
                Logger2.i("ModuleInit", "load media, size:" + count);
                // Returning Unit.INSTANCE meets the Kotlin Function1 contract for a function that
                // has no result.
                return Unit.INSTANCE;
            }
        });

        // Texts are given as resource ids rather than resolved strings.
        GalleryText.INSTANCE.setCancelText(R.string.str_cancel);
        GalleryText.INSTANCE.setSelectAllText(R.string.str_select_all);
        GalleryText.INSTANCE.setUnselectAllText(R.string.str_unselect_all);
        GalleryText.INSTANCE.setPicOrVideoSelectedText(R.string.gallery_pic_or_video_selected);
        GalleryText.INSTANCE.setAllPicAndVideoText(R.string.gallery_all_pic_and_video);
        GalleryText.INSTANCE.setAppNameText(R.string.new_app_name);
        GalleryText.INSTANCE.setFinishText(R.string.str_finish);
        // The gallery decorate page's share-to-unlock overlay.
        DecorateManager.getInstance().setListener(new DeeplinkDecorateView());
    }
}
