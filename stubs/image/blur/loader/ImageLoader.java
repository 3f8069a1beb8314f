/*
 * Stand-in for the blur image loader library (not served): with(context).radius(r).from(bitmap)
 * .into(view) shows the bitmap blurred, by scaling it down by the radius and back up with
 * filtering, in place of the library's own blur.
 */
package image.blur.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

public class ImageLoader {
    private int radius = 1;
    private Bitmap source;

    private ImageLoader() {
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader();
    }

    public ImageLoader radius(int radius) {
        this.radius = Math.max(1, radius);
        return this;
    }

    public ImageLoader from(Bitmap bitmap) {
        source = bitmap;
        return this;
    }

    public void into(ImageView view) {
        if (source == null) {
            view.setImageBitmap(null);
            return;
        }
        int w = Math.max(1, source.getWidth() / radius), h = Math.max(1, source.getHeight() / radius);
        Bitmap small = Bitmap.createScaledBitmap(source, w, h, true);
        view.setImageBitmap(Bitmap.createScaledBitmap(small, source.getWidth(), source.getHeight(), true));
    }
}
