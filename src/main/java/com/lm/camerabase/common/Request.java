package com.lm.camerabase.common;

import com.lm.camerabase.source.Detectable;

/**
 * A detection request that the detector runs again and again: each round takes the source's
 * current detectable and hands it back through handled(); true asks for another round.
 */
public interface Request<T extends Detectable> {

    T getDetectable();

    boolean handled(T detectable);
}
