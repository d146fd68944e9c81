/*
 * Static helpers for an image layer: rotation geometry for sizes, rectangles and points; dp, sp
 * and px conversion from the display metrics; decoding and saving bitmaps; matching a file or
 * content-URI header against a hex magic string; rounded-rectangle paths; content hashes of
 * serializable objects; and pulling one named entry out of a zip archive. The methods share no
 * state. The two header matchers build on the two header readers, saveJpeg builds on saveBitmap,
 * and the array path builder builds on the four-radius one.
 */
package app.image3;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;

import app.core.AppContext;
import app.file.HashUtil;
import app.file.Serializer;
import app.log.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@SuppressWarnings("unchecked")
public class ImageUtils {


    /**
     * Copies by writing the object to an in-memory Java serialization stream and reading it back,
     * so obj and everything it reaches must be Serializable. Any failure is logged and gives null.
     * A null obj also yields null.
     */
    public static <T> T deepCopy(T obj) {
        T result = null;
        ByteArrayOutputStream bo = null;
        ObjectOutputStream objectOutputStream = null;
        ByteArrayInputStream bi = null;
        ObjectInputStream objectInputStream = null;
        try {
            bo = new ByteArrayOutputStream();
            objectOutputStream = new ObjectOutputStream(bo);
            objectOutputStream.writeObject(obj);//把对象写入流中；
            bi = new ByteArrayInputStream(bo.toByteArray());//把刚写完放入内存中的输出流拿出来并返回成输入流；
            objectInputStream = new ObjectInputStream(bi);
            result = (T) objectInputStream.readObject();//通过从流中读取对象来进行返回
        } catch (Exception e) {
            Logger.error("克隆出错" + e.getMessage());
        } finally {
            if (bo != null) {
                try {
                    bo.close();
                } catch (Exception e) {

                }
            }
            if (objectOutputStream != null) {
                try {
                    objectOutputStream.close();
                } catch (Exception e) {

                }
            }
            if (bi != null) {
                try {
                    bi.close();
                } catch (Exception e) {

                }
            }
            if (objectInputStream != null) {
                try {
                    objectInputStream.close();
                } catch (Exception e) {

                }
            }
        }
        return result;
    }

    /**
     * 获取旋转后的长宽
     */
    public static float[] getRotatedSize(float w, float h, float at) {
        // The bounding box of a w×h box turned by at degrees. Absolute sine and cosine keep both
        // extents positive in every quadrant. Example: 100×50 at 90 gives 50×100, and at 45 gives
        // about 106.07×106.07.
        double angle = Math.toRadians(at);
        double sin = Math.abs(Math.sin(angle));
        double cos = Math.abs(Math.cos(angle));
        double distH = cos * w + sin * h;
        double distV = sin * w + cos * h;
        return new float[]{(float) distH, (float) distV};
    }

    /**
     * 获取旋转后的矩形大小
     *
     * @param w      原始宽度
     * @param h      原始高度
     * @param degree 旋转角度
     */
    public static RectF getRotatedRect(float left, float top, float w, float h, float degree) {
        // Same extent formula as getRotatedSize, but the box stays centred on the original centre.
        // Example: left 0, top 0, 100×50 at 90 degrees gives centre (50,25) and
        // RectF(25,-25,75,75).
        double angle = Math.toRadians(degree);
        double sin = Math.abs(Math.sin(angle));
        double cos = Math.abs(Math.cos(angle));
        float distH = (float) (cos * w + sin * h);
        float distV = (float) (sin * w + cos * h);
        float centerX = left + w / 2f;
        float centerY = top + h / 2f;
        return new RectF(centerX - distH / 2f, centerY - distV / 2f, centerX + distH / 2f, centerY + distV / 2f);
    }

