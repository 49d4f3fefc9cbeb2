/*
 * Runs StorageManager, FileHelper and MediaSaver against Robolectric's app folders and MediaStore.
 * The folder tests check where cache and files subfolders lie and that they are created only on
 * getDir. The file tests check extension parsing, time-stamped names and byte copies between files
 * and content Uris. The media tests insert files, Uri copies and bitmaps, then read the MediaStore
 * row back to compare its display name, its MIME type and the bytes of the file it points to. The
 * singleton is reset before each test so it is built again for the current Application.
 */
package app.storage;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    /**
     * Eight digits, an underscore, six digits and a dot form the time-stamped name shape; each
     * test appends the extension it expects.
     */
    private static final String TIME_STAMPED = "\\d{8}_\\d{6}\\.";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        StorageManager.instance = null;
    }

    private File writeFile(String name, String content) throws Exception {
        File file = new File(app.getExternalFilesDir(null), name);
        Files.write(file.toPath(), content.getBytes("UTF-8"));
        return file;
    }

    private static byte[] bytes(File file) throws Exception {
        return Files.readAllBytes(file.toPath());
    }

    /** The MediaStore row of uri: display name, MIME type and the file that holds its bytes. */
    private String[] row(Uri uri) {
        String[] columns = {MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA};
        // An empty result fails the assertTrue below, and the cursor is closed only after all
        // three columns are read.
        Cursor cursor = app.getContentResolver().query(uri, columns, null, null, null);
        assertTrue(cursor.moveToFirst());
        String[] row = {cursor.getString(0), cursor.getString(1), cursor.getString(2)};
        cursor.close();
        return row;
    }

    @Test
    public void foldersLieUnderTheExternalDirsAndAreMadeOnGetDir() {
        StorageManager storage = StorageManager.getInstance(app);
        assertSame(storage, StorageManager.getInstance(app));

        CacheDir image = storage.cacheSubDir(StorageManager.IMAGE_DIR);
        // cacheSubDir only names the folder, and the first getDir call creates it, as the next
        // asserts show.
        assertFalse(image.dir.exists());
        assertEquals(new File(app.getExternalCacheDir(), "image"), image.getDir());
        assertTrue(image.dir.isDirectory());
        assertEquals(new File(app.getExternalFilesDir(null), "video/clips"),
                storage.filesSubDir(StorageManager.VIDEO_DIR).child("clips").getDir());

        // A blank or null name gives back the parent folder object itself, not a new subfolder.
        assertSame(storage.cacheDir(), storage.cacheSubDir(" "));
        assertSame(storage.filesDir(), storage.filesSubDir(null));
    }

    @Test
    public void fileNamesTakeTheExtensionAfterTheFirstDotAndAreTimeStamped() {
        assertEquals("jpg", FileHelper.getExtension(new File("a.jpg")));
        // The extension is everything after the first dot, so "a.tar.gz" gives "tar.gz". A name
        // with no dot, or ending in a dot, gives null.
        assertEquals("tar.gz", FileHelper.getExtension(new File("a.tar.gz")));
        assertNull(FileHelper.getExtension(new File("noext")));
        assertNull(FileHelper.getExtension(new File("trail.")));

        String name = FileHelper.buildFileName("jpg");
        assertTrue(name, name.matches(TIME_STAMPED + "jpg"));
        // Only the date part is compared with today, because the time part may move on between the
        // two calls.
        assertTrue(name, name.startsWith(new SimpleDateFormat("yyyyMMdd").format(new Date())));
    }

    @Test
    public void copiesMoveTheBytesBetweenFilesAndContentUris() throws Exception {
        ContentValues cv = new ContentValues();
        cv.put(MediaStore.MediaColumns.DISPLAY_NAME, "notes.txt");
        // A row holding only a display name is enough to get a content Uri that the copies below
        // write to and read from.
        Uri uri = app.getContentResolver().insert(MediaStore.Files.getContentUri("external"), cv);

        FileHelper.copyFileToUri(app, writeFile("notes.txt", "some notes"), uri);
        // A missing source must not throw or wipe the earlier copy, since the read-back below
        // still expects "some notes".
        FileHelper.copyFileToUri(app, new File(app.getExternalFilesDir(null), "missing.txt"), uri);
        File copy = new File(app.getExternalCacheDir(), "copy.txt");
        FileHelper.copyUriToFile(app, uri, copy);

        assertEquals("some notes", new String(bytes(copy), "UTF-8"));
    }

    @Test
    public void insertImageAndVideoAddTheFileToMediaStore() throws Exception {
        File photo = writeFile("a.jpg", "jpeg bytes");
        String[] image = row(MediaSaver.insertImage(app, photo));
        assertEquals("a.jpg", image[0]);
        assertEquals("image/jpeg", image[1]);
        // The DATA column names the file that MediaStore keeps for the row, and that file must
        // hold the same bytes as the source.
        assertArrayEquals(bytes(photo), bytes(new File(image[2])));

        File clip = writeFile("clip.mp4", "mp4 bytes");
        String[] video = row(MediaSaver.insertVideo(app, clip));
        assertEquals("clip.mp4", video[0]);
        assertEquals("video/mp4", video[1]);
        assertArrayEquals(bytes(clip), bytes(new File(video[2])));

        // A missing file, and a directory whose name looks like an image, both give null instead
        // of a row.
        assertNull(MediaSaver.insertImage(app, new File(app.getExternalFilesDir(null), "missing.jpg")));
        assertNull(MediaSaver.insertVideo(app, new File(app.getExternalFilesDir(null), "missing.mp4")));
        File folder = new File(app.getExternalFilesDir(null), "album.jpg");
        assertTrue(folder.mkdir());
        assertNull(MediaSaver.insertImage(app, folder));
    }

    @Test
    public void insertFromUriAddsATimeStampedCopyFromTheTempFolder() throws Exception {
        File photo = writeFile("b.jpg", "photo");
        Uri imageUri = MediaSaver.insertImage(app, photo);
        // getFileFromUri resolves a MediaStore Uri to the same file that its DATA column names.
        assertEquals(new File(row(imageUri)[2]), MediaSaver.getFileFromUri(app, imageUri));

        Uri again = MediaSaver.insertImageFromUri(app, imageUri);
        // Inserting from a Uri makes a new row with a fresh time-stamped name rather than reusing
        // the original one.
        assertNotEquals(imageUri, again);
        String[] image = row(again);
        assertTrue(image[0], image[0].matches(TIME_STAMPED + "jpg"));
        assertEquals("image/jpeg", image[1]);
        assertArrayEquals(bytes(photo), bytes(new File(image[2])));
        // The copy made on the way stays in the temp cache folder under the same name as the new
        // row.
        assertTrue(new File(app.getExternalCacheDir(), StorageManager.TEMP_DIR + "/" + image[0]).exists());

        File clip = writeFile("c.mp4", "clip");
        String[] video = row(MediaSaver.insertVideoFromUri(app, MediaSaver.insertVideo(app, clip)));
        assertTrue(video[0], video[0].matches(TIME_STAMPED + "mp4"));
        assertEquals("video/mp4", video[1]);
        assertArrayEquals(bytes(clip), bytes(new File(video[2])));

        // A file Uri gives null even though the file it points to exists.
        assertNull(MediaSaver.insertImageFromUri(app, Uri.fromFile(photo)));
        assertNull(MediaSaver.insertVideoFromUri(app, Uri.fromFile(clip)));
    }

    @Test
    public void saveBitmapAddsAJpegImage() throws Exception {
        // A blank 20x10 bitmap is enough to produce a new time-stamped JPEG row.
        String[] image = row(MediaSaver.saveBitmap(app, Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888)));
        assertTrue(image[0], image[0].matches(TIME_STAMPED + "jpg"));
        assertEquals("image/jpeg", image[1]);
        byte[] jpeg = bytes(new File(image[2]));
        // The bytes 0xFF 0xD8 are the JPEG start-of-image marker, which shows the bitmap was
        // really encoded as JPEG and not just given a .jpg name.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
    }
}
