/*
 * Application subclass that exposes mutable static fields for a push sender ID, a
 * notification-received flag with its title, type, message and URL, and a registration ID.
 */
package com.dalravia.util;

import android.app.Application;

public class Utils extends Application {

	public static String GCMSenderId = "Your sender ID";

	public static boolean notificationReceived = false;
	public static String notiTitle = "";
	public static String notiType = "";
	public static String notiMsg = "";
	public static String notiUrl = "";

	public static String registrationId = "";
}
