/*
 * Holds the one BaseLogger that getLogger returns to every caller.
 */
package com.telberen.client;

public class TelberenClientEnvironment {
	private static BaseLogger logger = new BaseLogger();

	public static BaseLogger getLogger() {
		return logger;
	}
}
