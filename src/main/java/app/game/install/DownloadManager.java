package app.game.install;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.jaldevex.install.data.EmulatorGameItemData;
import com.jaldevex.install.data.downloaddata;

import app.download.task.DownloadCallback;
import app.download.task.DownloadListener;
import app.download.task.DownloadTask;
import app.download.task.TaskInfo;
import app.installer.ApkInstaller;
import app.ui.base.AppApplication;
import app.xapk.XapkExtractorKt;
import e.a.a.db.GameDao;
import kotlinx.coroutines.CoroutineScopeKt;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * The game download queue. Tasks are keyed by download URL and kept in GameDao's gamelist table;
 * a running one is a DownloadTask writing into Download/xiawan on external storage. downtype: 1
 * downloading, 2 paused, 3 downloaded (4 a local file). Registered callbacks get every
 * event on the main thread; the handler set by setHandler and the application's handler get what 0
 * (a text to show, Bundle "json") and what 1 (download states changed).
 */
public class DownloadManager {
    public static final DownloadManager instance = new DownloadManager();

    /**
     * Insertion order is kept for getTasks.
     */
    private final Map<String, downloaddata> tasks = new LinkedHashMap<>();
    /**
     * Holds the DownloadTask that currently owns each URL. TaskListener compares identity with it
     * to drop stale events.
     */
    private final Map<String, DownloadTask> running = new HashMap<>();
    /**
     * Kept after a pause or completion, so removeDownload can still find the file names.
     */
    private final Map<String, TaskInfo> taskInfos = new HashMap<>();
    private final Map<String, String[]> pendingInstalls = new LinkedHashMap<>();
    private final List<DownloadCallback> callbacks = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Handler handler;

    public static DownloadManager getInstance() {
        return instance;
    }

