/* Stand-in for android-gif-drawable's GifDrawable (pl.droidsonroids.gif), a wrapper of the native
 * giflib decoder: shows the file's first frame as decoded by BitmapFactory; the loop count is kept. */
package pl.droidsonroids.gif;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;

public class GifDrawable extends BitmapDrawable {
    private int loopCount;

    @SuppressWarnings("deprecation")
    public GifDrawable(String filePath) throws IOException {
        super(BitmapFactory.decodeFile(filePath));
        if (getBitmap() == null) {
            throw new IOException("cannot decode " + filePath);
        }
    }

    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }

    public int getLoopCount() {
        return loopCount;
    }
}
