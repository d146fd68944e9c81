/*
 * Each call takes a fresh MD5 digest, feeds it the UTF-8 bytes of a string or the whole of a
 * stream or file, and renders the 16-byte result through bytesToHex. Read failures give null; only
 * the digest lookup throws.
 */
package app.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as 32 lower-case hex characters.
 */
public class HashUtil {

    /**
     * A new instance is made for each call, because a MessageDigest keeps state between updates.
     */
    private static MessageDigest md5() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this only turns the checked exception into
            // an unchecked one.
            throw new IllegalStateException(e);
        }
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xF undoes sign extension: byte -1 gives 15 and 15, written "ff", and
            // forDigit yields lower-case letters.
            builder.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return builder.toString();
    }

    public static String hash(String text) {
        return bytesToHex(md5().digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Digests the stream to its end and closes it; null when it cannot be read.
     */
    public static String hashStream(InputStream in) {
        MessageDigest digest = md5();
        try (InputStream input = in) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) != -1) {
                digest.update(buffer, 0, count);
            }
            return bytesToHex(digest.digest());
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    public static String fileHash(File file) {
        try {
            // A missing or unreadable file throws at opening and gives null here.
            return hashStream(new FileInputStream(file));
        } catch (IOException e) {
            return null;
        }
    }
}
