/*
 * Singleton built by the holder-class idiom: the instance is created when getInstance first
 * touches InstanceHolder. The init method takes no action.
 */
package com.lemon.faceu.followingshot.manager;

public class FollowingShotManager {

    public static FollowingShotManager getInstance() {
        return FollowingShotManager.InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static FollowingShotManager INSTANCE = new FollowingShotManager();
    }

    public void init() {

    }


}
