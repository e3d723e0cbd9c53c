/* Stand-in for the Google Analytics v3 SDK (not served by any registry): turns a Throwable into a
 * short description "RootExceptionClass (@Class:method:line) {threadName}", preferring a stack
 * frame from the app's package or the given extra packages. */
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class StandardExceptionParser {

	private final List<String> mPackages = new ArrayList<String>();

	public StandardExceptionParser(Context context, Collection<String> additionalPackages) {
		if (context != null && context.getPackageName() != null) {
			mPackages.add(context.getPackageName());
		}
		if (additionalPackages != null) {
			for (String name : additionalPackages) {
				if (name != null) {
					mPackages.add(name);
				}
			}
		}
	}

	public String getDescription(String threadName, Throwable t) {
		if (t == null) {
			return "Unknown exception {" + threadName + "}";
		}
		Throwable root = t;
		while (root.getCause() != null && root.getCause() != root) {
			root = root.getCause();
		}
		StringBuilder description = new StringBuilder(root.getClass().getSimpleName());
		StackTraceElement frame = pickFrame(root.getStackTrace());
		if (frame != null) {
			String className = frame.getClassName();
			description.append(" (@").append(className.substring(className.lastIndexOf('.') + 1))
					.append(':').append(frame.getMethodName())
					.append(':').append(frame.getLineNumber()).append(')');
		}
		if (threadName != null) {
			description.append(" {").append(threadName).append('}');
		}
		return description.toString();
	}

	private StackTraceElement pickFrame(StackTraceElement[] frames) {
		if (frames == null || frames.length == 0) {
			return null;
		}
		for (StackTraceElement frame : frames) {
			for (String name : mPackages) {
				if (frame.getClassName().startsWith(name)) {
					return frame;
				}
			}
		}
		return frames[0];
	}
}
