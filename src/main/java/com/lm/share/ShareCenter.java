/*
 * Process-wide holder for the current ShareParams; the lazy-holder idiom creates the single
 * instance on first getInstance call.
 */
package com.lm.share;

public class ShareCenter {

    private ShareParams target;

    private static class InstanceHolder {
        private final static ShareCenter instance = new ShareCenter();
    }

    private ShareCenter() {
    }

    public void setTarget(ShareParams target){
        this.target = target;
    }

    public ShareParams getTarget(){
        return target;
    }

    public static ShareCenter getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Returns "" rather than null when no target is set.
     */
    public String getTargetName(){
        if (target != null){
            return target.getExtra();
        }
        return "";
    }

}
