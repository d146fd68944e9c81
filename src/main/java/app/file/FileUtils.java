/*
 * Every public method funnels into the private copy, which owns the closing of both streams;
 * writeStreamToFile adds removal of a half-written file. Opening errors, such as a missing source
 * file, are caught by the wrapper around each call that opens a stream.
 */
package app.file;

import android.content.Context;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Copies and text reads/writes between files and content Uris. Nothing throws: a failed copy or
 * write answers false, a failed read null. The target always comes first.
 */
public class FileUtils {

    /**
     * Copies in to out and closes both.
     */
    private static boolean copy(InputStream in, OutputStream out) {
        // Try-with-resources closes both streams on success and on failure, the output first.
        try (InputStream input = in; OutputStream output = out) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
            // Returns true only once read returns -1; any exception during the copy gives false.
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    /**
     * Writes the stream to the file and closes it; a failed write leaves no file behind.
     */
    public static boolean writeStreamToFile(File target, InputStream in) {
        boolean done;
        try (InputStream input = in) {
            // Opening the FileOutputStream can fail before copy runs; the catch below turns that
            // into false.
            done = copy(input, new FileOutputStream(target));
        } catch (IOException e) {
            done = false;
        }
        // Runs on every failure, including one at opening, so a file already present at target is
        // also removed.
        if (!done) target.delete();
        return done;
    }

    public static boolean copyFile(File target, File source) {
        try {
            // If the source cannot be opened, writeStreamToFile is never called and the target is
            // left untouched.
            return writeStreamToFile(target, new FileInputStream(source));
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean copyUriToFile(Context context, File target, Uri source) {
        try {
            return writeStreamToFile(target, context.getContentResolver().openInputStream(source));
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    public static boolean copyFileToUri(Context context, Uri target, File source) {
        try (InputStream input = new FileInputStream(source)) {
            // Unlike the file methods, nothing is removed at a Uri target when the copy fails.
            return copy(input, context.getContentResolver().openOutputStream(target));
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    public static boolean writeStringToFile(File target, String text) {
        return writeStreamToFile(target, new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
    }

    public static boolean writeStringToUri(Context context, Uri target, String text) {
        try {
            return copy(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), context.getContentResolver().openOutputStream(target));
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    /**
     * Reads the stream as UTF-8 text and closes it; null when it cannot be read.
     */
    public static String readStream(InputStream in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The text is built only after the whole stream has been read, so a read that fails midway
        // gives null, never partial text.
        return in != null && copy(in, out) ? new String(out.toByteArray(), StandardCharsets.UTF_8) : null;
    }

    public static String readFileToString(File file) {
        try {
            return readStream(new FileInputStream(file));
        } catch (IOException e) {
            return null;
        }
    }

    public static String readUriToString(Context context, Uri uri) {
        try {
            return readStream(context.getContentResolver().openInputStream(uri));
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
