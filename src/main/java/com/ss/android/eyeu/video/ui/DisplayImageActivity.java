/*
 * Shows picture.jpg from the eyeU folder on external storage in a Fresco view and closes the
 * screen when that image is tapped. Each tap on the brush view sets its color to one picked at
 * random from a five-color palette. ButterKnife must bind the two view fields before the image
 * controller and click listener are attached to them.
 */
package com.ss.android.eyeu.video.ui;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bytedance.article.common.utility.Logger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.video.widget.ColorBrushView;

import java.util.Random;

public class DisplayImageActivity extends AppCompatActivity {

    @Bind(R.id.sd_image)
    SimpleDraweeView mSimpleDraweeView;
    @Bind(R.id.imageView)
    ColorBrushView mColorBrushView;

    int[] palette;
    private Random random;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_image);

        ButterKnife.bind(this);

        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        // The path is rebuilt on each start, so it follows the device's current external storage
        // root.
        String DATA_FOLDER = Environment.getExternalStorageDirectory().getAbsolutePath() + "/eyeU/";
        Uri uri = Uri.parse("file://" + DATA_FOLDER + "picture.jpg");
        // Clears any cached copy of this file from memory and disk before loading, so the view
        // decodes the file's current contents rather than an earlier image stored under the same
        // URI.
        imagePipeline.evictFromMemoryCache(uri);
        imagePipeline.evictFromDiskCache(uri);
        imagePipeline.evictFromCache(uri);

        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .build();

        mSimpleDraweeView.setController(controller);

        // Tapping the picture closes the activity; only the brush view changes color.
        mSimpleDraweeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        palette = new int[] {Color.BLUE, Color.BLACK, Color.GREEN, Color.LTGRAY, Color.YELLOW};

        random = new Random();
    }

    @OnClick(R.id.imageView)
    public void changeColor() {
        // The bound 5 matches the palette length, giving an index from 0 to 4; if the palette
        // grows or shrinks, this bound must change with it or some colors are never chosen or the
        // lookup goes out of range.
        int index = random.nextInt(5);
        Logger.e("devuser", "" + index);
        mColorBrushView.setColor(palette[index]);
    }
}
