/*
 * Checks VideoCacheUtil against a local HTTP server on a free port. One path sends a full
 * 5000-byte clip, and another announces 5000 bytes but sends only 2000. The cache answers with the
 * url until a complete download is stored, and then with the file's path. clear removes the cache
 * folder. Downloads run off the test thread, so results are polled.
 */
package com.lannevel.adx.sdk.ad.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class VideoCacheUtilTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Polls every 20 ms for at most 250 rounds, about five seconds, and returns quietly on a
     * timeout. The assertions that follow catch a miss.
     */
    private static void waitUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
    }

    @Test
    public void servesTheUrlUntilTheDownloadIsCachedThenTheFile() throws Exception {
        final byte[] clip = new byte[5000];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/clip.mp4", exchange -> {
            exchange.sendResponseHeaders(200, clip.length);
            exchange.getResponseBody().write(clip);
            exchange.close();
        });
        server.createContext("/cut.mp4", exchange -> {
            exchange.sendResponseHeaders(200, clip.length);
            exchange.getResponseBody().write(clip, 0, 2000);
            exchange.close();
        });
        server.start();
        try {
            File cache = new File(folder.getRoot(), VideoCacheUtil.CACHE_DIR);
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/clip.mp4";
            assertEquals("", VideoCacheUtil.getVideoDataSource(null, url));
            assertEquals("", VideoCacheUtil.getVideoDataSource(cache, ""));
            assertEquals(url, VideoCacheUtil.getVideoDataSource(cache, url));

            VideoCacheUtil.downloadVideoDataSource(cache, url);
            // The cached name is the url's hashCode plus ".mp4". For example, a url hashing to -12
            // is stored as "-12.mp4".
            File cached = new File(cache, url.hashCode() + ".mp4");
            waitUntil(() -> cached.length() == clip.length);
            assertEquals(cached.getAbsolutePath(), VideoCacheUtil.getVideoDataSource(cache, url));
            assertEquals(clip.length, Files.size(cached.toPath()));

            // a download cut off midway is not taken for the video
            String cut = "http://127.0.0.1:" + server.getAddress().getPort() + "/cut.mp4";
            // An unfinished download is written under the same name plus ".part".
            File part = new File(cache, cut.hashCode() + ".mp4.part");
            VideoCacheUtil.downloadVideoDataSource(cache, cut);
            waitUntil(() -> part.length() == 2000);
            // Gives the cut-off download time to end, so the check below sees the state after the
            // connection closes.
            Thread.sleep(200);
            assertEquals(cut, VideoCacheUtil.getVideoDataSource(cache, cut));

            VideoCacheUtil.clear(cache);
            // clear may finish after it returns, so its effect is polled.
            waitUntil(() -> !cache.exists());
            assertFalse(cache.exists());
        } finally {
            server.stop(0);
        }
    }
}
