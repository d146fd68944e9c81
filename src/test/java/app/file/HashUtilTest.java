/*
 * Checks HashUtil's lowercase hex digests of fixed strings, including non-ASCII text hashed as
 * UTF-8. It also checks that hashing a file gives the same hex as hashing its text as a string. A
 * missing file and a stream that fails on read both give null instead of throwing.
 */
package app.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** HashUtil: the MD5 hex the request signature, cache keys and file names rest on. */
public class HashUtilTest {

    /**
     * The rule makes a fresh directory for each test and deletes it afterwards, so files never
     * carry over between runs.
     */
    @Rule public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void hexDigests() throws Exception {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", HashUtil.hash(""));
        assertEquals("0000000018e6137ac2caab16074784a6", HashUtil.hash("jk8ssl")); // leading zero bytes kept
        assertEquals("a7bac2239fcdcb3a067903d8077c4a07", HashUtil.hash("中文")); // UTF-8
        File file = dir.newFile();
        // The file holds exactly the UTF-8 bytes of the same string, so an equal result shows both
        // paths digest identical bytes.
        Files.write(file.toPath(), "中文".getBytes(StandardCharsets.UTF_8));
        assertEquals(HashUtil.hash("中文"), HashUtil.fileHash(file));
    }

    @Test
    public void unreadableGivesNull() {
        assertNull(HashUtil.fileHash(new File(dir.getRoot(), "missing")));
        // This stream throws on its first read, so a null result shows hashStream catches the
        // IOException itself.
        assertNull(HashUtil.hashStream(new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("gone");
            }
        }));
    }
}
