/*
 * Robolectric unit tests for the in-memory bitmap cache, the file cache in a directory, the
 * sample-size calculation, and two HTTP helpers called from overlapping threads. The HTTP test
 * answers each request by hand from a local socket server. This lets it hold one response open
 * while a second call starts, then end the responses in a fixed order. Each call writes its result
 * into its own slot of a shared array.
 */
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
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CacheTest {

	private static Bitmap bitmap() {
		// An ARGB_8888 bitmap takes 4 bytes per pixel, so each bitmap here weighs 10 × 10 × 4 =
		// 400 bytes.
		return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
	}

	@Test
	public void memoryCacheEvictsLeastRecentlyUsedPastItsBytes() {
		// There is room for exactly two bitmaps. Reading a makes b the least recently used, so
		// adding c (1200 bytes in all) must push out b and keep a.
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
		// 1500 KiB plus 1000 KiB is 2500 KiB, past 2048 KiB, so adding the second file removes the
		// first, older one.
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

	@Test
	public void overlappingRequestsEachGetTheirOwnResponse() throws Exception {
		assertEquals(Arrays.asList("{\"a\":1}\n", "{\"b\":\n2}\n"), overlapping(url -> HttpFetcher.fetchContent(url)));
		assertEquals(Arrays.asList("{\"a\":1}", "{\"b\":2}"), overlapping(url -> String.valueOf(ApiRequest.postJson(url, new ArrayList()))));
	}

	/** Call B starts while call A reads its response; A's response then ends, B's after it. */
	private static List<String> overlapping(Function<String, String> call) throws Exception {
		ServerSocket server = new ServerSocket(0, 2, InetAddress.getByName("127.0.0.1"));
		String url = "http://127.0.0.1:" + server.getLocalPort() + "/";
		String[] results = new String[2];
		Thread a = call(call, url, results, 0);
		Socket first = answer(server, a, "{\"a\":1}\n");
		Thread b = call(call, url, results, 1);
		Socket second = answer(server, b, "{\"b\":\n");
		// Closing the first socket ends A's HTTP/1.0 body while B is still blocked mid-body; the
		// rest of B's body is sent only after A has finished.
		first.close();
		a.join(10000);
		second.getOutputStream().write("2}\n".getBytes());
		second.close();
		b.join(10000);
		server.close();
		return Arrays.asList(results);
	}

	private static Thread call(Function<String, String> call, String url, String[] results, int index) {
		Thread thread = new Thread(() -> results[index] = call.apply(url));
		thread.start();
		return thread;
	}

	/** Takes the request, sends the head and a first part of the body, and waits until the caller reads it. */
	private static Socket answer(ServerSocket server, Thread caller, String part) throws Exception {
		Socket socket = server.accept();
		InputStream in = socket.getInputStream();
		// Each byte read is shifted into the low end of last, which keeps the last four bytes.
		// 0x0d0a0d0a is CR LF CR LF, the end of the request head. A read of -1 turns last into -1,
		// which ends the loop at end of stream.
		for (int last = 0; last != 0x0d0a0d0a && last != -1; last = last << 8 | in.read())
			;
		socket.getOutputStream().write(("HTTP/1.0 200 OK\r\n\r\n" + part).getBytes());
		// Polls every 20 ms, up to 500 times (about 10 s), until the caller is blocked in readLine
		// waiting for more of the body.
		for (int i = 0; i < 500 && !Arrays.toString(caller.getStackTrace()).contains("java.io.BufferedReader.readLine"); i++)
			Thread.sleep(20);
		return socket;
	}
}
