package com.lemon.faceu.editor;

import java.util.HashMap;
import java.util.Map;

/**
 * The report parameters handed through the editor to the record host with the edited media.
 */
public class EditorParams {

    /** A new map for each hand-off; the caller adds report_info, texts and watermark args. */
    public static Map<String, String> getReportParams() {
        return new HashMap<>();
    }
}
