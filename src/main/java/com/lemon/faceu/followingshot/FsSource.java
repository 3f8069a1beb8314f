package com.lemon.faceu.followingshot;

/**
 * What FsController plays for following shot; FsController.setSource takes it and keeps nothing.
 */
public class FsSource {
}
