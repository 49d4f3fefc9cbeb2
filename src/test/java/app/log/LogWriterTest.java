/*
 * Exercises LogWriter's direct and background writes, its tag folders under the log directory of
 * the external cache, and its cleanup by file age. Background work is awaited by queueing an empty
 * task behind it. Each test resets the StorageManager singleton and empties the record of cleaned
 * folders, so state from an earlier test cannot change the result.
 */
package app.log;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.storage.StorageManager;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LogWriterTest {

    private static final long DAY = 24L * 60 * 60 * 1000;

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Clearing the singleton makes StorageManager get built again for this test's Application.
        StorageManager.instance = null;
        // cleanedDirs remembers tags that were already cleaned, so without clearing it the
        // once-per-tag rule could skip the cleanup the test expects.
        LogWriter.cleanedDirs.clear();
    }

    /**
     * Waits for an empty task so that writes queued earlier have run, which holds when the
     * executor runs tasks one at a time in submission order. get() also rethrows any failure.
     */
    private static void waitForExecutor() throws Exception {
        LogWriter.getExecutor().submit(new Runnable() {
            @Override
            public void run() {
            }
        }).get();
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Test
    public void writesAppendAndWriteAsyncRunsInTheBackground() throws Exception {
        File file = new File(app.getCacheDir(), "lines.txt");
        LogWriter.writeLine(file, "a");
        LogWriter.appendToFile(file, "b");
        LogWriter.writeAsync(file, "c");
        waitForExecutor();
        // The result "abc" shows that no line separator is added and that each call keeps what the
        // earlier ones wrote.
        assertEquals("abc", read(file));
    }

    @Test
    public void writeLogLandsInTheTagFolderUnderTodaysName() throws Exception {
        File log = new File(app.getExternalCacheDir(), StorageManager.LOG_DIR);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".log";

        LogWriter.writeLog(app, LogWriter.CRASH_TAG, "crash");
        // A blank or null tag sends the text to today's file directly in the log folder, so these
        // two calls join as "blank-null".
        LogWriter.writeLog(app, " ", "blank");
        LogWriter.writeLog(app, null, "-null");
        LogWriter.writeLogFile(app, LogWriter.EXCEPTION_TAG, "named.txt", "named");
        waitForExecutor();

        assertEquals("crash", read(new File(log, LogWriter.CRASH_TAG + "/" + today)));
        assertEquals("blank-null", read(new File(log, today)));
        assertEquals("named", read(new File(log, LogWriter.EXCEPTION_TAG + "/named.txt")));
    }

    @Test
    public void clearOldLogsDeletesFilesPastTheDayCountOncePerTag() throws Exception {
        File dir = LogWriter.getLogDir(app, LogWriter.CRASH_TAG).getDir();
        File old = new File(dir, "old.log");
        File recent = new File(dir, "recent.log");
        assertTrue(old.createNewFile() && recent.createNewFile());
        // Eight days old is past the seven-day limit and gets deleted, while six days is within it
        // and stays.
        old.setLastModified(System.currentTimeMillis() - 8 * DAY);
        recent.setLastModified(System.currentTimeMillis() - 6 * DAY);

        LogWriter.clearOldLogs(app, LogWriter.CRASH_TAG, 7);
        waitForExecutor();
        assertFalse(old.exists());
        assertTrue(recent.exists());

        // A second cleanup of the same tag in this run is skipped, so this file survives even
        // though it is now eight days old.
        recent.setLastModified(System.currentTimeMillis() - 8 * DAY);
        LogWriter.clearOldLogs(app, LogWriter.CRASH_TAG, 7);
        waitForExecutor();
        assertTrue(recent.exists());
    }
}
