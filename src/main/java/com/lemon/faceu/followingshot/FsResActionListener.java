package com.lemon.faceu.followingshot;

/**
 * Listener that FSResLayout.setFsResActionLsn takes for actions on the following-shot resources.
 */
public interface FsResActionListener {
}
