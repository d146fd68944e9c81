/*
 * Stores app-wide key/value data in one SQLite database file, core.dat, through a single lazily
 * created instance. It keeps three tables: cache holds serialized objects with an expiry time in
 * seconds, param holds string settings, and url_cache holds URLs. Every table is keyed by
 * HashUtil.hash of the caller's key, so each read, write and delete hashes the key the same way
 * and the raw key is never stored. Writes use replace, so saving an existing key overwrites its
 * row.
 */
package data.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.core.AppContext;
import app.file.HashUtil;
import app.file.Serializer;

import java.io.Serializable;
import java.util.Map;

public class CacheDatabase extends BaseDatabaseHelper {

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile CacheDatabase instance = null;

    /**
     * 释放单例对象
     */
    public static void releaseInstance(){
        // Closes the database; the next getInstance call builds a new helper, which opens the file
        // again on first use.
        if(instance != null) {
            instance.close();
            instance = null;
        }
    }

    /**
     * 获取单例对象
     */
    public static CacheDatabase getInstance() {
        // The unlocked check skips synchronization once an instance exists; the second check
        // inside the lock stops two racing threads from each creating one.
        if(instance == null ){
            synchronized (CacheDatabase.class){
                if(instance == null){
                    // Uses the application context from AppContext and schema version 1; the file
                    // is only opened when a read or write first asks for the database.
                    instance = new CacheDatabase(AppContext.getContext(),"core.dat",null,1);
                }
            }
        }
        return instance;
    }

    /**
     * 构造缓存数据库
     */
    private CacheDatabase(@Nullable Context context, @Nullable String name, @Nullable SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }


    /**
     * 数据是否在库中
     */
    public boolean hasEntry(String key) {
        SQLiteDatabase db=getReadableDatabase();
        // Matches any row with the hashed key without looking at valid_at, so an expired entry
        // still counts until loadData or clearCache removes it.
        Cursor cursor=db.query("cache",null, String.format("k='%s'", HashUtil.hash(key)),null,null,null,null);
        boolean has = cursor!=null && cursor.getCount()>0;
        if(cursor!=null){
            cursor.close();
        }
        return has;
    }

    /**
     * 加载数据
     */
    public Serializable loadData(String key) {
        String sql="select data,valid_at from cache where k='"+HashUtil.hash(key)+"' limit 1";
        SQLiteDatabase db=getReadableDatabase();
        Cursor cursor = db.rawQuery(sql,null);
        if(cursor==null){
            return null;
        }
        Serializable data=null;
        cursor.moveToFirst();
        if(!cursor.isAfterLast()){
            try {
                long validAt=cursor.getLong(cursor.getColumnIndex("valid_at"));
                // valid_at is in seconds, and a value of 0 or less means the entry never expires;
                // for example, validAt 1000 with the clock at 2000 seconds is past due, so the row
                // is deleted and null is returned.
                if(validAt>0L && validAt<System.currentTimeMillis()/1000L){
                    /*超过了有效期*/
                    deleteData(key);
                }else {
                    /*在有效期内，返回对象*/
                    byte[] bts=cursor.getBlob(cursor.getColumnIndex("data"));
                    // A deserialization failure is caught below, so a corrupt blob also yields
                    // null, though its row is kept.
                    data= Serializer.deserialize(bts);
                }
            } catch (Exception e) {
            }
        }
        if(cursor!=null){
            cursor.close();
        }
        return data;
    }

    /**
     * 清空保存
     *
     * @param all 为true时清空全部，否则只清除已过期的数据
     */
    public int clearCache(boolean all) {
        int num=0;
        try {
            SQLiteDatabase db=getWritableDatabase();
            // When all is false, only rows with a positive valid_at already in the past are
            // removed, which leaves never-expiring rows; the result is the number of deleted rows,
            // or 0 if the delete fails.
            num=db.delete("cache", all ? "" : "valid_at>0 AND valid_at<"+(System.currentTimeMillis()/1000L),null);
        } catch (Exception e) {
        }
        return num;
    }

    /**
     * 删除数据
     */
    public boolean deleteData(String key) {
        boolean success=false;
        try {
            SQLiteDatabase db=getWritableDatabase();
            // Returns true only when a row existed and was removed; errors are reported as false.
            int num=db.delete("cache", "k='"+HashUtil.hash(key)+"'",null);
            success=num>0;
        } catch (Exception e) {
        }
        return success;
    }

