/*
 * Base for SQLite helpers that runs a prepare hook at the end of every constructor, after the
 * SQLiteOpenHelper constructor has returned, passing it the context, file name and version.
 */
package data.cache;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

public abstract class BaseDatabaseHelper extends SQLiteOpenHelper {

    public BaseDatabaseHelper(@Nullable Context context, @Nullable String name, @Nullable SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        // prepare runs before any subclass field initializers or subclass constructor body, so an
        // override must not rely on subclass fields; the database file is not opened yet at this
        // point.
        prepare(context,name,version);
    }

    public BaseDatabaseHelper(@Nullable Context context, @Nullable String name, @Nullable SQLiteDatabase.CursorFactory factory, int version, @Nullable DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
        prepare(context,name,version);
    }

    @RequiresApi(api = Build.VERSION_CODES.P)
    public BaseDatabaseHelper(@Nullable Context context, @Nullable String name, int version, @NonNull SQLiteDatabase.OpenParams openParams) {
        super(context, name, version, openParams);
        prepare(context,name,version);
    }


    /**
     * 这是一个准备接口，可以Hook
     */
    public void prepare(@Nullable Context context, String name, int version) {

    }

}
