/*
 * Composites a watermark bitmap onto each camera frame on the GPU. When the output size changes, a
 * bitmap is chosen: one set directly, a local resource from the watermark map, or one loaded by
 * URL. It is scaled to the output, rotated for one of four orientations, optionally stamped with
 * text, and uploaded as a texture. Its normalized size and center are kept in watermarkSize and
 * watermarkCenter. onPreDraw binds that texture and passes size, center and the show flag to the
 * fragment shader, which blends the watermark only inside the rectangle they define. onInit must
 * run before drawing so the uniform locations are valid.
 */
package com.lemon.faceu.common.filter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.lemon.faceu.common.R;
import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.common.utlis.WaterMarkEntity;
import com.lemon.faceu.common.utlis.WaterMarkManager;
import com.lemon.faceu.openglfilter.core.ContextHolder;
import com.lemon.faceu.openglfilter.gpuimage.base.BaseFilter;
import com.lm.camerabase.utils.OpenGlUtils;
import com.lm.components.imagecache.ImageCache;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

public class WatermarkFilter extends BaseFilter {

    private static final String VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            " \n" +
            "varying vec2 textureCoordinate;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}";

    /**
     * For texels inside the box of half-extents resize*0.5 around target, the shader samples the
     * watermark with its y axis flipped, scales its alpha by 0.8 and blends it over the frame.
     * Example: target (0.1, 0.9) and resize (0.2, 0.2) cover x in (0, 0.2] and y in (0.8, 1.0],
     * and the texel at (0.1, 0.9) samples the watermark at (0.5, 0.5).
     */
    private static final String FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "\n" +
            "uniform vec2 resize;\n" +
            "uniform vec2 target;\n" +
            "uniform int needFlip;\n" +
            "uniform int showWaterMark;\n" +
            "\n" +
            "vec4 blendNormal(vec4 c1, vec4 c2) {\n" +
            "    vec4 outputColor;\n" +
            "    outputColor.r = c1.r + c2.r * c2.a * (1.0 - c1.a);\n" +
            "    outputColor.g = c1.g + c2.g * c2.a * (1.0 - c1.a);\n" +
            "    outputColor.b = c1.b + c2.b * c2.a * (1.0 - c1.a);\n" +
            "    outputColor.a = c1.a + c2.a * (1.0 - c1.a);\n" +
            "    return outputColor;\n" +
            "}\n" +
            "\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(inputImageTexture,textureCoordinate);\n" +
            "    if (showWaterMark > 0 && textureCoordinate.x <= (target.x + resize.x * 0.5) && textureCoordinate.x > (target.x - resize.x * 0.5) &&\n" +
            "        textureCoordinate.y <= (target.y + resize.y * 0.5) && textureCoordinate.y > (target.y - resize.y * 0.5)) {\n" +
            "        float x_coord = (textureCoordinate.x - target.x + resize.x * 0.5) / resize.x;\n" +
            "        float y_coord = 1.0 - (textureCoordinate.y - target.y + resize.y * 0.5) / resize.y;\n" +
            "        vec2 coordUse = vec2( x_coord, y_coord);\n" +
            "        vec4 pickSample = texture2D(inputImageTexture2, coordUse);\n" +
            "        pickSample.a = pickSample.a * 0.8;\n" +
            "        gl_FragColor = blendNormal(pickSample, gl_FragColor);\n" +
            "   }\n" +
            "}\n";

    /**
     * -1 means no texture has been uploaded yet. It is passed to OpenGlUtils.loadTexture as the
     * handle to reuse, and deleteTexture skips it.
     */
    private int watermarkTexture = -1;
    private int watermarkTextureLocation;
    private int resizeLocation;
    private int targetLocation;
    private int showWatermarkLocation;

    /**
     * Key into WaterMarkManager's watermark map, used only when no bitmap was set directly.
     */
    private int itemIndex;

    // orientation 0..3, selects the corner and the rotation of the watermark
    private int position = 0;

