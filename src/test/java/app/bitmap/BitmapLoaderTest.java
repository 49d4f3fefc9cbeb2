/*
 * Checks BitmapLoader.decodeFile against real JPEGs written to a temporary folder. The decoded
 * size is halved until the pixels fit the byte budget, and the Config sets the bytes each pixel
 * costs. Missing or null files decode to null.
 */
package app.bitmap;

import android.graphics.Bitmap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class BitmapLoaderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Every call uses the name photo.jpg in the rule's fresh folder, so each test can call this
     * only once, because newFile refuses a name that already exists.
     */
    private File writeJpeg(int width, int height) throws Exception {
        File file = folder.newFile("photo.jpg");
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    @Test
    public void decodeFileHalvesUntilTheBudgetFits() throws Exception {
        File file = writeJpeg(800, 600);
        // This is one byte under the full four-byte size, 800*600*4 = 1,920,000, so the whole
        // image can't fit, but one halving to 400x300 (480,000 bytes) does.
        int budget = 800 * 600 * 4 - 1;

        Bitmap halved = BitmapLoader.decodeFile(file, null, budget);
        assertEquals(400, halved.getWidth());
        assertEquals(300, halved.getHeight());

        // One byte under the 400x300 ARGB size forces a second halving, to 200x150.
        Bitmap quarter = BitmapLoader.decodeFile(file, Bitmap.Config.ARGB_8888, 400 * 300 * 4 - 1);
        assertEquals(200, quarter.getWidth());

        // 2 bytes a pixel for RGB_565: the whole image fits the same budget
        assertEquals(800, BitmapLoader.decodeFile(file, Bitmap.Config.RGB_565, budget).getWidth());
    }

    @Test
    public void decodeFileUsesTheDefaultBudgetAndSkipsMissingFiles() throws Exception {
        File file = writeJpeg(800, 600);
        assertEquals(800, BitmapLoader.decodeFile(file).getWidth());
        assertEquals(800, BitmapLoader.decodeFile(file, Bitmap.Config.ARGB_8888).getWidth());

        assertNull(BitmapLoader.decodeFile(new File(folder.getRoot(), "missing.jpg")));
        assertNull(BitmapLoader.decodeFile(null));
    }
}
