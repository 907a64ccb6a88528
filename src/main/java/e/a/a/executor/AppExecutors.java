/*
 * Hands out four lazily built, process-wide executors from one singleton: a one-thread scheduled
 * pool for IO, a 64-thread scheduled pool for network work, a single-thread queue, and an executor
 * that runs tasks on the Android main thread. Each getter checks its static field, then checks
 * again inside a lock on the class, so concurrent first calls build only one instance. The pools
 * are stored in public static fields and none is shut down here. The singleton itself comes from
 * the nested holder class, which creates it once when first loaded.
 */
package e.a.a.executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class AppExecutors {
    public static ExecutorService singleThreadExecutor;
    public static ScheduledExecutorService ioExecutor;
    public static ScheduledExecutorService netExecutor;
    public static Executor mainExecutor;
    public static Handler mainHandler;

    /**
     * Pool threads get a name such as " (IO Pool)Thread-3", the prefix plus the default thread
     * name, which makes them easy to find in thread dumps.
     */
    public ScheduledExecutorService getIoExecutor(){
        if (ioExecutor == null){
            synchronized (AppExecutors.class){
                if (ioExecutor == null){
                    ioExecutor =  Executors.newScheduledThreadPool(1,r->{
                        Thread thread = new Thread(r);
                        thread.setName(" (IO Pool)"+thread.getName());
                        return thread;
                    });
                }
            }
        }
        return ioExecutor;
    }

    public ScheduledExecutorService getNetExecutor(){
        if (netExecutor == null){
            synchronized (AppExecutors.class){
                if (netExecutor == null){
                    // Core size 64 keeps up to 64 threads alive, so up to 64 delayed or periodic
                    // network tasks can run at the same time.
                    netExecutor =  Executors.newScheduledThreadPool(64,r->{
                        Thread thread = new Thread(r);
                        thread.setName(" (NET Pool)"+thread.getName());
                        return thread;
                    });
                }
            }
        }
        return netExecutor;
    }

    public ExecutorService getSingleExecutor(){
        if (singleThreadExecutor == null){
            synchronized (AppExecutors.class){
                if (singleThreadExecutor == null){
                    singleThreadExecutor = Executors.newSingleThreadExecutor(r->{
                        Thread thread = new Thread(r);
                        thread.setName("(SINGLE Pool)"+thread.getName());
                        return thread;
                    });
                }
            }
        }
        return singleThreadExecutor;
    }

    public Executor getMainExecutor(){
        if (mainExecutor == null){
            synchronized (AppExecutors.class){
                if (mainExecutor == null){
                    mainHandler = new Handler(Looper.getMainLooper());
                    // Each task is posted to the main looper's queue and runs later on the UI
                    // thread, never inline on the caller's thread. mainHandler is set on the line
                    // above so the lambda finds it ready.
                    mainExecutor = runnable -> mainHandler.post(runnable);
                }
            }
        }
        return mainExecutor;
    }

    public static AppExecutors getInstance() {
        return AppExecutors.InstanceHolder.getInstance();
    }

    /**
     * The instance is created when this class is first loaded, the first time getInstance is
     * called.
     */
    public static class InstanceHolder {
        public final static AppExecutors INSTANCE = new AppExecutors();

        public static AppExecutors getInstance() {
            return INSTANCE;
        }
    }
    private AppExecutors() {}
}