    /**
     * Watermark extent as fractions of output width and height, sent to the shader as the resize
     * uniform.
     */
    private PointF watermarkSize = new PointF(1.0f, 1.0f);
    /**
     * Watermark center in normalized texture coordinates, sent as the target uniform.
     */
    private PointF watermarkCenter = new PointF(0.5f, 0.5f);

    private boolean showWatermark = true;
    private boolean alignEnd;

    /**
     * Only tested for null: when null, the watermark width comes from a dimension resource,
     * otherwise from the bitmap's own width.
     */
    private Point anchorPoint;

    /**
     * When non-null this bitmap takes priority over the watermark map.
     */
    private Bitmap watermarkBitmap;


    /**
     * Text size and bottom margin in pixels from dimension resources, multiplied at render time by
     * the output-to-screen width ratio.
     */
    private float mTextSize;
    private float textMarginBottom;

    private DisplayMetrics displayMetrics;

    public WatermarkFilter(int itemIndex, int position){
        super(VERTEX_SHADER, FRAGMENT_SHADER);
        textMarginBottom = AppSettings.getInstance().getContext().getResources().getDimension(R.dimen.watermark_text_margin_bottom);
        mTextSize = AppSettings.getInstance().getContext().getResources().getDimension(R.dimen.watermark_text_size);
        this.itemIndex = itemIndex;
        this.position = position;
        displayMetrics = AppSettings.getInstance().getContext().getResources().getDisplayMetrics();
    }

    @Override
    public void onInit() {
        super.onInit();
        // Resolved after super.onInit so mGLProgId refers to the linked program.
        this.watermarkTextureLocation = GLES20.glGetUniformLocation(mGLProgId, "inputImageTexture2");
        this.resizeLocation = GLES20.glGetUniformLocation(mGLProgId, "resize");
        this.targetLocation = GLES20.glGetUniformLocation(mGLProgId, "target");
        this.showWatermarkLocation = GLES20.glGetUniformLocation(mGLProgId, "showWaterMark");
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);

        // A zero size would make renderWatermark divide by mOutputWidth and mOutputHeight.
        if(width <= 0 || height <= 0){
            return;
        }

        Bitmap bitmap = null;
        WaterMarkEntity item = null;
        if (watermarkBitmap != null) {
            bitmap = watermarkBitmap;
        } else if (WaterMarkManager.isWatermarkOn()) {
            item = WaterMarkManager.getWatermarkMap().get(itemIndex);
            // Only local resources are decoded here; copy yields a mutable ARGB_8888 bitmap.
            if (item.isLocalRes()) {
                //是本地资源：直接读取本地
                bitmap = BitmapFactory.decodeResource(ContextHolder.getContext().getResources(), item.getMarkRes()).copy(Bitmap.Config.ARGB_8888, true);
            }
        }

