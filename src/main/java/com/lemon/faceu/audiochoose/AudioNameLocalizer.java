package com.lemon.faceu.audiochoose;

import android.content.Context;

import com.example.libmusicselect.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows the category names that the music lists carry in Chinese (built-in type names and the
 * online categories) in the app's language; other names are shown as they come.
 */
public class AudioNameLocalizer {

    static final Map<String, Integer> NAMES = new HashMap<>();

    static {
        NAMES.put("浪漫", R.string.audio_type_romantic);
        NAMES.put("舒缓", R.string.audio_type_soothing);
        NAMES.put("悲伤", R.string.audio_type_sad);
        NAMES.put("愉悦", R.string.audio_type_joyful);
        NAMES.put("动感", R.string.audio_type_dynamic);
        NAMES.put("逗趣", R.string.audio_type_funny);
    }

    public static String getLocalizedName(Context context, String name) {
        Integer res = name == null ? null : NAMES.get(name);
        return res == null ? name : context.getString(res);
    }
}
