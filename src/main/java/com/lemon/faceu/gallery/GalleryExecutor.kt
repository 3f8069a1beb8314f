/*
 * Top-level entry point that hands a TaskRunner to GalleryUtils as its task executor.
 */
package com.lemon.faceu.gallery

fun registerExecutor(executor: GalleryUtils.TaskRunner): Unit{
    GalleryUtils.setTaskExecutor(executor)
}
