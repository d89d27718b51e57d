/*
 * Stand-in for Unity's player class, which a real Unity build supplies; Unity itself is not
 * rebuilt here. It holds only the two members the plug-in uses. Where Unity would call the named
 * method on the named game object, this writes "gameObject.methodName(message)" to Android's log
 * with the tag UnitySendMessage.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer
{
	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String methodName, String message)
	{
		Log.i("UnitySendMessage", gameObject + "." + methodName + "(" + message + ")");
	}
}
