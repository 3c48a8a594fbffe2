// Stand-in for the Meiqia customer-chat SDK's manager: only keeps the debug flag.
package com.meiqia.core;

public class MQManager {

	private static boolean debugMode;

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}
}
