/*
 * Formats a stack trace as indented text in its toString, so an instance can be passed as a
 * logging argument and the lines are built only when the message text is produced.
 */
package com.brasavo.smarty.sdk.internal.utils;

import java.util.Arrays;

public class StackTracePrinter {
	private StackTraceElement[] stackTrace;
	private int indentationSpacesAmount;

	public StackTracePrinter(StackTraceElement[] stackTrace, int indentationSpacesAmount) {
		this.stackTrace = stackTrace;
		this.indentationSpacesAmount = indentationSpacesAmount;
	}

	@Override
	public String toString() {
		char[] indentationSpaces = new char[indentationSpacesAmount];
		Arrays.fill(indentationSpaces, ' ');
		StringBuilder sb = new StringBuilder();
		// Starts at index 2, so the first two elements are left out; with three or fewer elements
		// the result has at most one line, and with two or fewer it is empty. Lines are joined by
		// newlines, with none after the last.
		for (int i = 2; i < stackTrace.length; i++) {
			sb.append(indentationSpaces);
			sb.append(stackTrace[i]);
			if (i != stackTrace.length - 1) {
				sb.append("\n");
			}
		}
		return sb.toString();
	}
}
