/*
 * Copies a finished local file into an OkHttp DiskLruCache under the video cache directory, keyed
 * by the MD5 hex of its URL. putFile returns true once the edit is committed and false otherwise,
 * aborting the edit on an I/O failure.
 */
package app.download.util;

import com.brarovia.topon.utils.AdLog;

import java.io.File;
import java.io.IOException;

import okhttp3.internal.cache.DiskLruCache;
import okhttp3.internal.concurrent.TaskRunner;
import okhttp3.internal.io.FileSystem;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.ByteString;
import okio.Okio;

public class CacheWriter {

    /**
     * Each entry holds one value (index 0), and the cache is capped at 65011712 bytes. The entry
     * file name is the key plus ".0", which DownloadUtils.getCacheFile rebuilds to find the file.
     */
    public static DiskLruCache cache = new DiskLruCache(FileSystem.SYSTEM, new File(DownloadUtils.getVideoCacheDir()), 1, 1,
            65011712L, TaskRunner.INSTANCE);

    public static boolean putFile(String url, String file){
        AdLog.i("DiskLruCache", "put: url=" + url + " file=" + file);
        DiskLruCache.Editor edit = null;
        try {
            // edit returns null while another edit of the same key is open. In that case nothing
            // is written and false is returned.
            edit = cache.edit(ByteString.encodeUtf8(url).md5().hex());
            if (edit != null){
                BufferedSink buffer = Okio.buffer(edit.newSink(0));

                try (BufferedSource source = Okio.buffer(Okio.source(new File(file)))) {
                    buffer.writeAll(source);
                } finally {
                    // The sink is closed before commit so every buffered byte reaches the entry
                    // file.
                    buffer.close();
                }

                edit.commit();
                return true;
            }
        } catch (IOException e) {
            AdLog.w("DiskLruCache", "put: lru err", e);
            try {
                if (edit != null) edit.abort();
            } catch (IOException ignored) {
            }
        }
        return false;
    }

}
