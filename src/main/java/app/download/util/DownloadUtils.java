/*
 * Provides the storage paths, MD5 naming, APK install intent and image loading used by the
 * download code. All cache directories sit under the one folder chosen by getStorageDir, and
 * downloaded files are named by an MD5 hex of their URL.
 */
package app.download.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import androidx.core.content.FileProvider;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import okio.ByteString;

import app.download.service.DownloadService;

public class DownloadUtils {

    public static String appVersion;

    public static String appPackage;

    /**
     * Uses the external storage root when it reports free space, measured as block size times
     * available blocks. Otherwise it uses /mnt/sdcard2 if that exists with free space, and falls
     * back to the external root. The adhCache folder is created on each call if absent.
     */
    public static String getStorageDir() {
        long size = 0;
        StatFs statfs;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            statfs = new StatFs(Environment.getExternalStorageDirectory().getPath());
            size = (long) statfs.getBlockSize() * statfs.getAvailableBlocks();
        }
        String rootPath;
        if (size <= 0) {
            if (new File("/mnt/sdcard2").exists()) {
                statfs = new StatFs("/mnt/sdcard2");
                size = (long) statfs.getBlockSize() * statfs.getAvailableBlocks();
            }
            rootPath = size > 0 ? "/mnt/sdcard2" : Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        File cacheDir = new File(rootPath, "adhCache");
        if(!cacheDir.exists()) cacheDir.mkdirs();
        return cacheDir.getAbsolutePath();
    }

    /**
     * Points at the file CacheWriter.putFile commits for this URL: the same MD5 hex key plus the
     * ".0" suffix of the cache's single value.
     */
    public static File getCacheFile(String url){
        File cacheDir = new File(getVideoCacheDir());
        return new File(cacheDir, ByteString.encodeUtf8(url).md5().hex() + ".0");
    }

    public static String getAdhCacheDir(){
        File cacheDir = new File(getStorageDir());
        if(!cacheDir.exists()) cacheDir.mkdirs();
        return cacheDir.getAbsolutePath();
    }

    /**
     * 打开安装包
     */
    public static void installApk(Context context, File file) {
        // A missing file is ignored. The shade is collapsed first, then the view intent is started
        // with NEW_TASK, since the context may be a Service.
        if(!file.exists()) return;
        DownloadService.collapseStatusBar(context);
        Intent openIntent = new Intent(Intent.ACTION_VIEW);
        Uri downloadFileUri;
        // From API 24 a FileProvider content URI with read permission is used. Its authority is
        // the package name plus ".fileProvider" and must match a declared provider. Older versions
        // get a plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            downloadFileUri = FileProvider.getUriForFile(context,
                    context.getPackageName() + ".fileProvider", file);
            openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            downloadFileUri = Uri.parse("file://"+file.toString());
            openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        openIntent.setDataAndType(downloadFileUri, "application/vnd.android.package-archive");
        context.startActivity(openIntent);
    }

    /**
     * Null is passed through and a blank URL becomes null, because Picasso throws on an empty path
     * while a null path builds a request that shows only the placeholder.
     */
    public static RequestCreator loadImage(String url) {
        if (url == null) return Picasso.get().load(url);
        if(url.trim().length() == 0) return Picasso.get().load((String) null);
        return Picasso.get().load(url);
    }


    public static String getVideoCacheDir(){
        File cacheDir = new File(getStorageDir(), "video");
        if(!cacheDir.exists()) cacheDir.mkdirs();
        return cacheDir.getAbsolutePath();
    }

    /**
     * MD5加密
     */
    public static String md5(String targetStr) {
        // Returns the lowercase hex of the UTF-8 MD5 digest, or an empty string if MD5 is
        // unavailable.
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        byte[] md5Byte = targetStr.getBytes(StandardCharsets.UTF_8);

        byte[] md5 = digest.digest(md5Byte);
        StringBuffer hexValue = new StringBuffer();
        for (int i = 0; i < md5.length; i++) {

            int val = md5[i] & 0xff;
            // Pads each byte to two digits, so the 16-byte digest always gives 32 characters: 0x0a
            // becomes "0a", not "a".
            if (val < 16) {
                hexValue.append("0");
            }
            hexValue.append(Integer.toHexString(val));

        }
        return hexValue.toString();
    }

}