    /**
     * 保存数据
     *
     * @param validAt 设计失效时间戳
     */
    public boolean putData(String key, Serializable data, long validAt) {
        // An empty key or null data is rejected with false and leaves any stored row untouched.
        if(TextUtils.isEmpty(key) || data==null){
            return false;
        }
        if(data==null){
            return deleteData(key);
        }
        ContentValues values=new ContentValues();
        values.put("k", HashUtil.hash(key));
        // The object is stored as the bytes from Serializer.serialize, which loadData turns back
        // into an object with Serializer.deserialize.
        values.put("data", Serializer.serialize(data));
        // validAt is an absolute time in epoch seconds, or 0 to keep the entry until it is
        // deleted.
        values.put("valid_at", validAt);
        SQLiteDatabase db=getWritableDatabase();
        // replace returns -1 on failure, so any row id of 0 or more counts as success.
        long in=db.replace("cache", null, values);
        return in>=0L;
    }

    /**
     * 创建默认应用表
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created; the index on valid_at serves the
        // expiry filter in clearCache.
        db.execSQL("create table if not exists cache(k varchar(32), data text, valid_at integer, primary key (k));");
        db.execSQL("create index if not exists valid_at on cache(valid_at);");
        db.execSQL("create table if not exists param(k varchar(32), data text, primary key (k));");
        db.execSQL("create table if not exists url_cache(k varchar(32), url varchar(255), primary key (k));");
    }

    /**
     * 获取系统参数
     */
    public String getParam(String key,String value) {
        String sql="select data from param where k='"+HashUtil.hash(key)+"' limit 1";
        SQLiteDatabase db=getReadableDatabase();
        Cursor cursor = db.rawQuery(sql,null);
        if(cursor==null){
            return value;
        }
        cursor.moveToFirst();
        // The caller's second argument is returned unchanged when no row exists for the key or the
        // read fails.
        String data=value;
        if(!cursor.isAfterLast()){
            try {
                data=cursor.getString(cursor.getColumnIndex("data"));
            } catch (Exception e) {
            }
        }
        if(cursor!=null){
            cursor.close();
        }
        return data;
    }

    /**
     * 设置参数
     */
    public int putParams(Map<String, String> map) {
        // A null map returns -1, which is distinct from 0 for a map whose entries were all skipped
        // or failed.
        if(map==null){
            return -1;
        }
        int success=0;
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // Entries with an empty key are skipped and not counted; a null value is stored as
            // null.
            if(TextUtils.isEmpty(entry.getKey())){
                continue;
            }
            ContentValues values=new ContentValues();
            values.put("k", HashUtil.hash(entry.getKey()));
            values.put("data", entry.getValue());
            SQLiteDatabase db=getWritableDatabase();
            // Each entry is written on its own, so a failure part-way leaves the earlier entries
            // saved; the count is the number of successful replaces, e.g. 3 entries with one empty
            // key gives 2.
            long in=db.replace("param", null, values);
            if(in>=0L){
                success++;
            }
        }
        return success;
    }

    /**
     * 应用升级
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * 保存URL
     */
    public boolean putUrl(String key, String url) {
        // Both the key and the URL must be non-empty, otherwise nothing is written.
        if(TextUtils.isEmpty(key) || TextUtils.isEmpty(url)){
            return false;
        }
        ContentValues values=new ContentValues();
        values.put("k", HashUtil.hash(key));
        values.put("url", url);
        SQLiteDatabase db=getWritableDatabase();
        long in=db.replace("url_cache", null, values);
        return in>=0L;
    }

    /**
     * 删除URL
     */
    public boolean deleteUrl(String key) {
        boolean success=false;
        try {
            SQLiteDatabase db=getWritableDatabase();
            int num=db.delete("url_cache", "k='"+HashUtil.hash(key)+"'",null);
            success=num>0;
        } catch (Exception e) {
        }
        return success;
    }

    /**
     * 获取URL
     */
    public String getUrl(String key) {
        String sql="select url from url_cache where k='"+HashUtil.hash(key)+"' limit 1";
        SQLiteDatabase db=getReadableDatabase();
        Cursor cursor = db.rawQuery(sql,null);
        if(cursor==null){
            return null;
        }
        cursor.moveToFirst();
        // Stays null when no URL is stored for the hashed key.
        String url=null;
        if(!cursor.isAfterLast()){
            url=cursor.getString(cursor.getColumnIndex("url"));
        }
        if(cursor!=null){
            cursor.close();
        }
        return url;
    }
}
