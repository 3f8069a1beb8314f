package com.lemon.faceu.gallery

/**
 * The runner type the app hands to GalleryUtils.setTaskExecutor.
 */
object GalleryThread {
    interface TaskRunner : GalleryUtils.TaskRunner
}
