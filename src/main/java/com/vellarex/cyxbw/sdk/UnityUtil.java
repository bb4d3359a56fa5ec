/*
 * Forwards a string command to Unity by calling the OnMessage method on the scene object named
 * Response.
 */
package com.vellarex.cyxbw.sdk;

import com.unity3d.player.UnityPlayer;

public class UnityUtil {
    public static String UNITY_MESSAGE_OBJECT = "Response";
    public static String UNITY_MESSAGE_FUNCTION = "OnMessage";

    public static void sendToUnity(String command){
        UnityPlayer.UnitySendMessage(UNITY_MESSAGE_OBJECT, UNITY_MESSAGE_FUNCTION,command);
    }

}