    /**
     * 旋转点
     *
     * @param degree 旋转角度
     */
    public static float[] rotatePoint(float px, float py, float degree) {
        // Rotates about the origin (0,0), not about any centre, so callers must translate first.
        // Example: (1,0) at 90 degrees gives about (0,1), which is a clockwise turn on a y-down
        // screen.
        float[] pointCoordinates = new float[]{px, py};
        float angle = (float) Math.toRadians(degree);
        float cos = (float) Math.cos(angle);
        float sin = (float) Math.sin(angle);
        float rx = px * cos - py * sin;
        float ry = px * sin + py * cos;
        pointCoordinates[0] = rx;
        pointCoordinates[1] = ry;
        return pointCoordinates;
    }

    /**
     * 解码获取Bitmap
     *
     * @param context 用于获取ContentResolver
     * @return 正确解码则返回Bitmap对象, 否则返回null
     */
    public static Bitmap decodeBitmapFromUri(Context context, Uri uri) {
        // A null context or uri, a failed open, or any exception while decoding all give null.
        // BitmapFactory also returns null for data it cannot decode.
        if (context == null || uri == null) {
            return null;
        }
        Bitmap bitmap = null;
        InputStream in = null;
        try {
            final ContentResolver resolver = context.getContentResolver();
            in = resolver.openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
        } finally {
            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        return bitmap;
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel. Example:
        // 10dp at density 2.75 is 27.5, plus 0.5 is 28.
        return (int) (dpValue * scale + 0.5f);
    }


    /**
     * 文件和给定的字节码是否一致
     *
     * @param uri   文件uri
     * @param magic 需要匹配的字节码
     */
    public static boolean matchesUriHeader(Uri uri, String magic) {
        if (magic == null || uri == null) {
            return false;
        }
        String header = "";
        // One byte more than the magic needs, since magic.length()/2 bytes cover its hex digits.
        // Example: "FFD8FF" (6 chars) reads 4 bytes. The comparison is a prefix match, upper-cased
        // so a lowercase magic still matches.
        byte[] b = new byte[magic.length() / 2 + 1];//比较的字节码长度
        header += readUriHeader(uri, b.length);
        return header.startsWith(magic.toUpperCase());
    }

    /**
     * 文件和给定的字节码是否一致
     *
     * @param magic 需要匹配的字节码
     */
    public static boolean matchesFileHeader(File file, String magic) {
        if (magic == null || file == null) {
            return false;
        }
        String header = "";
        // Same sizing and prefix test as matchesUriHeader, but reading from a file path instead of
        // a content URI.
        byte[] b = new byte[magic.length() / 2 + 1];//比较的字节码长度
        header += readFileHeader(file, b.length);
        return header.startsWith(magic.toUpperCase());
    }

    /**
     * 根据x轴的左上、右上、右下、左下的偏移量创建圆角矩形Path
     */
    public static Path createRoundRectPath(float w, float h, float lt, float rt, float rb, float lb) {
        // Only lt is checked. When it exceeds half the shorter side, all four radii are set to
        // that half. Example: w=100, h=60, lt=40 makes every corner 30. Other radii that are too
        // large are left as given.
        if (lt > (Math.min(w, h) / 2)) {
            rb = rt = lb = lt = (Math.min(w, h) / 2);
        }
        Path roundRect = new Path();
        roundRect.moveTo(lt, 0);
        roundRect.lineTo(w - rt, 0);
        // Each corner is a cubic whose first control point is its start and whose second is the
        // square corner, which approximates a rounded arc inside the w×h box starting at (0,0).
        roundRect.cubicTo(w - rt, 0, w, 0, w, rt);
        roundRect.lineTo(w, h - rb);
        roundRect.cubicTo(w, h - rb, w, h, w - rb, h);
        roundRect.lineTo(lb, h);
        roundRect.cubicTo(lb, h, 0, h, 0, h - lb);
        roundRect.lineTo(0, lt);
        roundRect.cubicTo(0, lt, 0, 0, lt, 0);
        roundRect.close();
        return roundRect;
    }

    /**
     * 根据圆角大小数组创建圆角矩形
     *
     * @param radius 圆角大小数组 顺时针 左上、右上、右下、左下
     */
    public static Path createRoundRectPathFromArray(float w, float h, float[] radius) {
        // radius must hold at least four values, clockwise from the top-left.
        return createRoundRectPath(w, h, radius[0], radius[1], radius[2], radius[3]);
    }

    /**
     * 获取文件头字节
     *
     * @param filePath  文件路径
     * @param headCount 返回文件头的字节数
     */
    public static String readFileHeader(File filePath, int headCount) {
        // Returns the first headCount bytes as upper-case hex, or null when the path is null or
        // the open or read fails. The array is sized to headCount and filled by a single read
        // call.
        String value = null;
        if (filePath != null) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(filePath);
                byte[] b = new byte[headCount];
                fis.read(b, 0, b.length);
                value = HashUtil.bytesToHex(b);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {

                    }
                }
            }
        }
        return value != null ? value.toUpperCase() : null;
    }


    /**
     * 获取文件头字节
     *
     * @param uri       文件uri
     * @param headCount 返回文件头的字节数
     */
    public static String readUriHeader(Uri uri, int headCount) {
        // Like readFileHeader, but opens the URI through the application-wide context's
        // ContentResolver, so no Context parameter is needed.
        String value = null;
        if (uri != null) {
            InputStream inputStream = null;
            try {
                inputStream = AppContext.getContext().getContentResolver().openInputStream(uri);
                byte[] b = new byte[headCount];
                inputStream.read(b, 0, b.length);
                value = HashUtil.bytesToHex(b);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {

                    }
                }
            }
        }
        return value != null ? value.toUpperCase() : null;
    }

    /**
     * Hashes the serialized bytes of the object. A null object, a serialization exception, or a
     * null hash all fall back to the hash of the empty string, so those cases return the same
     * value.
     */
    public static String digestSerializable(Serializable object) {
        if (object != null) {
            try {
                ByteArrayInputStream is = new ByteArrayInputStream(Serializer.serialize(object));
                String bitmapName = HashUtil.hashStream(is);
                if (bitmapName != null) {
                    return bitmapName;
                }
            } catch (Exception e) {
            }
        }
        return HashUtil.hash("");
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int pxToDp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Divides by density and rounds to the nearest dp. Example: 28px at density 2.75 is about
        // 10.18, plus 0.5 then truncated gives 10.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 sp
     */
    public static float pxToSp(Context context, float pxValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        // scaledDensity includes the user's font-size setting. The result is a float and is not
        // rounded.
        return pxValue / fontScale;
    }


    /**
     * 将Bitmap保存成Jpeg图片文件
     *
     * @param path   需要保存的位置
     * @param bitmap Bitmap
     * @return 图片是否成功保存
     */
    public static boolean saveJpeg(File path, Bitmap bitmap) {
        // Fixed quality of 80. The value is still passed through saveBitmap's 20–100 clamp.
        return saveBitmap(path, bitmap, 80, Bitmap.CompressFormat.JPEG);
    }

    /**
     * @param path    需要保存的位置
     * @param bitmap  Bitmap
     * @param quality 压缩质量 20-100
     * @param format  保存格式
     */
    public static boolean saveBitmap(File path, Bitmap bitmap, int quality, Bitmap.CompressFormat format) {
        if (path == null || bitmap == null) {
            return false;
        }
        boolean ok = false;
        FileOutputStream fos = null;
        try {
            // Any existing file is removed first, so the output never keeps stale trailing bytes.
            if (path.exists()) {
                path.delete();
            }
            path.createNewFile();
            fos = new FileOutputStream(path);
            // Clamps quality into 20–100. Example: 10 becomes 20 and 150 becomes 100.
            final int q = Math.max(20, Math.min(100, quality));

            if (bitmap.compress(format, q, fos)) {
                ok = true;
            } else {
                // When compress reports failure, the partly written file is removed so no broken
                // image remains at path.
                if (path.exists()) {
                    path.delete();
                }
                ok = false;
            }
            fos.flush();
        } catch (Exception e) {
            ok = false;
            // On an exception the file is also deleted, so a false result means no file should
            // remain at path.
            if (path.exists()) {
                path.delete();
            }
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return ok;
    }


    /**
     * 根据手机的分辨率从 sp 的单位 转成为 px
     */
    public static int spToPx(Context context, float spValue) {
        // applyDimension scales by scaledDensity, and the int cast truncates instead of rounding
        // as dpToPx does.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, context.getResources().getDisplayMetrics());
    }

    /**
     * 解压指定前缀的文件，找到第一个匹配的文件后停止；
     * 在此之前的其他文件解压到压缩包所在目录
     */
    public static boolean extractZipEntry(File zipFile, String name, File outFile) {
        boolean success = false;
        // Any missing input (no zip, empty name, null outFile) returns false without touching the
        // disk.
        if (zipFile != null && zipFile.exists() && !TextUtils.isEmpty(name) && outFile != null) {
            ZipInputStream inZip = null;
            FileOutputStream out = null;
            byte buffer[] = new byte[1024];
            try {
                inZip = new ZipInputStream(new FileInputStream(zipFile));
                ZipEntry zipEntry = null;
                // Entries are read in archive order. Directories and names starting with "." are
                // skipped.
                while ((zipEntry = inZip.getNextEntry()) != null) {
                    String fileName = zipEntry.getName() + "";
                    if (!zipEntry.isDirectory() && !fileName.startsWith(".")) {


                        // Matches name plus a dot at the very start of the entry path. Example:
                        // name "cover" matches "cover.png" but not "cover2.png" or
                        // "img/cover.png".
                        if (fileName.startsWith(name + ".")) {
                            if (!outFile.exists()) {
                                outFile.getParentFile().mkdirs();
                                outFile.createNewFile();
                            }
                            // The stream from an earlier sibling entry is closed before out is
                            // replaced, so only one output file is open at a time.
                            if (out != null) {
                                try {
                                    out.close();
                                } catch (IOException e) {
                                }
                            }
                            out = new FileOutputStream(outFile);
                            int count;
                            // inZip.read returns -1 at the end of the current entry, not the end
                            // of the archive, so only this entry's bytes are copied.
                            while ((count = inZip.read(buffer)) != -1) {
                                out.write(buffer, 0, count);
                                out.flush();
                            }
                            success = true;
                            // Stops at the first match, so entries after it are never read and
                            // success is true only on this path.
                            break;
                        } else {
                            // Entries before the match are extracted beside the zip, keeping their
                            // relative paths.
                            File file = new File(zipFile.getParent(), fileName);
                            // 跳过会写到压缩包所在目录之外的条目
                            String baseDir = zipFile.getAbsoluteFile().getParentFile().getCanonicalPath() + File.separator;
                            // Canonical paths resolve ".." segments, so entries such as "../x" are
                            // skipped rather than written outside the zip's folder.
                            if (!file.getCanonicalPath().startsWith(baseDir)) {
                                continue;
                            }
                            if (!file.exists()) {
                                file.getParentFile().mkdirs();
                                file.createNewFile();
                            }
                            if (out != null) {
                                try {
                                    out.close();
                                } catch (IOException e) {
                                }
                            }
                            out = new FileOutputStream(file);
                            int count;
                            while ((count = inZip.read(buffer)) != -1) {
                                out.write(buffer, 0, count);
                                out.flush();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // If reading fails before a match, any outFile left in place is deleted. A failure
                // after success is set keeps it.
                if (outFile != null) {
                    if (!success) {
                        if (outFile.exists()) {
                            outFile.delete();
                        }
                    }
                }
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (inZip != null) {
                    try {
                        inZip.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return success;

    }
}
