/*
 * Caches remote videos in a local directory and maps a URL to its cached file when one exists.
 * getVideoDataSource and downloadVideoDataSource build the same file name (the URL's hashCode plus
 * everything from its last "."), so a file saved by the background download is found by later
 * lookups. The download writes to a ".part" name and renames it to the cached name only after
 * writing ends, so a lookup does not pick up a partly written file. clear removes the whole
 * directory with an external rm process.
 */
package com.lannevel.adx.sdk.ad.video;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class VideoCacheUtil {
    public static final boolean CACHE_ENABLE = true;
    public static final String CACHE_DIR = "video_cache";

    /**
     * Runtime.exec starts rm without waiting for it, so the directory may still exist when this
     * returns; nothing is done unless the path exists.
     */
    public static void clear(File cachePath) {
        if (cachePath != null && cachePath.exists()) {
            // pass the path as a single argument so spaces cannot split it
            String[] cmd = {"rm", "-r", String.valueOf(cachePath)};
            Runtime runtime = Runtime.getRuntime();
            try {
                runtime.exec(cmd);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static String getVideoDataSource(final File cacheDir, final String sourceUrl) {
        String destinationUrl = "";
        if (cacheDir != null && !TextUtils.isEmpty(sourceUrl)) {
            String cacheFileName = sourceUrl.hashCode() + sourceUrl.substring(sourceUrl.lastIndexOf("."));
            File videoFile = new File(cacheDir, cacheFileName);
            if (isInCacheDir(cacheDir, videoFile) && videoFile.exists()) { //file cache
                destinationUrl = videoFile.getAbsolutePath();
            } else {
                // not cached yet, play from the original url
                destinationUrl = sourceUrl;
            }
        }
        // Empty string when cacheDir is null or the URL is empty.
        return destinationUrl;
    }

    /**
     * Returns at once; the copy runs on a new thread, and any failure is only printed.
     */
    public static void downloadVideoDataSource(final File cacheDir, final String sourceUrl) {

        if (cacheDir != null && !TextUtils.isEmpty(sourceUrl)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (cacheDir != null && !TextUtils.isEmpty(sourceUrl)) {
                        // The directory is created before isInCacheDir, whose canonical paths
                        // compare against it.
                        if (!cacheDir.exists()) cacheDir.mkdirs();

                        String cacheFileName = sourceUrl.hashCode() + sourceUrl.substring(sourceUrl.lastIndexOf("."));
                        File videoFile = new File(cacheDir, cacheFileName);

                        // Skips the download when the file already exists. The data is written to a
                        // ".part" file that takes the cached name only once all of it has arrived.
                        if (isInCacheDir(cacheDir, videoFile) && !videoFile.exists()) { //support file cache

                            InputStream is = null;
                            OutputStream os = null;
                            try {
                                URL url = new URL(sourceUrl);
                                URLConnection conn = url.openConnection();
                                conn.connect();
                                // getContentLength gives -1 when the server sends no length; the
                                // int is widened to long for the check at the rename.
                                long length = conn.getContentLength();
                                File partFile = new File(cacheDir, cacheFileName + ".part");
                                is = new BufferedInputStream(url.openStream(), 8192);
                                os = new FileOutputStream(partFile);
                                int len = 0;
                                byte[] bytes = new byte[1024];
                                while ((len = is.read(bytes)) != -1) {
                                    os.write(bytes, 0, len);
                                }
                                os.flush();
                                // Closed before the size check and rename so every byte is on
                                // disk; closing again in finally has no further effect.
                                os.close();
                                // Header 5000 and 5000 bytes written renames; 4000 bytes leaves
                                // only the ".part" file; length -1 renames whatever arrived.
                                if (length < 0 || partFile.length() == length) partFile.renameTo(videoFile);
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                try {
                                    if (os != null) os.close();
                                    if (is != null) is.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                        }

                    }
                }
            }).start();

        }
    }

    private static boolean isInCacheDir(File cacheDir, File file) {
        try {
            // Canonical paths resolve "..", so the file counts only if its real parent is the
            // cache directory; an IOException answers false, which callers treat as not cached.
            return cacheDir.getCanonicalFile().equals(file.getCanonicalFile().getParentFile());
        } catch (IOException e) {
            return false;
        }
    }


}