    /**
     * Loads the kept tasks (GameDao.init must have run); a task that was downloading when the app
     * stopped is paused.
     */
    public static void init() {
        GameDao.getInstance().queryGamesAsync(list -> {
            synchronized (instance) {
                for (downloaddata data : list) {
                    // Nothing runs after a restart, so a task left downloading becomes paused and
                    // resumeDownload can continue it.
                    if (data.downtype == 1) data.downtype = 2;
                    // A task started before this async query returned is kept over the stored
                    // copy.
                    instance.tasks.putIfAbsent(data.downurl, data);
                }
            }
            instance.sendMessage(1, null);
        });
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void addListener(DownloadCallback callback) {
        // Duplicates are ignored. The copy-on-write list lets a callback remove itself during
        // delivery.
        if (!callbacks.contains(callback)) callbacks.add(callback);
    }

    public void removeListener(DownloadCallback callback) {
        callbacks.remove(callback);
    }

    /**
     * Queues data's download, or resumes the task kept for its URL; a finished task is installed
     * instead, host being the Activity. Returns null when accepted, else a text for the user.
     */
    public String startDownload(Object host, downloaddata data) {
        if (data == null || TextUtils.isEmpty(data.downurl)) return "下载地址为空";
        String url = data.downurl;
        downloaddata task;
        synchronized (this) {
            task = tasks.get(url);
            // Only a new URL is stored and announced; for a known URL the kept task is used and
            // data is ignored.
            if (task == null) {
                task = data;
                tasks.put(url, task);
                GameDao.getInstance().insertGameAsync(task);
                notifyCallbacks(callback -> {
                    callback.onTaskAdded(url);
                    callback.onWait(url);
                });
            }
        }
        // Downloaded (3) and local (4) tasks are installed. A host that is not a Context makes
        // install do nothing.
        if (task.downtype >= 3) {
            install(host instanceof Context ? (Context) host : null, task);
        } else {
            run(task);
        }
        return null;
    }

    private void run(downloaddata task) {
        String url = task.downurl;
        TaskListener listener = new TaskListener(task);
        synchronized (this) {
            // The check and the put share one lock, so two starts cannot run two tasks for one
            // URL.
            if (running.containsKey(url)) return;
            TaskInfo info = new TaskInfo(url, url, url, null, app.download.task.DownloadManager.downloadDirectory());
            listener.downloadTask = new DownloadTask(info, listener);
            running.put(url, listener.downloadTask);
            taskInfos.put(url, info);
            // Set under the lock before start, so pauseDownload sees 1 at once.
            task.downtype = 1;
        }
        GameDao.getInstance().updateGameAsync(task);
        listener.downloadTask.start();
    }

    /**
     * DownloadTask.pause() deletes the partial file, so a pause cancels the task's scope instead:
     * each chunk stops at its next read and its breakpoint stays in the record files.
     */
    public void pauseDownload(String url) {
        downloaddata task;
        DownloadTask downloadTask;
        synchronized (this) {
            task = tasks.get(url);
            // Only a downloading task can be paused; other states are left as they are.
            if (task == null || task.downtype != 1) return;
            downloadTask = running.remove(url);
            task.downtype = 2;
        }
        // Cancelled outside the lock. Its later events are dropped because running no longer holds
        // it.
        if (downloadTask != null) CoroutineScopeKt.cancel(downloadTask, null);
        GameDao.getInstance().updateGameAsync(task);
        notifyCallbacks(callback -> callback.onPause(url));
    }

    /** Continues a paused task from its breakpoints. */
    public void resumeDownload(String url) {
        downloaddata task = getDownload(url);
        if (task != null && task.downtype == 2) run(task);
    }

    public synchronized downloaddata getDownload(String url) {
        return tasks.get(url);
    }

    /** Stops and forgets the task and deletes its partial files; a finished file is kept. */
    public void removeDownload(String url) {
        DownloadTask downloadTask;
        TaskInfo info;
        synchronized (this) {
            // An unknown URL sends no events.
            if (tasks.remove(url) == null) return;
            downloadTask = running.remove(url);
            info = taskInfos.remove(url);
        }
        if (downloadTask != null) CoroutineScopeKt.cancel(downloadTask, null);
        // DownloadTask's temp file and the record files of its four chunks
        if (info != null && info.getFileName() != null) {
            new File(info.getDirectory(), info.getFileName() + ".tmp").delete();
            for (int i = 0; i < 4; i++) {
                new File(info.getDirectory(), "job" + i + "_" + info.getFileName() + ".cache").delete();
            }
        }
        GameDao.getInstance().deleteGameAsync(url);
        notifyCallbacks(callback -> {
            // onWait resets listeners to not downloaded before the task is announced as removed.
            callback.onWait(url);
            callback.onTaskRemoved(url);
        });
        sendMessage(1, null);
    }

    /** All tasks, in the order they were added. */
    public synchronized List<downloaddata> getTasks() {
        return new ArrayList<>(tasks.values());
    }

    /** Tasks not finished yet (the badge). */
    public synchronized int getTaskCount() {
        int count = 0;
        for (downloaddata task : tasks.values()) {
            // Downloaded (3) and local (4) tasks are not counted. For example, states 1, 2, 3 give
            // 2.
            if (task.downtype < 3) count++;
        }
        return count;
    }

    public synchronized int getDownloadingCount() {
        // Paused tasks are not in running.
        return running.size();
    }

    /**
     * Installs the finished file: APK (with its OBB files) through ApkInstaller, XAPK/APKS through
     * app/xapk. Without the permission to install unknown apps, ApkInstaller asks for it and the
     * install waits in getPendingInstalls.
     */
    public void install(Context context, downloaddata data) {
        // Without an Activity or a file path nothing happens, not even onOpen.
        if (!(context instanceof Activity) || data == null || TextUtils.isEmpty(data.filepath)) return;
        Activity activity = (Activity) context;
        // canRequestPackageInstalls exists from API 26. Below it, nothing is queued as pending.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !activity.getPackageManager().canRequestPackageInstalls()) {
            String[] obbPaths = data.obbPaths == null ? new String[0] : data.obbPaths;
            // paths[0] is the file, the rest its OBBs; two OBBs give a length of 3.
            String[] paths = new String[obbPaths.length + 1];
            paths[0] = data.filepath;
            System.arraycopy(obbPaths, 0, paths, 1, obbPaths.length);
            synchronized (this) {
                pendingInstalls.put(data.downurl, paths);
            }
        }
        // onOpen is sent even when the install then waits for the permission.
        notifyCallbacks(callback -> callback.onOpen(data.downurl, data.filepath));
        ApkInstaller.install(activity, new File(data.filepath), data.obbPaths);
    }

    /** Installs a picked file; a second path is its OBB file (in either order). */
    public void installFile(Activity activity, String path, String... paths) {
        downloaddata data = new downloaddata();
        data.downtype = 4;
        data.downurl = data.filepath = path;
        data.obbPaths = paths;
        // For example, installFile(a, "x.obb", "x.apk") installs "x.apk" with OBBs ["x.obb"].
        if (path.endsWith(".obb") && paths.length == 1) {
            data.filepath = paths[0];
            data.obbPaths = new String[]{path};
        }
        install(activity, data);
    }

    /** A copy: installPending removes from it. */
    public synchronized Map<String, String[]> getPendingInstalls() {
        return new LinkedHashMap<>(pendingInstalls);
    }

