/*
 * Reads a channel pair from the app's own installed APK by scanning its zip entries for a name
 * that starts with the META-INF channel prefix. The two parts after the prefix are returned in
 * order.
 */
package app.download.util;

import android.content.Context;

import com.brarovia.topon.utils.AdLog;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChannelReader {
    /**
     * @return 1.渠道号 2.子渠道号
     */
    public static String[] readChannel(Context context) {
        // Only the first matching entry name is used. For example, "META-INF/hhchannel_12_3"
        // yields {"12", "3"}.
        String sourceDir = context.getApplicationInfo().sourceDir;
        String prefix = "META-INF/hhchannel_";
        String matchLine = "";
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                String entryName = entry.getName();
                if (entryName.startsWith(prefix)) {
                    matchLine = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // With no match, or after an I/O error, matchLine stays empty, split gives one element,
        // and the method returns null.
        String[] split = matchLine.split("hhchannel_");
        String cs = null;
        if(split.length >= 2){
            cs = matchLine.substring(prefix.length());
        }
        if (cs == null) {
            return null;
        }

        // The text after the prefix must hold at least one underscore, since both index 0 and
        // index 1 are read.
        String[] channelInfos = cs.split("_");

        String channelID = channelInfos[0];
        String subChannelID = channelInfos[1];
        AdLog.d(ChannelReader.class.getName(), "channelID:" + channelID + "subChannelID:" + subChannelID);
        return new String[]{channelID,subChannelID};
    }
}
