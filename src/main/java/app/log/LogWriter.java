/*
 * Appends text messages to log files under the external cache "log" directory, optionally inside a
 * subdirectory per tag, and prunes old files there. writeLogFile resolves the directory through
 * getLogDir, names the file after the current date unless a name is given, and hands the append to
 * one shared background thread from getExecutor. clearOldLogs queues its deletion pass on that
 * same single thread, so writes and deletions run in the order they were submitted. cleanedDirs
 * records tags already pruned, so each tag is cleaned at most once per process.
 */
package app.log;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.storage.CacheDir;
import app.storage.StorageManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LogWriter {

    public static final String EXCEPTION_TAG = "exception";
    public static final String CRASH_TAG = "crash";
    public static final String EMPTY_TAG = "";

    /**
     * Created lazily by getExecutor, and volatile so that its double-checked locking publishes a
     * fully built executor.
     */
    volatile public static ExecutorService executor;
    /**
     * Holds the tags whose directory has already been queued for pruning, and this can include
     * null.
     */
    public static CopyOnWriteArrayList<String> cleanedDirs = new CopyOnWriteArrayList<>();

    /**
     * The message is written exactly as given and no line break is added, so callers must supply
     * their own separators.
     */
    public static void writeLine(File file, String message) {
        appendToFile(file, message);
    }

    public static void writeAsync(final File file, final String message) {
        try {
            getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    writeLine(file, message);
                }
            });
        } catch (Throwable e) {
            // If the task cannot be submitted, the error is printed and the message is dropped.
            e.printStackTrace();
        }
    }


    public static void appendToFile(File file, String message) {
        // Append mode creates the file if it is missing and keeps existing content, and
        // try-with-resources flushes and closes the writer.
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(file, true))) {
            writer.write(message);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static ExecutorService getExecutor() {
        // Double-checked locking means that only one executor is ever created, even when several
        // threads call this method at the same moment.
        if (executor == null) {
            synchronized (LogWriter.class) {
                if (executor == null) {
                    executor = Executors.newSingleThreadExecutor();
                }
            }
        }
        return executor;
    }

    public static CacheDir getLogDir(@NonNull Context context, @Nullable String tag) {
        CacheDir logDir;
        // A null, empty or whitespace-only tag uses the log root itself, and any other tag gets a
        // child directory with that name.
        if (tag == null || tag.trim().length() == 0) {
            logDir = StorageManager.getInstance(context).cacheSubDir(StorageManager.LOG_DIR);
        } else {
            logDir = StorageManager.getInstance(context).cacheSubDir(StorageManager.LOG_DIR).child(tag);
        }
        return logDir;
    }

    public static void writeLog(@NonNull Context context, @Nullable String tag, @NonNull String message){
        writeLogFile(context, tag, null, message);
    }

    public static void writeLogFile(@NonNull Context context, @Nullable String tag, @Nullable String finalName, @NonNull String message) {
        try {
            File logDir = LogWriter.getLogDir(context, tag).getDir();
            // With a blank name the file is named after the date in the form yyyy-MM-dd with
            // ".log" appended, so all messages from one day go to the same file.
            String fileName = (finalName == null || finalName.trim().length() == 0) ? String.format("%s%s", new SimpleDateFormat("yyyy-MM-dd").format(new Date()), ".log") : finalName;
            final File logFile = new File(logDir, fileName);
            writeAsync(logFile, message);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void clearOldLogs(@NonNull Context context, @Nullable String tag, final int days) {

        // Once a tag is recorded, later calls do nothing for the rest of the process, even if they
        // pass a different number of days.
        if (cleanedDirs.contains(tag)) {
            return;
        }

        cleanedDirs.add(tag);

        // getDir creates the directory here, on the calling thread, before the task is queued.
        final File logDir = LogWriter.getLogDir(context, tag).getDir();

        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                File[] oldLogs = logDir.listFiles();
                if (oldLogs == null || oldLogs.length == 0) return;

                Calendar calendar = Calendar.getInstance();
                // The cutoff is the current time minus days. With days 7, any entry last modified
                // more than seven days ago is deleted.
                calendar.add(Calendar.DATE, -days);
                for (File oldLog : oldLogs) {
                    try {
                        if(!oldLog.exists()){
                            continue;
                        }
                        long fileLastModified = oldLog.lastModified();
                        Calendar oldLastModified = Calendar.getInstance();
                        oldLastModified.setTimeInMillis(fileLastModified);
                        if (oldLastModified.before(calendar)) {
                            oldLog.delete();
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

}
