/*
 * Reads what the game received as the Unity-tagged log messages, keeping each message's text after
 * the first ": "; received and receivedStartingWith search that list in log order, and
 * receivedStartingWith returns the earliest match or null.
 */
package host;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** What the game received: the messages that the UnityPlayer stand-in logged. */
public class Unity {

    public static List<String> messages() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            out.add(item.msg.substring(item.msg.indexOf(": ") + 2));
        }
        return out;
    }

    public static boolean received(String message) {
        return messages().contains(message);
    }

    public static String receivedStartingWith(String prefix) {
        for (String m : messages()) {
            if (m.startsWith(prefix)) return m;
        }
        return null;
    }
}
