/*
 * Stores each value as a Java-serialized file in one directory, one file per key, named by
 * HashUtil.hash of the key. Expiry lives in the file's modification time: put sets it to now plus
 * ttl seconds, and readFile, contains and evict compare it with the current time. Reads, writes
 * and removals for one key lock on the interned path string, so they serialize within the process;
 * contains, evict and size do not lock.
 */
package app.cache.impl;

import android.text.TextUtils;

import app.core.AppContext;
import app.file.HashUtil;
import app.cache.api.Cache;
import app.cache.api.CacheHelper;
import app.log.Logger;
import app.cache.CacheStore;
import app.device.util.StorageDirs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class DiskCache implements Cache {

    /**
     * Can be null only when the fallback lookup returns null; every operation then returns false,
     * null or 0.
     */
    private final File cacheDir;

    public DiskCache(
            File path) {
        if (path!= null&&path.exists()) {
            cacheDir=path;
        }else {
            // A null or missing path falls back to a "data" cache directory obtained through
            // CacheStore and StorageDirs.
            cacheDir = CacheStore.getByClass(StorageDirs.class).getCacheDir(AppContext.getContext(), "data");
        }
    }
    private File fileFor(String key) {
        if (cacheDir==null) {
            return null;
        }
        // The directory is recreated on demand in case it was removed after construction; if that
        // fails, the key has no file.
        if(!cacheDir.exists() || !cacheDir.isDirectory()) {
           if(!cacheDir.mkdirs()){
               return null;
           }
        }
        return new File(cacheDir, HashUtil.hash(key));
    }

    private Serializable readFile(File file) {
        if (file == null || file.isDirectory() || !file.exists()) {
            return null;
        }
        // the file's modification time holds its expiry time
        if(file.lastModified() < System.currentTimeMillis()){
            // Expired entries are deleted on read, so a later get or contains sees nothing.
            file.delete();
            return null;
        }
        FileInputStream fs = null;
        ObjectInputStream os = null;
        Serializable data = null;
        try {
            fs = new FileInputStream(file.toString());
            os = new ObjectInputStream(fs);
            data = (Serializable) os.readObject();
            // A stored null is treated as an empty slot and its file is removed.
            if (data == null) {
                file.delete();
            }
        } catch (Exception e) {
            // Any read or deserialization failure discards the file and yields null instead of
            // propagating.
            Logger.error(e);
            file.delete();
        } finally {
            try {
                if (os != null) os.close();
            } catch (IOException e) {
            }
            try {
                if (fs != null) fs.close();
            } catch (IOException e) {
            }
        }
        return data;

    }

    @Override
    public boolean contains(String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        File file = fileFor(key);
        // Checks expiry without deleting, unlike readFile; a file expiring exactly now still
        // counts.
        return file != null && file.exists() && file.lastModified() >= System.currentTimeMillis();
    }

    @Override
    public boolean remove(String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        File file = fileFor(key);
        if (file == null) {
            return false;
        }
        // Interning makes every thread with the same path lock the same String object.
        synchronized (file.getPath().intern()) {
            if (file == null) {
                return false;
            }
            if (file.exists()) {
                return file.delete();
            }
            // A missing file counts as removed.
            return true;
        }
    }

    @Override
    public <T extends Serializable> boolean put(String key, T value, long ttl) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        File file = fileFor(key);
        if (file == null) {
            return false;
        }
        synchronized (file.getPath().intern()) {
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    return false;
                }
            }

            FileOutputStream fileOut = null;
            ObjectOutputStream objOut = null;
            try {
                fileOut = new FileOutputStream(file.getPath());
                objOut = new ObjectOutputStream(fileOut);
                objOut.writeObject(value);
            } catch (IOException ex) {
                Logger.error(ex);
                // A failed write deletes the partial file and nulls file, so the expiry step is
                // skipped and put returns false.
                file.delete();
                file = null;
            }finally {
                if(objOut!=null){
                    try {
                        objOut.close();
                    } catch (IOException exx) {
                        exx.printStackTrace();
                    }
                }
                if(fileOut!=null){
                    try {
                        fileOut.close();
                    } catch (IOException exx) {
                        exx.printStackTrace();
                    }
                }
            }
            // ttl is in seconds: ttl 60 sets expiry to now + 60000 ms, and a negative ttl sets it
            // in the past, so the next read deletes it.
            if(file!=null) {
                // expiry is stored as the modification time; ttl 0 means 100 years of 366 days
                file.setLastModified(System.currentTimeMillis() + (ttl == 0L ? 3162240000000L : ttl * 1000L ));
            }
        }
        return file != null;
    }

    @Override
    public boolean evict(boolean fullEvict) {
        if (cacheDir == null) {
            return false;
        }
        long now = System.currentTimeMillis();
        File[] files = cacheDir.listFiles();
        if (files != null) {
            // Full eviction removes every file; otherwise only files whose expiry time has passed
            // are removed.
            if (fullEvict) {
                for (File f : files) {
                    f.delete();
                }
            } else {
                for (File f : files) {
                    if (f.lastModified() < now) {
                        f.delete();
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void clear() {

    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Serializable> T get(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        File file = fileFor(key);
        if (file == null) {
            return null;
        }
        synchronized (file.getPath().intern()) {
            // Holding the key's lock keeps a concurrent put in this process from being read
            // half-written.
            return (T) readFile(file);
        }
    }

    @Override
    public long size() {
        if (cacheDir == null) {
            return 0;
        }
        long total = 0;
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File f : files) {
                // Sums stored bytes, including expired files not yet removed.
                total += f.length();
            }
        }
        return total;

    }

    @Override
    public Serializable getOrDefault(String key, Serializable defaultVal) {
        return CacheHelper.getOrDefault(this, key, defaultVal);
    }

    @Override
    public boolean put(String key, Serializable value){
        return CacheHelper.putForever(this,key,value);
    }
}
