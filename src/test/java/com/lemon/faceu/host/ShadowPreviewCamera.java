package com.lemon.faceu.host;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

/**
 * The device's camera: Robolectric's hands over an empty JPEG, which holds no picture, and offers
 * only 320x240 and 640x480 previews. This one hands over a real JPEG frame of the preview size (a
 * plain gradient, as no lens is there) and offers the preview sizes a phone's camera does, 16:9
 * and 4:3 ones.
 */
@Implements(Camera.class)
public class ShadowPreviewCamera extends ShadowCamera {

    @RealObject
    private Camera camera;
    private boolean phoneSizes;

    @Implementation
    protected Camera.Parameters getParameters() {
        Camera.Parameters parameters = super.getParameters();
        if (!phoneSizes) {
            phoneSizes = true;
            ShadowCamera.ShadowParameters sizes = Shadow.extract(parameters);
            sizes.initSupportedPreviewSizes();
            for (int[] size : new int[][] {{1920, 1080}, {1280, 960}, {1280, 720}, {960, 540}, {640, 480}, {320, 240}}) {
                sizes.addSupportedPreviewSize(size[0], size[1]);
            }
        }
        return parameters;
    }

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        super.takePicture(shutter, raw, null);
        if (jpeg != null) {
            Camera.Size size = getParameters().getPreviewSize();
            BufferedImage frame = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = frame.createGraphics();
            g.setPaint(new GradientPaint(0, 0, Color.ORANGE, size.width, size.height, Color.BLUE));
            g.fillRect(0, 0, size.width, size.height);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(frame, "jpg", out);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            jpeg.onPictureTaken(out.toByteArray(), camera);
        }
    }
}
