/*
 * Decodes a cropped region of an image from a content stream, scaling it down during decoding, and
 * also provides helpers to mask and mirror finished bitmaps. loadCroppedFromUri and
 * loadCroppedBitmap open the stream and hand it to cropStream. cropStream reads the crop bounds as
 * fractions of the source size, falls back to computeCenterCrop when they are missing or invalid,
 * and decodes through decodeRegionScaled. A rotated crop is undone by rotating the window with
 * rotateRect, decoding that rotated window's bounding box and drawing it back, rotated, into a
 * bitmap the size of the window. applyMask and flipBitmap recycle the bitmap they are given when
 * they produce a new one, so callers must keep only the returned bitmap.
 */
package app.image2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;

import app.core.AppContext;
import app.style.CropRect;

import java.io.InputStream;

/**
 * 图片裁剪 工具类
 */
public class ImageCropper {

    public ImageCropper() {
    }

    /**
     * 计算图片的宽高是原始的宽高的比例，一般该比例为2的幂
     */
    private static int calculateInSampleSize(int inSampleSize, int size) {
        // Halves the long side until it is no longer above the target, doubling the sample size
        // after each halving but the first. For a 4000-pixel side and a 1080 target, 2000 gives 2
        // and then 1000 stops, so it returns 2 and the decode is 2000 pixels long. A 2000-pixel
        // side returns 1, since 1000 is already below 1080.
        int sampleSize = 1;
        inSampleSize /= 2;
        while (inSampleSize > size) {
            sampleSize *= 2;
            inSampleSize /= 2;
        }
        return sampleSize;
    }