        if (bitmap != null) {
            //直接使用传进来的bitmap或者使用本地资源来渲染水印
            renderWatermark(bitmap);
        } else if (item != null && !TextUtils.isEmpty(item.getMarkUrl())) {
            //使用网络资源渲染水印
            ImageCache.INSTANCE.loadString(AppSettings.getInstance()
                    .getContext(), item.getMarkUrl(), new ImageCache.ImageLoadListener() {
                // The texture is built only when the image arrives, after onOutputSizeChanged has
                // already returned.
                @Override
                public void onLoaded(@NotNull String s, @NotNull Bitmap bitmap) {
                    renderWatermark(bitmap);
                }

                @Override
                public void onFailed() {
                    // On failure an empty bitmap is uploaded, so watermarkTexture still holds a
                    // texture handle.
                    watermarkTexture = OpenGlUtils.loadTexture(WatermarkFilter.emptyBitmap, watermarkTexture, false);
                }
            });
            return;
        } else {
            //没有有效的水印
            watermarkTexture = OpenGlUtils.loadTexture(BaseFilter.emptyBitmap, watermarkTexture, false);
        }

    }

    /**
     * Scales and rotates the bitmap, sets watermarkSize and watermarkCenter for the chosen corner,
     * draws the caption for the selected entry type and uploads the result into watermarkTexture.
     * It divides by mOutputWidth and mOutputHeight, so it needs a positive output size.
     */
    private void renderWatermark(Bitmap bitmap) {

        int width = 0;
        int height = 0;

        // Maps screen-sized dimensions to output pixels, for example 720 output pixels on a
        // 1080-pixel-wide screen gives 0.667.
        float scale = (float) mOutputWidth / displayMetrics.widthPixels;
        float minusW = 0;
        float minusH = 0;

        if (anchorPoint == null) {

            width = (int) (AppSettings.getInstance().getContext().getResources().getDimension(R.dimen.watermark_faceu_icon_width) * scale);
            // Keeps the bitmap's aspect ratio: a 200x100 bitmap at width 120 gives height 60.
            height = bitmap.getHeight() * width / bitmap.getWidth();

            // Positions 1 and 3 leave the watermark unrotated or turned 180 degrees, while 0 and 2
            // turn it 90 degrees, so width and height swap. Example: 120x60 on a 720x1280 output
            // at position 0 gives size (60/720, 120/1280) = (0.083, 0.094).
            if (1 == position || 3 == position) {
                watermarkSize.x = width * 1.0f / mOutputWidth;
                watermarkSize.y = height * 1.0f / mOutputHeight;
            } else {
                watermarkSize.x = height * 1.0f / mOutputWidth;
                watermarkSize.y = width * 1.0f / mOutputHeight;
            }

            // Offsets of 1 - size push the center formulas to the opposite edge, for example case
            // 1 gets center.x = size.x/2 + 1 - size.x = 1 - size.x/2.
            if (alignEnd) {
                minusW = 0;
                minusH = 0;
                minusW = minusW / mOutputWidth;
                minusH = minusH / mOutputHeight;
                minusW = 1 - minusW - watermarkSize.x;
                minusH = 1 - minusH - watermarkSize.y;
            } else {
                minusW = 0;
                minusH = 0;
                minusW = minusW / mOutputWidth;
                minusH = minusH / mOutputHeight;
            }

        } else {

            width = (int) (bitmap.getWidth() * scale);
            height = bitmap.getHeight() * width / bitmap.getWidth();

            if (1 == position || 3 == position) {
                watermarkSize.x = width * 1.0f / mOutputWidth;
                watermarkSize.y = height * 1.0f / mOutputHeight;
            } else {
                watermarkSize.x = height * 1.0f / mOutputWidth;
                watermarkSize.y = width * 1.0f / mOutputHeight;
            }

            minusW = 0;
            minusH = 0;
        }

        Matrix matrix = new Matrix();
        // The scale brings the bitmap to the computed pixel size; each case below then appends its
        // rotation.
        matrix.setScale((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());

        int degree = 0;
        // Each position puts the center in one corner: 0 near (0, 1), 1 near (0, 0), 2 near (1,
        // 0), 3 near (1, 1). A value outside 0..3 keeps degree 0 and leaves the center unchanged.
        switch (position) {
            case 0:
                degree = -270;
                watermarkCenter.x = watermarkSize.x / 2 + minusW;
                watermarkCenter.y = (1 - watermarkSize.y / 2) - minusH;
                matrix.postRotate(degree);
                break;
            case 1:
                degree = 0;
                watermarkCenter.x = watermarkSize.x / 2 + minusW;
                watermarkCenter.y = watermarkSize.y / 2 + minusH;
                matrix.postRotate(degree);
                break;
            case 2:
                degree = -90;
                watermarkCenter.x = (1 - watermarkSize.x / 2) - minusW;
                watermarkCenter.y = watermarkSize.y / 2 + minusH;
                matrix.postRotate(degree);
                break;
            case 3:
                degree = -180;
                watermarkCenter.x = (1 - watermarkSize.x / 2) - minusW;
                watermarkCenter.y = (1 - watermarkSize.y / 2) - minusH;
                matrix.postRotate(degree);
                break;
        }

        // Applies scale and rotation in one pass into a new bitmap, with filtering on. For
        // 90-degree turns its width and height are swapped.
        Bitmap rotateBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        // The caption type comes from the entry at selectedId, not from itemIndex.
        WaterMarkEntity currentWatermarkItem = WaterMarkManager.getWatermarkMap().get(WaterMarkManager.selectedId);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        paint.setTextSize(mTextSize * scale);
        paint.setColor(AppSettings.getInstance().getContext().getResources().getColor(R.color.watermark_text_color));
        paint.setFakeBoldText(true);
        int shadowColor = AppSettings.getInstance().getContext().getResources().getColor(R.color.black_forty_percent);
        paint.setShadowLayer(AppSettings.getInstance().getContext().getResources().getDimension(R.dimen.watermark_text_shadow_radius), 0, 0, shadowColor);

        // Puts the text baseline above the bottom edge by the scaled margin, lowered by the font's
        // descent.
        float baseline = rotateBmp.getHeight() - textMarginBottom * scale + paint.getFontMetrics().descent;

        Canvas canvas = new Canvas(rotateBmp);
        canvas.save();
        // Rotating by the same angle and translating back brings the drawing area into the bitmap,
        // so text follows the watermark's orientation.
        canvas.rotate(degree);

        switch (degree) {
            case -270:
                canvas.translate(0, -rotateBmp.getWidth());
                break;
            case 0:
                break;
            case -90:
                canvas.translate(-rotateBmp.getHeight(), 0);
                break;
            case -180:
                canvas.translate(-rotateBmp.getWidth(), -rotateBmp.getHeight());
                break;
        }

        // Type 3 draws fixed text centered horizontally. Type 2 draws today's month and day in the
        // Chinese locale, one more descent lower. Other types get no text.
        if (currentWatermarkItem.getType() == 3) {
            String text = "CAMERA";

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                paint.setLetterSpacing(0.1f);
            }
            canvas.drawText(text, (rotateBmp.getWidth() - paint.measureText(text, 0, text.length())) / 2, baseline, paint);
        } else if (currentWatermarkItem.getType() == 2) {

            SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日", Locale.CHINA);
            String nowTimeString = dateFormat.format(new Date(System.currentTimeMillis()));
            canvas.drawText(nowTimeString, (rotateBmp.getWidth() - paint.measureText(nowTimeString, 0, nowTimeString.length())) / 2, baseline + paint.getFontMetrics().descent, paint);
        }

        canvas.restore();

        // Reuses the existing handle when there is one. The rotated copy is recycled once its
        // pixels are on the GPU, while the input bitmap is left alone.
        watermarkTexture = OpenGlUtils.loadTexture(rotateBmp, watermarkTexture, false);

        rotateBmp.recycle();
    }

    @Override
    protected void onPreDraw(int textureId) {
        super.onPreDraw(textureId);
        // Binding goes through texture unit 3, the unit that bindTexture points the sampler at.
        this.bindTexture(watermarkTextureLocation, watermarkTexture);
        setPoint(this.resizeLocation, this.watermarkSize);
        setPoint(this.targetLocation, this.watermarkCenter);
        setInteger(showWatermarkLocation, showWatermark ? 1 : 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        deleteTexture(watermarkTexture);
        // Resetting to -1 makes a later deleteTexture call a no-op.
        watermarkTexture = -1;
    }

    void deleteTexture(int texture) {
        if (-1 == texture) {
            return;
        }
        GLES20.glDeleteTextures(1, new int[]{texture}, 0);
    }

    void bindTexture(int loc, int texture) {
        // The active unit and the value written to the sampler uniform must both be 3, or the
        // shader reads the wrong texture.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(loc, 3);
    }
}
