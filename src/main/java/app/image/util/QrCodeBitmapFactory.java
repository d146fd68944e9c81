/*
 * Renders a fixed text as a 255 by 255 pixel QR code bitmap. ZXing's QRCodeWriter builds a
 * BitMatrix with error-correction level H, UTF-8 text and no quiet-zone margin, and each module is
 * copied row by row into an int pixel array that becomes an RGB_565 bitmap. A WriterException is
 * printed and the method returns null.
 */
package app.image.util;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.Encoder;

import java.util.HashMap;
import java.util.Map;

public class QrCodeBitmapFactory {
    public static Bitmap createQrBitmap(){
        Map<EncodeHintType, Object> hashMap = new HashMap<>();
        hashMap.put(EncodeHintType.CHARACTER_SET, "utf-8");
        // 生成二维码
        try {
            Encoder.encode("内容", ErrorCorrectionLevel.H, hashMap);
        } catch (WriterException e) {
            e.printStackTrace();
        }

        Map<EncodeHintType,Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        // 指定纠错等级
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        // 白边大小
        hints.put(EncodeHintType.MARGIN, 0);
        //生成二维矩阵,编码时指定大小
        try {
            BitMatrix bitMatrix = new QRCodeWriter().encode("内容",BarcodeFormat.QR_CODE, 255,255, hints);

            // One int per pixel in row-major order, so pixel (x, y) sits at index y * 255 + x; for
            // example (3, 2) is index 513.
            int[] pixels = new int[255 * 255];
            //下面这里按照二维码的算法，逐个生成二维码的图片，两个for循环是图片横列扫描的结果
            for (int y = 0; y < 255; y++) {
                for (int x = 0; x < 255; x++) {
                    if (bitMatrix.get(x, y)) {
                        // 0 is transparent black in ARGB, and RGB_565 has no alpha channel, so set
                        // modules come out black.
                        pixels[y * 255 + x] = 0;
                    }  else {   // 无信息设置像素点为白色
                        pixels[y * 255 + x] = 0xffffffff;
                    }
                }
            }

            //生成二维码图片的格式，使用RGB_565
            return Bitmap.createBitmap(pixels, 0, 255,255, 255, Bitmap.Config.RGB_565);

        } catch (WriterException e) {
            e.printStackTrace();
        }
        // Reached only after QRCodeWriter throws, so callers must handle null.
        return null;
    }
}
