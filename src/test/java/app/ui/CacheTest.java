package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.ca.cstore.client.activity.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CacheTest {

	private static Bitmap bitmap() {
		return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
	}

	@Test
	public void memoryCacheEvictsLeastRecentlyUsedPastItsBytes() {
		LruBitmapCache cache = new LruBitmapCache(2 * 400);
		cache.put("a", bitmap());
		cache.put("b", bitmap());
		cache.get("a");
		cache.put("c", bitmap());
		assertNotNull(cache.get("a"));
		assertNull(cache.get("b"));
		assertNotNull(cache.get("c"));
	}

	@Test
	public void diskCacheDeletesOldestFileBeyondTwoMegabytes() throws IOException, InterruptedException {
		File dir = Files.createTempDirectory("cache").toFile();
		FileLengthCache cache = new FileLengthCache(dir, 0);
		File first = write(cache.getFile("http://host/1"), 1500 * 1024);
		cache.onFileAdded(first);
		Thread.sleep(5);
		File second = write(cache.getFile("http://host/2"), 1000 * 1024);
		cache.onFileAdded(second);
		assertFalse(first.exists());
		assertTrue(second.exists());
		assertEquals(dir, second.getParentFile());
	}

	private static File write(File file, int length) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[length]);
		out.close();
		return file;
	}

	@Test
	public void sampleSizeFitsInsideOrCropsTheTarget() {
		Size source = new Size(1000, 300);
		Size target = new Size(100, 100);
		assertEquals(10, AppUtils.calculateInSampleSize(source, target, 1, false));
		assertEquals(3, AppUtils.calculateInSampleSize(source, target, 2, false));
		assertEquals(8, AppUtils.calculateInSampleSize(source, target, 1, true));
		assertEquals(2, AppUtils.calculateInSampleSize(source, target, 2, true));
		assertEquals(1, AppUtils.calculateInSampleSize(new Size(50, 50), target, 1, false));
	}
}
