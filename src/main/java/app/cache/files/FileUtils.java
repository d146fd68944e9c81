/*
 * Recursive helpers over directory trees: one empties directories and the other sums the sizes of
 * the regular files beneath them.
 */
package app.cache.files;

import java.io.File;

public class FileUtils {


    /**
     * Empties each given directory depth-first. A subdirectory is recursed into before its own
     * delete call, so it is already empty when deleted. The given directories themselves stay in
     * place, and null or non-directory arguments are skipped.
     */
    public void deleteFiles(File... src){
        if(src != null && src.length > 0){
            for (File dir : src){
                File[] files = dir != null && dir.isDirectory()? dir.listFiles() : null;
                if(files != null && files.length >= 1){
                    for (File file:files){
                        if(file.isDirectory()){
                            deleteFiles(file);
                        }
                        file.delete();
                    }
                }
            }
        }
    }

    /**
     * Sums file lengths under each directory by recursion, so directories add only their contents.
     * Null, non-directory or unlistable arguments add 0, so a call with no arguments returns 0.
     */
    public long getFilesSize(File... src){
        long size = 0;
        if(src != null && src.length > 0){
            for (File dir : src){
                File[] files = dir != null && dir.isDirectory()? dir.listFiles() : null;
                if(files != null && files.length >= 1){
                    for (File file:files){
                        if(file.isDirectory()){
                            size += getFilesSize(file);
                        }else{
                            size += file.length();
                        }
                    }
                }
            }
        }
        return size;
    }
}
