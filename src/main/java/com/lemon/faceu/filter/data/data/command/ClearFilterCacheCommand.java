/*
 * Synchronously asks the FilterLoadManager singleton to start its silent load and returns null,
 * with run forwarding straight to execute.
 */
package com.lemon.faceu.filter.data.data.command;

import com.lemon.faceu.filter.data.FilterLoadManager;

public class ClearFilterCacheCommand implements Command<Object> {

  @Override
  public Object run() {
    return execute();
  }

  @Override
  public boolean isAsync() {
    return false;
  }

  public Void execute() {
    FilterLoadManager.getInstance().startSilentLoad();
    return null;
  }
}
