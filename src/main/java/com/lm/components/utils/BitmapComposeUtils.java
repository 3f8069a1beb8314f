/*
 * Static helpers that build ARGB_8888 bitmaps with Canvas and Porter-Duff modes: circular crops
 * with a coloured surround, bordered circles, solid rectangles, dot grids and dots XORed over a
 * solid colour. cropToCircle combines the other helpers. It multiplies a copy of the source by a
 * white disc so only the circle survives. It then draws that copy over a bgColor layer that
 * maskWithColor has punched with the same disc. Intermediate bitmaps are recycled before
 * returning, and the caller owns each returned bitmap. GravityOffset positions the crop square
 * inside the source.
 */
package com.lm.components.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * bitmap 合并工具类
 */

public class BitmapComposeUtils {

    /**
     * Transparent bitmap holding one opaque disc, whose bounding square has its top-left corner at
     * (offsetX, offsetY).
     */
    private static Bitmap createCircle(int width,int height,int radius,int offsetX,int offsetY,int color){
        Bitmap circle = Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(circle);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        canvas.drawCircle(offsetX + radius,offsetY+radius, radius, paint);
        return circle;
    }

    /**
     *  裁剪成圆形， 背景设置为 bgColor
     * @param origin 原始图
     * @param offset  输出图的偏移
     * @param inRadius 输出图的内圆半径
     * @return 输出图
     */
    public static Bitmap cropToCircle(Bitmap origin,
                                      GravityOffset offset,
                                      int inRadius,
                                      int bgColor,
                                      boolean keepSize){
        // This is the diameter, the side of the square cut from the source. For example, inRadius
        // 50 gives a 100x100 square.
        final int fullRadius = inRadius * 2;

        // Top-left corner of the square in source coordinates. With flag 0x10 and zero offsets on
        // a 300x200 source with inRadius 50, startX = 150 - 50 = 100 and startY = 100 - 50 = 50.
        int startX = offset.computeX(origin.getWidth(),fullRadius);
        int startY = offset.computeY(origin.getHeight(),fullRadius);

        // keepSize keeps the source dimensions and draws the circle in place. Otherwise the output
        // is only the diameter square.
        int outImageWidth = keepSize?origin.getWidth():fullRadius;
        int outImageHeight = keepSize?origin.getHeight():fullRadius;

        // 原始图片裁剪结果图
        Bitmap image = Bitmap.createBitmap(outImageWidth,outImageHeight,Bitmap.Config.ARGB_8888);
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Canvas canvas = new Canvas(image);
        Rect srcRect = new Rect(startX,startY,startX + fullRadius,startY + fullRadius);

        // 拷贝原始图片
        if(keepSize){
            // The whole source is copied unscaled. srcRect then only decides where the disc is
            // placed.
            canvas.drawBitmap(origin,0,0,paint);
        }else
            canvas.drawBitmap(origin,srcRect,new Rect(0,0,fullRadius,fullRadius),paint);

        // 裁剪
        Bitmap circle = createCircle(keepSize?origin.getWidth() :fullRadius,
                keepSize?origin.getHeight():fullRadius,
                inRadius,
                keepSize?startX:0,
                keepSize?startY:0,Color.WHITE);

        // MULTIPLY keeps pixels under the white disc and clears them where the circle bitmap is
        // transparent, leaving only the circular part of the image.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        canvas.drawBitmap(circle,0,0,paint);

        // 生成结果图
        paint.setXfermode(null);
        Bitmap result = Bitmap.createBitmap(image.getWidth(),image.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas resultCanvas = new Canvas(result);
        // This layer is bgColor everywhere except the disc, so placing it under the circular image
        // fills the corners with bgColor.
        Bitmap mask = maskWithColor(circle,bgColor);
        resultCanvas.drawBitmap(mask,0,0,paint);
        // Drawn second with the default SRC_OVER mode, so the image fills the hole left in the
        // mask.
        resultCanvas.drawBitmap(image,0,0,paint);

        // 回收空间
        circle.recycle();
        // The intermediates are no longer needed once drawn into result. Only result is returned,
        // and it belongs to the caller.
        mask.recycle();
        image.recycle();

        return result;
    }

    /**
     * Fills a bitmap the size of canvasSrc with the mask colour. DST_OUT then removes that colour
     * wherever canvasSrc is opaque, leaving a hole shaped like canvasSrc.
     */
    public static Bitmap maskWithColor(Bitmap canvasSrc,int mask){
        Bitmap maskedBitmap = Bitmap.createBitmap(canvasSrc.getWidth(),canvasSrc.getHeight(),Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(maskedBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawColor(mask);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        canvas.drawBitmap(canvasSrc,0,0,paint);
        return maskedBitmap;
    }

    /**
     * 画一个圆形区域，填充一种颜色
     * @param fillRadius 填充半径
     * @param fillColor 整张图（圆外区域）的底色
     * @param backgroundColor 圆内颜色
     * @param padding 内边距
     * @param innerBorderWidth 内边框宽度
     * @param innerBorderColor 内边框颜色
     * @param outerBorderWidth 外边框宽度
     * @param outBorderColor 外边框颜色
     * @return Bitmap
     */
    public static Bitmap createBorderedCircle(int fillRadius,
                                              int fillColor,int backgroundColor,int padding,
                                              int innerBorderWidth,int innerBorderColor,
                                              int outerBorderWidth,int outBorderColor){

        // Radii nest outward: fill disc, outer border, inner border, then padding. For example,
        // fill 40, outer 4, inner 2 and padding 6 give xRadius 44, radius 52 and a 104-pixel
        // square.
        final int xRadius = fillRadius + outerBorderWidth;
        final int radius = xRadius + innerBorderWidth + padding;
        final int width  = radius*2;
        final int height = width;

        // 纯色背景
        Bitmap bitmap = Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(fillColor);
        // 绘制
        paint.setColor(backgroundColor);
        canvas.drawCircle(radius,radius,fillRadius,paint);
        // 外边框
        if(outerBorderWidth > 0){
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(outBorderColor);
            paint.setStrokeWidth(outerBorderWidth);
            // A stroke is centred on its path, so a radius of fillRadius + width/2 puts the ring
            // between fillRadius and xRadius. Odd widths lose half a pixel to integer division.
            canvas.drawCircle(radius,radius,fillRadius + outerBorderWidth / 2,paint);
        }
        // 内边框
        if(innerBorderWidth > 0){
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(innerBorderColor);
            paint.setStrokeWidth(innerBorderWidth);
            // Same centring as the outer border, placing this ring between xRadius and xRadius +
            // innerBorderWidth. The padding band keeps fillColor.
            canvas.drawCircle(radius,radius,xRadius +innerBorderWidth / 2,paint);
        }

        return bitmap;
    }

    public static Bitmap createSolidRect(final int width,final int height, final int backgounrdColor){
        Bitmap bitmap = Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // 用矩形填满
        Canvas canvas = new Canvas(bitmap);
        paint.setColor(backgounrdColor);
        canvas.drawRect(0,0,width,height,paint);
        return bitmap;
    }

    // 创建点阵
    public static Bitmap createDotPattern(int XCount, int YCount, int width, int height, int color){
        // Integer division leaves width % XCount pixels on the right without dots, and likewise at
        // the bottom. Zero counts throw ArithmeticException.
        final int cellWidth = width / XCount;
        final int cellHeight = height / YCount;
        final int radius = Math.min(cellWidth,cellHeight) / 2;
        // Half a cell, which is the centre of the first dot. For example, width 100 and XCount 4
        // give cells of 25, x = 12 and dots at 12, 37, 62 and 87.
        final  int x  = width / (XCount * 2);
        final int y = height / (YCount * 2);

        Bitmap dotGrid = Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_8888);
        Paint paint  = new Paint(Paint.ANTI_ALIAS_FLAG);
        Canvas canvas = new Canvas(dotGrid);
        paint.setColor(color);
        for(int i = 0, offsetY = 0;i < YCount;offsetY += cellHeight,i++){
            int offsetX = 0;
            for(int j = 0;j < XCount;j++,offsetX+= cellWidth){
             canvas.drawCircle(x + offsetX,y + offsetY,radius,paint);
            }
        }

        return dotGrid;
    }


    /**
     * x and y are the numbers of dots per row and per column, not coordinates.
     */
    public static Bitmap createXorPattern(int x,int y,int width,int height,int bgColor){
        Bitmap solid = Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Canvas canvas = new Canvas(solid);
        Bitmap background = createSolidRect(width,height,bgColor);
        canvas.drawBitmap(background,0,0,paint);
        background.recycle();
        // XOR keeps the background outside the dots and removes it where a dot overlaps it. With
        // an opaque bgColor, the dots therefore become transparent holes.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
        Bitmap dotGrid = createDotPattern(x,y,width,height,Color.WHITE);
        canvas.drawBitmap(dotGrid,0,0,paint);
        dotGrid.recycle();
        return solid;
    }

    // 重力标志位：0x10 居中，0x20 水平居中，0x40 垂直居中，2 靠右，8 靠下
    public static class GravityOffset{
        private int offsetX;
        private int offsetY;
        private int mGravity;
        public GravityOffset(int offsetX,int offsetY,int gravity){
            mGravity = gravity;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
        }
        /**
         * Centring is applied first, and the right flag, value 2, overrides it, measuring offsetX
         * in from the right edge. For example, width 300, size 100 and offset 10 give 10 with no
         * flags, 110 when centred and 190 at the right.
         */
        public int computeX(int width,int size){

            int startX = offsetX;
            if((mGravity & 0x10) == 0x10
                    || (mGravity & 0x20) == 0x20)
                startX = width / 2 + offsetX - size / 2;

            if((mGravity & 2) == 2){
                startX = width - offsetX - size;
            }
            return startX;
        }

        /**
         * Same rules as computeX on the vertical axis, using 0x40 and 8. The result can be
         * negative when size exceeds the available height.
         */
        public int computeY(int height,int size){

            int startY = offsetY;

            if((mGravity & 0x10) == 0x10
                    || (mGravity & 0x40) == 0x40)
                startY = height / 2 + offsetY - size / 2;

            if((mGravity & 8) == 8)
                startY = height - offsetY - size;
            return startY;

        }

    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface CircleGravitty{}
}