    /** Retries an install that waited for the permission: filepaths[0] and its OBB files. */
    public void installPending(Activity activity, String url, String[] filepaths) {
        synchronized (this) {
            pendingInstalls.remove(url);
        }
        // filepaths needs at least one element. A single path gives an empty OBB array.
        ApkInstaller.install(activity, new File(filepaths[0]), Arrays.copyOfRange(filepaths, 1, filepaths.length));
    }

    /** False for a missing file or one still being downloaded. */
    public boolean isFileAvailable(String path) {
        // A .tmp file is a download still being written.
        return new File(path).isFile() && !path.endsWith(".tmp");
    }

    /** The icon image inside an .xapk/.apks/.zip, or null. */
    public File getIconFile(String path) {
        return XapkExtractorKt.findPngFile(path);
    }

    public boolean deleteFile(String path) {
        return !TextUtils.isEmpty(path) && new File(path).delete();
    }

    private void notifyCallbacks(Consumer<DownloadCallback> event) {
        mainHandler.post(() -> {
            for (DownloadCallback callback : callbacks) event.accept(callback);
        });
    }

    /** To the handler set by setHandler and to the application's (the install tab's, GameInstallFragment). */
    private void sendMessage(int what, String text) {
        Context app = AppApplication.getAppContext();
        // A null handler is skipped; the application's handler is used only when the context is an
        // AppApplication.
        Handler[] targets = {handler, app instanceof AppApplication ? ((AppApplication) app).getHandler() : null};
        for (Handler target : targets) {
            if (target == null) continue;
            // Each target gets its own Message, since one Message cannot be queued twice.
            Message message = target.obtainMessage(what);
            Bundle data = new Bundle();
            data.putString("json", text);
            message.setData(data);
            target.sendMessage(message);
        }
    }

    /** Keeps the task's state and passes the events of its current DownloadTask on. */
    private class TaskListener implements DownloadListener {
        final downloaddata task;
        DownloadTask downloadTask;

        TaskListener(downloaddata task) {
            this.task = task;
        }

        /** Events of a task that was paused, removed or finished are dropped, also those already posted. */
        private boolean isCurrent() {
            synchronized (DownloadManager.this) {
                // After a pause, removal or completion, running holds no task or another one for
                // the URL, so this listener's events stop.
                return running.get(task.downurl) == downloadTask;
            }
        }

        @Override
        public void onStart(String id) {
            notifyCallbacks(callback -> callback.onStart(task.downurl));
        }

        @Override
        public void onProgress(String id, long total, long completed) {
            if (!isCurrent()) return;
            task.realFileLength = total;
            // For example, 512 of 2048 bytes gives 0.25. A total of 0 gives NaN or Infinity.
            task.fdownprogress = completed / (float) total;
            // Copied so the posted event carries this value, not a later one.
            float progress = task.fdownprogress;
            // Checked again on delivery, because a pause can come between the post and the run.
            notifyCallbacks(callback -> { if (isCurrent()) callback.onProgress(task.downurl, total, progress); });
        }

        @Override
        public void onComplete(String id, String path) {
            synchronized (DownloadManager.this) {
                // Check and removal share the lock, so of a pause and a completion racing only one
                // takes effect.
                if (running.get(task.downurl) != downloadTask) return;
                running.remove(task.downurl);
                task.downtype = 3;
                task.fdownprogress = 1;
                task.filepath = path;
            }
            GameDao.getInstance().updateGameAsync(task);
            // a finished ROM (a game of an emulator's system, not an APK that the find tab also marks EMULATOR)
            // is listed in MyEmulatorActivity
            if (task.sources == downloaddata.Sources.EMULATOR && EmulatorGameItemData.Type.forName(task.type) != null)
                GameDao.getInstance().saveEmulatorGame(task);
            notifyCallbacks(callback -> callback.onComplete(task.downurl, path));
            sendMessage(1, null);
        }

        @Override
        public void onError(String id, Exception e) {
            synchronized (DownloadManager.this) {
                if (running.get(task.downurl) != downloadTask) return;
                running.remove(task.downurl);
                // A failed task is left paused, so resumeDownload can continue it from its
                // breakpoints.
                task.downtype = 2;
            }
            GameDao.getInstance().updateGameAsync(task);
            notifyCallbacks(callback -> {
                callback.onPause(task.downurl);
                callback.onError(task.downurl, e.getMessage());
            });
            // what 0 carries the error text under "json".
            sendMessage(0, e.getMessage());
        }
    }
}
