/*
 * Prints log lines tagged with a level letter and Telberen, with debug and info going to standard
 * output and warnings and errors to standard error.
 */
package com.telberen.client;

public class BaseLogger {
	public void d(String msg) {
		System.out.println("D/Telberen: " + msg);
	}

	public void i(String msg) {
		System.out.println("I/Telberen: " + msg);
	}

	public void w(String msg) {
		System.err.println("W/Telberen: " + msg);
	}

	public void e(String msg) {
		System.err.println("E/Telberen: " + msg);
	}
}