    /**
     * 读取裁剪后的图片 并根据width和height进行缩放到合适的大小
     *
     * @param width  目标大小的宽
     * @param height 目标大小的高
     * @return 裁剪后的图片
     */
    public Bitmap loadCroppedBitmap(Context context, Uri uri, float width,
                                    float height, CropRect rect) {

        InputStream is = null;
        Bitmap bmp = null;
        // Any failure to open or decode is swallowed, so the method returns null instead of
        // throwing, and the stream is closed here whether or not decoding succeeded.
        try {
            is = context.getContentResolver().openInputStream(uri);
            bmp = cropStream(is, width, height, rect);
        } catch (Exception e) {
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
            }
        }
        return bmp;
    }

    /**
     * 解码选定区域 并根据width进行缩放到合适的大小
     *
     * @param width 输出图片最长边的目标大小
     * @return 解码后的图片
     */
    public Bitmap decodeRegionScaled(BitmapRegionDecoder brd, Rect rect, int width) {
        // 未指定尺寸时默认使用1080
        if (width < 1) {
            width = 1080;
        }
        // A region whose longer side fits within width keeps the default inSampleSize and decodes
        // at full resolution; otherwise the power-of-two sample from calculateInSampleSize is
        // applied by the decoder.
        BitmapFactory.Options options = new BitmapFactory.Options();
        // 根据分辨率对输入图片进行缩放
        if (width > 0 && (rect.width() > width || rect.height() > width)) {
            // 区域较长的一边
            int widthRatio = Math.max(rect.width(), rect.height());
            // 一般为2的幂
            options.inSampleSize = calculateInSampleSize(widthRatio, width);
        }
        // 从选定区域解码Bitmap
        return brd.decodeRegion(rect, options);
    }

    /**
     * 读取裁剪后的图片 并根据width和height进行缩放到合适的大小
     *
     * @param width  目标大小的宽
     * @param height 目标大小的高
     * @return 裁剪后的图片
     */
    public Bitmap loadCroppedFromUri(Uri uri, float width, float height, CropRect rect) {
        // Same as loadCroppedBitmap, but uses the context from AppContext.
        return loadCroppedBitmap(AppContext.getContext(), uri, width, height, rect);
    }

    /**
     * 从输入流中按裁剪区域解码图片，支持旋转
     */
    public Bitmap cropStream(InputStream inputStream, float width,
                             float height, CropRect rect) throws Exception {
        BitmapRegionDecoder brd = BitmapRegionDecoder.newInstance(inputStream,
                false);
        // The decoder is recycled in the finally block on both success and exception; the returned
        // bitmap is a separate decode, so it stays usable afterwards.
        try {

        // 原始图片的宽高
        int length_width = brd.getWidth();
        int length_height = brd.getHeight();

        // 如果没有设置rect或者rect是错的，那么就使用默认的
        if (rect == null) {
            rect = computeCenterCrop(length_width, length_height, width,
                    height);
        } else if (!rect.isValid()) {
            // An invalid rect passed in is overwritten in place with the centre crop, so the
            // caller's object changes too.
            rect.reset(computeCenterCrop(length_width, length_height, width,
                    height));
        }

        Bitmap bmp = null;

        // Rotation is in degrees, and any value within 0.01 of a multiple of 360, positive or
        // negative, counts as no rotation. The fractional bounds are multiplied by the source size
        // and truncated to whole pixels, and the longer of width and height becomes the
        // subsampling target.
        if (Math.abs(rect.rotation % 360) < 0.01) {
            // 不需要考虑旋转转换的直接解码
            bmp = decodeRegionScaled(brd, new Rect(
                    (int) (length_width * rect.left),
                    (int) (length_height * rect.top),
                    (int) (length_width * rect.right),
                    (int) (length_height * rect.bottom)), (int) (Math.max(
                    width, height)));
        } else { // 需要考虑旋转转换

            // 旋转中心
            float[] center = new float[]{length_width / 2.0f,
                    length_height / 2.0f};

            //解码的时候到的是逆时针旋转
            RectF rectF = new RectF(rect.left * length_width, rect.top
                    * length_height, rect.right * length_width,
                    rect.bottom * length_height);
            // 将窗口中矩形逆时针旋转回去
            RectF rectClip = new RectF(rectF);
            // 平移使旋转中心为坐标中心
            rectClip.offset(-center[0], -center[1]);
            // 旋转
            rotateRect(rectClip, -rect.rotation);
            // 平移
            rectClip.offset(center[0], center[1]);

            // 逆时针旋转后的矩形坐标
            int[] rectFInt = new int[]{(int) rectClip.left,
                    (int) rectClip.top, (int) rectClip.right,
                    (int) rectClip.bottom};

            // 待输出图像的分辨率
            width *= (rectClip.width() / rectF.width());
            // Scaling the target by the bounding box's growth keeps the final crop near the
            // requested size. A 100 by 100 window rotated 45 degrees has a box of about 141 by
            // 141, so a 1080 target becomes about 1527 for the decoded box.
            height *= (rectClip.height() / rectF.height());

            Bitmap bmpRotate = decodeRegionScaled(brd, new Rect(rectFInt[0],
                    rectFInt[1], rectFInt[2], rectFInt[3]),
                    (int) (Math.max(width, height)));

            // 根据原始的矩形大小生成位图
            bmp = Bitmap.createBitmap((int) rectF.width(),
                    (int) rectF.height(), Bitmap.Config.ARGB_8888);

            // The canvas is rotated forward about the bitmap centre, which undoes the backward
            // rotation applied to the window before decoding.
            Canvas cv = new Canvas(bmp);
            cv.rotate(rect.rotation, bmp.getWidth() / 2.0f,
                    bmp.getHeight() / 2.0f);
            // The decoded box is drawn larger than the output by half its extra size on each side,
            // so its centre stays on the output's centre. With a 100-pixel window and a 141-pixel
            // box, ratio is 0.205 and delta_x is 20.5, giving a destination from -20.5 to 120.5.
            float ratio = 0.5f * (rectClip.width() - rectF.width()) / rectF.width();
            float delta_x = bmp.getWidth() * ratio;
            ratio = 0.5f * (rectClip.height() - rectF.height()) / rectF.height();
            float delta_y = bmp.getHeight() * ratio;
            // 生成的是矩形
            rectF.set(-delta_x, -delta_y, bmp.getWidth() + delta_x,
                    bmp.getHeight() + delta_y);
            cv.drawBitmap(bmpRotate, new Rect(0, 0, bmpRotate.getWidth(),
                    bmpRotate.getHeight()), rectF, new Paint(Paint.ANTI_ALIAS_FLAG));
            // The intermediate box bitmap is released once it has been drawn; only bmp is
            // returned.
            if (!bmpRotate.isRecycled()) {
                bmpRotate.recycle();
            }
        }
        return bmp;
        } finally {
            brd.recycle();
        }
    }

    /**
     * 默认的裁剪
     *
     * @param lengthWidth  数据源的宽度
     * @param lengthHeight 数据源的高度
     * @param wantWidth    取出的宽度
     * @param wantHeight   取出的高度
     */
    public CropRect computeCenterCrop(float lengthWidth,
                                      float lengthHeight, float wantWidth, float wantHeight) {
        CropRect rect = new CropRect();
        // Returns fractional bounds that keep the largest centred area of the source with the
        // wanted aspect ratio. For a 2000 by 1000 source and a square target, 1 is not above 2, so
        // leftScale is (1 - 0.5) / 2 = 0.25 and the crop runs from 0.25 to 0.75 across the full
        // height. A target wider than the source instead trims top and bottom equally.
        if (((float) wantWidth / wantHeight) > (lengthWidth * 1.0f / lengthHeight)) {
            // 横向裁剪
            float topScale = (1.0f - lengthWidth / wantWidth * wantHeight / lengthHeight) / 2.0f;
            rect.reset(0.0f, topScale, 1.0f, 1.0f - topScale);
        } else {
            float leftScale = (1.0f - lengthHeight / wantHeight * wantWidth / lengthWidth) / 2.0f;
            // 纵向裁剪
            rect.reset(leftScale, 0.0f, 1.0f - leftScale, 1.0f);
        }
        return rect;
    }

    /**
     * 返回顺时针旋转指定角度以后的位置
     *
     * @param rect   要旋转的矩形 返回旋转后的矩形外延
     * @param degree 要顺时针旋转的角度
     * @return 旋转后的矩形左上 右上 右下 左下坐标
     */
    public float[][] rotateRect(RectF rect, float degree) {
        // Each corner is rotated about the origin, so callers must first translate the rect to put
        // the centre of rotation at zero, as cropStream does. In y-down view coordinates, a
        // positive angle turns clockwise.
        degree = (float) Math.toRadians(degree);
        float cos = (float) Math.cos(degree);
        float sin = (float) Math.sin(degree);
        float[][] rectRotated = new float[][]{{0, 0}, {0, 0}, {0, 0}, {0, 0}};

        rectRotated[0][0] = rect.left * cos - rect.top * sin;
        rectRotated[0][1] = rect.left * sin + rect.top * cos;
        rectRotated[1][0] = rect.right * cos - rect.top * sin;
        rectRotated[1][1] = rect.right * sin + rect.top * cos;
        rectRotated[2][0] = rect.right * cos - rect.bottom * sin;
        rectRotated[2][1] = rect.right * sin + rect.bottom * cos;
        rectRotated[3][0] = rect.left * cos - rect.bottom * sin;
        rectRotated[3][1] = rect.left * sin + rect.bottom * cos;

        // The bounds start at the first corner and then widen to the min and max of all four, so
        // rect becomes the axis-aligned box around the rotated shape. The returned array keeps the
        // corners in input order: top-left, top-right, bottom-right, bottom-left.
        rect.left = rectRotated[0][0];
        rect.right = rectRotated[0][0];
        rect.top = rectRotated[0][1];
        rect.bottom = rectRotated[0][1];

        for (int i = 0; i < rectRotated.length; i++) {
            rect.left = Math.min(rectRotated[i][0], rect.left);
            rect.right = Math.max(rectRotated[i][0], rect.right);
            rect.top = Math.min(rectRotated[i][1], rect.top);
            rect.bottom = Math.max(rectRotated[i][1], rect.bottom);
        }
        return rectRotated;
    }

    /**
     * 给图片添加遮罩
     *
     * @param originalImage 原始图片
     * @param mask          遮罩图像
     */
    public Bitmap applyMask(Bitmap originalImage, Bitmap mask) {

        // If either bitmap is null or recycled, the original is returned unchanged and is not
        // recycled.
        if (originalImage == null || mask == null || originalImage.isRecycled()
                || mask.isRecycled()) {
            return originalImage;
        }

        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG
                | Paint.ANTI_ALIAS_FLAG);

        paint.setColor(Color.WHITE);
        Bitmap result = Bitmap.createBitmap(originalImage.getWidth(),
                originalImage.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(result);
        // The mask is stretched to the original's full size and drawn first. SRC_IN then keeps the
        // original's pixels only where the mask has alpha, scaled by that alpha, and leaves the
        // rest transparent.
        mCanvas.drawBitmap(mask,
                new Rect(0, 0, mask.getWidth(), mask.getHeight()),
                new RectF(0, 0, mCanvas.getWidth(), mCanvas.getHeight()),
                paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        mCanvas.drawBitmap(originalImage, 0, 0, paint);
        // The input bitmap is recycled here, so callers must switch to the returned one.
        originalImage.recycle();

        return result;
    }

    /**
     * 翻转图像
     *
     * @param origin     原图
     * @param horizontal 水平翻转
     * @param vertical   垂直翻转
     */
    public Bitmap flipBitmap(Bitmap origin, boolean horizontal,
                             boolean vertical) {
        // With neither flag set, or a null input, the same bitmap comes back without being
        // recycled.
        if (!horizontal && !vertical || origin == null) {
            return origin;
        }

        Matrix mMatrix = new Matrix();
        float mirrorX = horizontal ? -1.0f : 1.0f;
        float mirrorY = vertical ? -1.0f : 1.0f;
        // A negative scale mirrors across that axis; createBitmap shifts the transformed pixels
        // back to the origin, so the result keeps the original width and height.
        mMatrix.setScale(mirrorX, mirrorY);
        Bitmap result = Bitmap.createBitmap(origin, 0, 0, origin.getWidth(),
                origin.getHeight(), mMatrix, true);
        origin.recycle();
        return result;
    }

}
