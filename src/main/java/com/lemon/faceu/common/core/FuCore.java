package com.lemon.faceu.common.core;

/**
 * The same core as com.lemon.faceu.common.settings.FuCore, for callers that import it from here.
 */
public class FuCore extends com.lemon.faceu.common.settings.FuCore {
}
