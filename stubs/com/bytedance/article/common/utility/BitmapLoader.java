/* Stand-in for the maker's utility SDK BitmapLoader (com.bytedance.article.common.utility): decodes
 * a picture file. */
package com.bytedance.article.common.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class BitmapLoader {
    public static Bitmap loadBitmap(File file) {
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }
}
