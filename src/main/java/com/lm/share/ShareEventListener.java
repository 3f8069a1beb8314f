/*
 * Callbacks marking a share's start, its finish, or its failure with a message.
 */
package com.lm.share;

public interface ShareEventListener {

  void onShareStart();

  void onShareFinish();

  void onShareError(String msg);
}
