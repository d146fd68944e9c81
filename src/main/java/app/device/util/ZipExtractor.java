/*
 * Extracts a zip archive entry by entry into a target directory, defaulting to the archive's own
 * folder. Each entry path is resolved through resolveEntry, which throws when the canonical path
 * leaves the target, and any exception ends extraction with false.
 */
package app.device.util;

import android.text.TextUtils;

import app.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipExtractor {


    public boolean unzip(File sourceFile) {
        return unzipTo(sourceFile,null);
    }
    public boolean unzipTo(File sourceFile, String toDir){
        if(sourceFile==null||!sourceFile.exists()){
            return false;
        }
        if(TextUtils.isEmpty(toDir)){
            toDir=sourceFile.getParent();
        }
        ZipInputStream zis=null;
        FileOutputStream os=null;
        File targetFile=null;
        try{
            // Entries are streamed in order, and earlier files stay on disk if a later entry
            // fails.
            zis=new ZipInputStream(new FileInputStream(sourceFile));
            while(true){
                ZipEntry entry=zis.getNextEntry();
                if(entry==null){
                    break;
                }
                String entryName=entry.getName();
                if(entry.isDirectory()){
                    // directory entry names end with a separator, strip it
                    File dir = resolveEntry(toDir, entryName.substring(0, entryName.length() - 1));
                    dir.mkdirs();
                    continue;
                }
                File entryFile = resolveEntry(toDir, entryName);
                // targetFile is set only while an entry is being written, so the catch deletes
                // just that partial file.
                targetFile = entryFile;
                if (!targetFile.exists()) {
                    targetFile.getParentFile().mkdirs();
                    targetFile.createNewFile();
                }
                os=new FileOutputStream(targetFile);
                // Copies in 1024-byte chunks until the entry's stream reports -1 at its end.
                byte[] buf=new byte[1024];
                while (true){
                    int read = zis.read(buf);
                    if(read==-1){
                        break;
                    }
                    os.write(buf, 0, read);
                    os.flush();
                }
                os.close();
                os=null;
                // Cleared after each completed file so a later failure does not delete it.
                targetFile=null;
            }
        }catch (Exception ex){
            Logger.error("解压失败:"+ex.getLocalizedMessage());
            if(targetFile!=null&&targetFile.exists()){
                targetFile.delete();
            }
            return false;
        }finally {
            if(os!=null){
                try {
                    os.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            if(zis!=null){
                try {
                    zis.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return true;
    }

    private static File resolveEntry(String baseDir, String entryName) throws IOException {
        // An empty or null base resolves against the current working directory.
        String basePath = new File(baseDir == null ? "" : baseDir).getCanonicalPath();
        File target = new File(baseDir, entryName);
        String targetPath = target.getCanonicalPath();
        // Appending the separator stops a sibling such as /out/dir2 from passing the prefix test
        // for base /out/dir.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        // Canonical paths resolve .. segments and links, so an entry like ../x under /out/dir
        // becomes /out/x and is rejected.
        if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
            throw new IOException("Entry is outside the target directory: " + entryName);
        }
        return target;
    }

}
