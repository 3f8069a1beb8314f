package com.lemon.faceu.followingshot.manager;

/**
 * The following-shot resource list that FSResLayout.setData shows.
 */
public class FsResData {
}
