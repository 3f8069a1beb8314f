/*
 * A callback that receives the name of an updated experiment.
 */
package com.bytedance.dataplatform;

public interface ExperimentListener {
    void onExperimentUpdated(String experimentName);
}
