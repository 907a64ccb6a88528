/*
 * Reads and writes the gamelist, commentLike, emulatorGame and downloadUrlMap tables through one
 * DatabaseHelper, held by a process-wide instance created with init. Download-row inserts, updates
 * and deletes, the comment-like insert and the full download query run on the AppExecutors IO
 * executor. The download query posts its list back through the main executor. Emulator-game,
 * URL-map and comment-like queries and saves run on the caller's thread. Every database method
 * stores the helper's writable database in the shared database field, which finalize closes.
 */
package e.a.a.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jaldevex.install.data.CommentLikeData;
import com.jaldevex.install.data.EmulatorGameItemData;
import com.jaldevex.install.data.downloaddata;

import app.network.ApiUrls;
import e.a.a.executor.AppExecutors;

import java.util.ArrayList;
import java.util.List;

public class GameDao {
    /**
     * Null until init is called, so getInstance returns null before then.
     */
    public static GameDao instance;
    public SQLiteDatabase database;
    public final DatabaseHelper helper;

    public GameDao(Context context) {
        helper = new DatabaseHelper(context);
    }

    public static GameDao getInstance() {
        return instance;
    }

    /**
     * Double-checked creation: a second init, even with another context, keeps the first instance.
     */
    public static void init(Context context) {
        if (instance == null)
            synchronized (GameDao.class) {
                if (instance == null)
                    instance = new GameDao(context);
            }
    }

    /**
     * These wrappers queue the private method on the IO executor and return at once; the caller
     * gets no signal when the write ends.
     */
    public void insertGameAsync(downloaddata data) {
        AppExecutors.getInstance().getIoExecutor().execute(() -> insertGame(data));
    }

    public void updateGameAsync(downloaddata data) {
        AppExecutors.getInstance().getIoExecutor().execute(() -> updateGame(data));
    }

    public void insertCommentLikeAsync(CommentLikeData data) {
        AppExecutors.getInstance().getIoExecutor().execute(() -> insertCommentLike(data));
    }

    public void deleteGameAsync(String url) {
        AppExecutors.getInstance().getIoExecutor().execute(() -> deleteGameByUrl(url));
    }

    /**
     * The callback runs on the main executor after the IO thread has read every row.
     */
    public void queryGamesAsync(ResultCallback<List<downloaddata>> callback) {
        AppExecutors.getInstance().getIoExecutor().execute(() -> queryAllGames(callback));
    }

    private void insertGame(downloaddata data) {
        database = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", data.name);
        values.put("img", data.img);
        values.put("url", data.downurl);
        values.put("filesize", data.filesize);
        values.put("filetype", data.filetype);
        values.put("downtype", data.downtype);
        values.put("progress", data.fdownprogress);
        values.put("gameid", data.gameid);
        values.put("type", data.type);
        values.put("tags", data.tags);
        values.put("android_version", data.android_version);
        values.put("path", data.filepath);
        // sources is saved by its toString, which queryAllGames turns back into a constant with
        // valueOf; a null sources throws here.
        values.put("sources", data.sources.toString());
        // insert returns the SQLite rowid. The AUTOINCREMENT id is read back and stored on data.
        // When no row matches, the cursor is closed and the id is left as it was.
        long insertRawId = database.insert("gamelist", null, values);
        Cursor cursor = database.rawQuery("SELECT `id` FROM gamelist WHERE `rowid`=?", new String[]{String.valueOf(insertRawId)});
        if (cursor.getCount() <= 0) {
            cursor.close();
            return;
        }
        cursor.moveToFirst();
        data.id = cursor.getInt(0);
        cursor.close();
    }

    private void updateGame(downloaddata data) {
        database = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", data.name);
        values.put("img", data.img);
        values.put("url", data.downurl);
        values.put("filesize", data.filesize);
        values.put("filetype", data.filetype);
        values.put("downtype", data.downtype);
        values.put("progress", data.fdownprogress);
        values.put("gameid", data.gameid);
        values.put("type", data.type);
        values.put("tags", data.tags);
        values.put("android_version", data.android_version);
        values.put("path", data.filepath);
        values.put("sources", data.sources.toString());
        // A negative id selects rows by download URL, so every row with that URL is overwritten;
        // otherwise exactly the row with that id is updated.
        if (data.id < 0)
            database.update("gamelist", values, "url=?", new String[]{String.valueOf(data.downurl)});
        else
            database.update("gamelist", values, "id=?", new String[]{String.valueOf(data.id)});
    }

    private void insertCommentLike(CommentLikeData data) {
        database = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("gameId", data.getGameId());
        values.put("commentId", data.getCommentId());
        database.insert("commentLike", null, values);
    }

    private void deleteGameByUrl(String url) {
        database = helper.getWritableDatabase();
        // String.valueOf turns a null url into the text "null", which is then used as the match
        // value.
        database.delete("gamelist", "url= ? ", new String[]{String.valueOf(url)});
    }


    /**
     * Runs on the caller's thread; returns true when at least one emulator row with that gameId
     * was removed.
     */
    public boolean deleteEmulatorGame(String gameId) {
        database = helper.getWritableDatabase();
        return database.delete("emulatorGame", "gameId = ?", new String[]{gameId}) > 0;
    }

