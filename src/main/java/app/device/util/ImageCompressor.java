/*
 * Loads images from content Uris, downsamples them to a requested size and re-encodes them, either
 * returning a Bitmap or writing a file. Each Uri entry point decodes twice. decodeBounds first
 * reads only the dimensions and MIME type, then a new stream is opened, because the first one has
 * been consumed. decodeScaled or compressStreamToFile then decode the pixels with the inSampleSize
 * that calculateInSampleSize derives from those bounds. The size-capped variants load a scaled
 * bitmap and then lower JPEG quality until the encoded bytes fit. Bitmaps are recycled once they
 * are replaced.
 */
package app.device.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import app.core.AppContext;
import app.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageCompressor {

    /**
     * Works in two stages: it takes the smaller rounded ratio of actual to requested size across
     * the two axes, then raises that ratio until the decoded pixel count is at most twice the
     * requested area. Example: for a 4000x1000 image with 1000x1000 requested, the ratios are 1
     * and 4, so the start is 1. Its 4,000,000 pixels exceed the 2,000,000 cap, so the factor rises
     * to 2, giving 1,000,000.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        int inSampleSize = 1;
        // outHeight and outWidth come from a bounds-only decode, so options must come from
        // decodeBounds.
        int height = options.outHeight;
        int width = options.outWidth;

        if ( height > reqHeight || width > reqWidth) {
            int halfHeight = Math.round((float) height / (float) reqHeight);
            int halfWidth = Math.round((float) width / (float) reqWidth);
            inSampleSize = Math.min(halfHeight, halfWidth);
        }
        float totalPixels = width * height;
        float totalReqPixelsCap = reqWidth * reqHeight * 2;
        // For 4000x3000 with 1000x1000 requested, the start is min(3,4)=3; 12,000,000/9 is about
        // 1,333,333, which is under the cap, so the loop never runs.
        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++;
        }
        return inSampleSize;
    }

    /**
     * 读取图片生成Bitmap对象
     * @param uri 需大小缩放和压缩的图片Uri地址
     * @param reqWidth 最大图片大小的宽度
     * @param reqHeight 最大图片大小的高度
     * @param quality 图片压缩质量
     * @param compressFormat 压缩格式
     * */
    public Bitmap loadBitmap(final Uri uri,final int reqWidth, final int reqHeight,final int quality,Bitmap.CompressFormat compressFormat) {

        // options stays null only when openInputStream throws FileNotFoundException. An
        // undecodable image still returns options, and the failure shows later as a null bitmap.
        BitmapFactory.Options options =null;
        InputStream inputStream=null;
        try {
            inputStream= AppContext.getContext().getContentResolver().openInputStream(uri);
            options=this.decodeBounds(inputStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }finally {
           if(inputStream!=null){
               try {
                   inputStream.close();
               } catch (IOException e) {
                   e.printStackTrace();
               }
           }
        }
        if(options==null){
            return null;
        }
        Bitmap bitmap=null;
        try {
            // The stream is reopened because the bounds pass consumed the first one.
            inputStream=AppContext.getContext().getContentResolver().openInputStream(uri);
            // With no format given, JPEG is assumed unless the MIME type contains png. The format
            // matters only to decodeScaled, which re-encodes only JPEG below quality 100.
            if(compressFormat==null){compressFormat = Bitmap.CompressFormat.JPEG;
                String mineType= options.outMimeType;
                if(mineType!=null&&mineType.toLowerCase().contains("png")){
                    compressFormat = Bitmap.CompressFormat.PNG;
                }
            }
            bitmap=this.decodeScaled(inputStream,options,reqWidth, reqHeight,quality,compressFormat);
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        }finally {
            if(inputStream!=null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * 压缩的小于预设大小的图片
     * @param uri 需大小缩放和压缩的图片Uri地址
     * @param reqWidth 最大图片大小的宽度
     * @param reqHeight 最大图片大小的高度
     * @param maxSize 图片文件最大尺寸
     * */
    public Bitmap compressToSize(final Uri uri,final int reqWidth, final int reqHeight, final long maxSize){

        if (uri == null) {
            return null;
        }
        // Loading with PNG at quality 100 makes decodeScaled skip its JPEG round trip, so the size
        // search below starts from the plain downsampled bitmap.
        Bitmap bitmap=this.loadBitmap(uri,reqWidth, reqHeight,100,Bitmap.CompressFormat.PNG);
        if(bitmap==null){
            return null;
        }
        int quality=90;
        ByteArrayOutputStream byteArrayOutputStream=new ByteArrayOutputStream();
        // Each pass encodes and then lowers quality by 10 before the size check, so qualities 90
        // down to 20 are compared with maxSize. The pass at 10 drops quality to 0 and exits
        // without a check, and a failed compress also exits.
        do{
            byteArrayOutputStream.reset();
            if(!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, byteArrayOutputStream)){
                 break;
            }
            quality=quality-10;
            if(quality<10){
                 break;
            }
            if(byteArrayOutputStream.size()<=maxSize){
                //压缩后文件大小已小于文件最大尺寸
                if(!bitmap.isRecycled()){
                    bitmap.recycle();//回收原位图文件的内存
                }
                byte[] bytes=byteArrayOutputStream.toByteArray();
                try {
                    byteArrayOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The result is decoded from the accepted JPEG bytes, so it carries that quality's
                // artifacts.
                return BitmapFactory.decodeByteArray(bytes,0,bytes.length);
            }
        }while(true);
        try {
            byteArrayOutputStream.close();
        } catch (Exception ignored) {}
        if(!bitmap.isRecycled()){
            bitmap.recycle();//回收原位图文件的内存
        }
        return null;//不能再继续压缩
    }

    /**
     * Mutates the given options by clearing inJustDecodeBounds and setting inSampleSize from their
     * bounds. A decode exception yields null. For JPEG below quality 100, the bitmap is encoded
     * and decoded again so the result matches that quality. The first bitmap is recycled only
     * after a successful encode.
     */
    public Bitmap decodeScaled(InputStream inputStream, BitmapFactory.Options options, final int reqWidth, final int reqHeight, final int quality, Bitmap.CompressFormat compressFormat){

        if(inputStream==null){
            return null;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        Bitmap bitmap = null;
        try {
            bitmap=BitmapFactory.decodeStream(inputStream, null, options);
        } catch (Exception ignored) {}
        if(bitmap!=null&&Bitmap.CompressFormat.JPEG==compressFormat&&quality<100){
            ByteArrayOutputStream os =new ByteArrayOutputStream();
            if(bitmap.compress(compressFormat,quality,os)){
                byte[] bytes =os.toByteArray();
                if(!bitmap.isRecycled()){
                    bitmap.recycle();//回收原位图文件的内存
                }
                bitmap = BitmapFactory.decodeByteArray(bytes,0,bytes.length);
            }
            try {
                os.close();
            } catch (Exception ignored) {}
        }
        return bitmap;
    }

    /**
     * 压缩图片文件到指定大小
     * @param fromUri 需大小缩放和压缩的图片Uri地址
     * @param toFile 目标保存文件
     * @param reqWidth 最大图片大小的宽度
     * @param reqHeight 最大图片大小的高度
     * @param quality 图片压缩质量
     * @param compressFormat 压缩格式
     * */
    public boolean compressToFile(final Uri fromUri, final File toFile, final int reqWidth, final int reqHeight, final int quality, final Bitmap.CompressFormat compressFormat) {

        // This follows the same two-stream sequence as loadBitmap: a missing source returns false
        // without touching toFile.
        BitmapFactory.Options options =null;
        InputStream inputStream=null;
        try {
            inputStream= AppContext.getContext().getContentResolver().openInputStream(fromUri);
            options=this.decodeBounds(inputStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }finally {
            if(inputStream!=null){
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if(options==null){
            return false;
        }
        boolean result=false;
        try {
            inputStream=AppContext.getContext().getContentResolver().openInputStream(fromUri);
            // An explicit format is used as given; only a null format is inferred, as JPEG, or PNG
            // when the MIME type contains png.
            Bitmap.CompressFormat format=compressFormat != null?compressFormat:Bitmap.CompressFormat.JPEG;
            if(compressFormat==null){
                String mineType= options.outMimeType;
                if(mineType!=null&&mineType.toLowerCase().contains("png")){
                    format = Bitmap.CompressFormat.PNG;
                }
            }
            result=compressStreamToFile(inputStream,options,toFile,reqWidth, reqHeight,quality,format);
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        }finally {
            if(inputStream!=null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 压缩图片文件到指定大小
     * @param fromUri 需大小缩放和压缩的图片Uri地址
     * @param toFile 目标保存文件
     * @param reqWidth 最大图片大小的宽度
     * @param reqHeight 最大图片大小的高度
     * @param maxSize 图片文件最大尺寸
     * */
    public boolean compressToFileBySize(Uri fromUri, File toFile, final int reqWidth, final int reqHeight, final long maxSize){

        if (fromUri == null ||toFile==null) {
            return false;
        }
        // This runs the same quality search as compressToSize, but the first encoding within
        // maxSize is written to toFile instead of being decoded back.
        Bitmap bitmap=this.loadBitmap(fromUri,reqWidth, reqHeight,100,Bitmap.CompressFormat.PNG);
        if(bitmap==null){
            return false;
        }
        int quality=90;
        ByteArrayOutputStream byteArrayOutputStream=new ByteArrayOutputStream();
        do{
            byteArrayOutputStream.reset();
            if(!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, byteArrayOutputStream)){
                break;
            }
            quality=quality-10;
            if(quality<10){
                break;
            }
            if(byteArrayOutputStream.size()<=maxSize){
                //压缩后文件大小已小于文件最大尺寸  保存文件
                FileOutputStream fileOutputStream=null;
                boolean result=false;
                try {
                    // Any existing toFile is replaced. If writing fails, the partial file is
                    // deleted and false is returned, and the bitmap is still recycled below.
                    if(toFile.exists()){
                        toFile.delete();
                    }
                    toFile.createNewFile();
                    fileOutputStream=new FileOutputStream(toFile);
                    fileOutputStream.write(byteArrayOutputStream.toByteArray());
                    fileOutputStream.flush();
                    result=true;
                }catch (Exception e){
                    Logger.error("压缩出错:"+e.getLocalizedMessage());
                    if(toFile.exists()){
                        toFile.delete();
                    }
                }finally {
                    try {
                        byteArrayOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if(fileOutputStream!=null){
                        try {
                            fileOutputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if(!bitmap.isRecycled()){
                    bitmap.recycle();//回收原位图文件的内存
                }
                return result;
            }
        }while(true);
        try {
            byteArrayOutputStream.close();
        } catch (Exception ignored) {}
        if(!bitmap.isRecycled()){
            bitmap.recycle();//回收原位图文件的内存
        }
        return false;
    }

    /**
     * Writes the downsampled bitmap straight to toFile, and the result is compress's own return
     * value. The options must come from decodeBounds.
     */
    public boolean compressStreamToFile(InputStream inputStream, BitmapFactory.Options options, File toFile, final int reqWidth, final int reqHeight, final int quality, Bitmap.CompressFormat format) {

        if(inputStream==null||toFile==null){
            return false;
        }
        options.inJustDecodeBounds=false;
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        boolean result = false;
        FileOutputStream fileOutputStream=null;
        try {
            Bitmap bitmap=BitmapFactory.decodeStream(inputStream, null, options);
            if(toFile.exists()){
                toFile.delete();
            }
            toFile.createNewFile();
            fileOutputStream=new FileOutputStream(toFile);
            // Only the encoding changes, so a file named for PNG receives JPEG bytes when the
            // decoded config is RGB_565.
            if(format==Bitmap.CompressFormat.PNG&&bitmap.getConfig()== Bitmap.Config.RGB_565){
                //RGB_565位图改用JPEG格式保存
                format= Bitmap.CompressFormat.JPEG;
            }
            result=bitmap.compress(format,quality, fileOutputStream);
            bitmap.recycle();//回收原位图文件的内存
            fileOutputStream.flush();
        } catch (Exception e) {
            Logger.error("压缩出错:"+e.getLocalizedMessage());
            if(toFile.exists()){
                toFile.delete();//删除失败的文件
            }
        }finally {
           if(fileOutputStream!=null){
               try {
                   fileOutputStream.close();
               } catch (IOException e) {
                   e.printStackTrace();
               }
           }
        }
        return result;
    }

    /**
     * With inJustDecodeBounds set, decodeStream allocates no pixels and only fills outWidth,
     * outHeight and outMimeType. It consumes the stream, and the options are returned even when
     * decoding fails.
     */
    public BitmapFactory.Options decodeBounds(InputStream inputStream) {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inSampleSize = 1;
        BitmapFactory.decodeStream(inputStream, null, options);
        return options;
    }
}
