/*
 * Holds one instance per process with the external files root and the external cache root, each
 * wrapped in a CacheDir and created once by getInstance. filesSubDir and cacheSubDir return the
 * root itself for a blank name, or a child directory under it otherwise, and the string constants
 * name the subdirectories that callers use.
 */
package app.storage;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class StorageManager {

    volatile public static StorageManager instance;

    public static final String IMAGE_DIR = "image";
    public static final String VIDEO_DIR = "video";
    public static final String AUDIO_DIR = "audio";
    public static final String TEMP_DIR = "temp";
    public static final String LOG_DIR = "log";

    public final CacheDir filesRoot;
    public final CacheDir cacheRoot;

    public Context appContext;

    public StorageManager(@NonNull Context context) {
        // Keeping the application context means the long-lived instance does not hold on to
        // whatever context the caller passed.
        appContext = context.getApplicationContext();

        cacheRoot = new CacheDir(appContext.getExternalCacheDir());
        filesRoot = new CacheDir(appContext.getExternalFilesDir(null));
    }

    public static StorageManager getInstance(@NonNull Context context) {

        // Double-checked locking creates the instance once, so only the first caller's context is
        // used.
        if (instance == null) {
            synchronized (StorageManager.class) {
                if (instance == null) {
                    instance = new StorageManager(context);
                }
            }
        }

        return instance;
    }

    @NonNull
    public CacheDir filesDir() {
        return filesRoot;
    }

    @NonNull
    public CacheDir filesSubDir(@Nullable String name) {
        if (name == null || name.trim().length() == 0) {
            return filesDir();
        }
        return filesDir().child(name);
    }

    @NonNull
    public CacheDir cacheDir() {
        return cacheRoot;
    }

    @NonNull
    public CacheDir cacheSubDir(@Nullable String name) {
        if (name == null || name.trim().length() == 0) {
            return cacheDir();
        }
        return cacheDir().child(name);
    }


}