    private void queryAllGames(ResultCallback<List<downloaddata>> callback) {
        database =  helper.getWritableDatabase();
        // Rows come back in ascending id order, and the column indexes read below follow this
        // projection order.
        Cursor cursor = database.query(
                "gamelist",
                new String[]{
                    "id","name","img","url",
                    "filesize","filetype","downtype",
                    "progress", "gameid", "type",
                    "tags", "android_version", "path", "sources"
                },
                null, null, null, null, "id asc");
        List<downloaddata> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            downloaddata game = new downloaddata();
            game.id = cursor.getInt(0);
            game.name = cursor.getString(1);
            game.img = cursor.getString(2);
            game.downurl = cursor.getString(3);
            game.filesize = cursor.getString(4);
            game.filetype = cursor.getString(5);
            game.downtype = cursor.getInt(6);
            game.fdownprogress = cursor.getFloat(7);
            game.gameid = cursor.getString(8);
            game.type = cursor.getString(9);
            game.tags = cursor.getString(10);
            game.android_version = cursor.getString(11);
            game.filepath = cursor.getString(12);
            String sources = cursor.getString(13);
            // Rows written before the sources column existed hold null and default to NORMAL. A
            // stored name that matches no Sources constant makes valueOf throw.
            if (sources == null) {
                game.sources = downloaddata.Sources.NORMAL;
            } else {
                game.sources = downloaddata.Sources.valueOf(sources);
            }
            list.add(game);
        }
        if(!cursor.isClosed())
            cursor.close();
        // The list is handed over on the main executor only after the cursor has been closed.
        AppExecutors.getInstance().getMainExecutor().execute(() -> callback.onResult(list));
    }

    // 根据请求地址查询对应的资源地址
    public String queryResourceUrl(String requestUrl) {
        // Returns null when the request URL has no mapping; try-with-resources closes the cursor
        // on both exits.
        database = helper.getWritableDatabase();
        try (Cursor cursor = database.query(
                "downloadUrlMap",
                new String[] {"resourceUrl"},
                "requestUrl = ?",
                new String[] {requestUrl},
                null, null, null)) {
            if (cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        }
        return null;
    }

    public List<EmulatorGameItemData> queryEmulatorGames() {
        database = helper.getWritableDatabase();
        // The projection order sets the constructor argument order below: gameId, iconUrl, name,
        // gameType, size, downloadUrl, description, filePath.
        Cursor cursor = database.query(
                "emulatorGame",
                new String[]{"gameId", "iconUrl", "name", "gameType", "size", "downloadUrl", "description", "filePath"},
                null, null, null, null, null);
        List<EmulatorGameItemData> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            list.add(new EmulatorGameItemData(
                            cursor.getString(0),
                            cursor.getString(1),
                            cursor.getString(2),
                            cursor.getString(3),
                            cursor.getLong(4),
                            cursor.getString(5),
                            cursor.getString(6),
                            cursor.getString(7)
                    )
            );
        }
        if (!cursor.isClosed())
            cursor.close();
        return list;
    }

    /**
     * Save the {@code requestUrl} with corresponding {@code resourceUrl}
     * into {@code downloadUrlMap} table
     * @return whether the operation is successful
     */
    public boolean saveDownloadUrlMap(String requestUrl, String resourceUrl) {
        database = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("requestUrl", requestUrl);
        values.put("resourceUrl", resourceUrl);
        boolean exist;
        try (Cursor cursor = database.rawQuery(
                "SELECT 1 FROM downloadUrlMap WHERE requestUrl = ?",
                new String[] {requestUrl})) {
            exist = cursor.getCount() > 0;
        }
        long result;
        if (exist) {
            result = database.update(
                    "downloadUrlMap",
                    values,
                    "requestUrl = ?",
                    new String[] {requestUrl});
        } else {
            result = database.insert("downloadUrlMap", null, values);
        }
        // update returns the number of rows changed, and insert returns -1 on failure. So this is
        // false only for a failed insert, and an update that changes zero rows still returns true.
        return result >= 0;
    }

    public boolean saveEmulatorGame(downloaddata data) {
        ContentValues values = new ContentValues();
        values.put("gameId", data.gameid);
        values.put("name", data.name);
        // size is parsed from the display size text by ApiUrls.parseSize and cast to a whole
        // number; the description column receives the item's tags.
        values.put("size", (long) ApiUrls.parseSize(data.filesize));
        values.put("description", data.tags);
        values.put("iconUrl", data.img);
        values.put("gameType", data.type);
        values.put("filePath", data.filepath);
        values.put("downloadUrl", data.downurl);
        database = helper.getWritableDatabase();
        boolean exists;
        try (Cursor cursor = database.rawQuery(
                "SELECT 1 FROM emulatorGame WHERE `gameId` = ?",
                new String[]{data.gameid})) {
            exists = cursor.getCount() > 0;
        }
        long result;
        // gameId is the primary key, so the existence check chooses between updating that one row
        // and inserting a new one.
        if (exists) {
            result = database.update("emulatorGame",
                    values,
                    "gameId = ?",
                    new String[]{data.gameid});
        } else {
            result = database.insert("emulatorGame", null, values);
        }
        return result >= 0;
    }

    /**
     * Reads every liked comment on the caller's thread, with no ordering clause.
     */
    public List<CommentLikeData> queryCommentLikes() {
        database = helper.getWritableDatabase();
        Cursor cursor = database.query("commentLike",
            new String[]{"id", "gameId", "commentId"},
            null, null, null, null, null);
        List<CommentLikeData> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            list.add(new CommentLikeData(cursor.getInt(0), cursor.getString(1), cursor.getString(2)));
        }
        if (!cursor.isClosed())
            cursor.close();
        return list;
    }

    @Override
    public void finalize() throws Throwable {
        // Closes the database last stored in the shared field when this object is finalized.
        if (database.isOpen())
            database.close();
        super.finalize();
    }

    /**
     * One-method callback that queryGamesAsync uses to deliver the list on the main executor.
     */
    public interface ResultCallback<T> {
        void onResult(T result);
    }
}
