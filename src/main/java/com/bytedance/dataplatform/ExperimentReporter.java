package com.bytedance.dataplatform;

import java.util.Map;

/**
 * Reports the experiments that the refresher applied: name -> vid, and vid -> et.
 */
public interface ExperimentReporter {
    void report(Map<String, String> vids, Map<String, Long> et);
}
