/*
 * Creates and migrates the SQLite file gamelist.db at schema version 6. It holds a download-list
 * table, comment likes, emulator games and a map from request URLs to resource URLs. A fresh
 * install gets all four tables from onCreate. An existing file runs onUpgrade, whose switch falls
 * through so that each older version applies every later step in order. Downgrades are accepted
 * with no schema change.
 */
package e.a.a.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        // Files stored at a lower version than 6 go through onUpgrade with their old version
        // number.
        super(context, "gamelist.db", null, 6);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // These columns are the ones GameDao reads and writes by name, and the upgrade steps add
        // the same columns to older files.
        db.execSQL("CREATE TABLE IF NOT EXISTS gamelist (" +
                "`id` integer PRIMARY KEY AUTOINCREMENT, " +
                "`name` TEXT, " +
                "`img` TEXT, " +
                "`url` TEXT, " +
                "`filesize` TEXT, " +
                "`filetype` TEXT, " +
                "`downtype` INTEGER, " +
                "`progress` REAL, " +
                "`gameid` TEXT, " +
                "`type` TEXT, " +
                "`tags` TEXT, " +
                "`introduction` TEXT, " +
                "`android_version` TEXT, " +
                "`path` TEXT, " +
                "`sources` TEXT" +
                ");");
        db.execSQL("CREATE TABLE IF NOT EXISTS commentLike(" +
                "`id` INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "`gameId` TEXT NOT NULL, " +
                "`commentId` TEXT NOT NULL" +
                ");");
        db.execSQL("CREATE TABLE IF NOT EXISTS emulatorGame(" +
                "`gameId` TEXT PRIMARY KEY, " +
                "`name` TEXT NOT NULL, " +
                "`iconUrl` TEXT NOT NULL, " +
                "`description` TEXT, " +
                "`gameType` TEXT, " +
                "`size` INTEGER, " +
                "`downloadUrl` TEXT, " +
                "`filePath` TEXT NOT NULL" +
                ");");
        db.execSQL("CREATE TABLE IF NOT EXISTS downloadUrlMap(" +
                "`requestUrl` TEXT PRIMARY KEY, " +
                "`resourceUrl` TEXT NOT NULL" +
                ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Cases have no break until case 4, so an old version runs its own step and every later
        // one. Starting from 1, this adds progress, then the gameid to android_version columns,
        // commentLike, sources, emulatorGame and downloadUrlMap. Version 5 needs only
        // downloadUrlMap, and any other old version matches no case.
        switch (oldVersion) {
            case 1:
                db.execSQL("ALTER TABLE gamelist ADD COLUMN `progress` REAL");
            case 2:
                db.execSQL("ALTER TABLE gamelist ADD COLUMN `gameid` TEXT");
                db.execSQL("ALTER TABLE gamelist ADD COLUMN `type` TEXT");
                db.execSQL("ALTER TABLE gamelist ADD COLUMN `tags` TEXT");
                db.execSQL("ALTER TABLE gamelist ADD COLUMN `introduction` TEXT");
                db.execSQL("ALTER TABLE gamelist ADD COLUMN `android_version` TEXT");
            case 3:
                db.execSQL("CREATE TABLE IF NOT EXISTS commentLike(" +
                        "`id` INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "`gameId` TEXT NOT NULL, " +
                        "`commentId` TEXT NOT NULL" +
                        ");");
            case 4:
                // A failure adding sources is caught, so the table creations below still run.
                try {
                    db.execSQL("ALTER TABLE gamelist ADD COLUMN `sources` TEXT");
                } catch (SQLException ignore) { /* if already exists, skip it */ }
                // IF NOT EXISTS keeps these statements harmless when the tables are already there.
                db.execSQL("CREATE TABLE IF NOT EXISTS emulatorGame(`gameId` TEXT PRIMARY KEY, `name` TEXT NOT NULL, `iconUrl` TEXT NOT NULL, `description` TEXT, `gameType` TEXT, `size` INTEGER, `downloadUrl` TEXT, `filePath` TEXT NOT NULL);");
                db.execSQL("CREATE TABLE IF NOT EXISTS downloadUrlMap(`requestUrl` TEXT PRIMARY KEY, `resourceUrl` TEXT NOT NULL);");
                break;
            case 5:
                db.execSQL("CREATE TABLE IF NOT EXISTS downloadUrlMap(`requestUrl` TEXT PRIMARY KEY, `resourceUrl` TEXT NOT NULL);");
        }
        // Runs after every upgrade path, including old versions that matched no case.
        try {
            // No step above adds the path column that onCreate defines; it may already exist.
            db.execSQL("ALTER TABLE gamelist ADD COLUMN `path` TEXT");
        } catch (SQLException ignore) { /* if already exists, skip it */ }
    }

    /**
     * SQLiteOpenHelper's default downgrade throws; this empty override opens the newer file as it
     * is.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
}
