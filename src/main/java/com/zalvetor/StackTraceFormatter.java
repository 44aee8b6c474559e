package com.zalvetor;

import android.content.Context;
import android.util.Log;

import java.util.Collection;

/**
 * Formats crash descriptions as a one-line summary followed by a full stack trace.
 */
public class StackTraceFormatter  extends com.google.android.gms.analytics.n {

	public StackTraceFormatter(final Context context, final Collection customFields) {
		super(context, customFields);
	}

	@Override
	public String a(final String crashThread, final Throwable throwable) {
		// Get the cause of the Throwable from the exception parser.
		final Throwable cause = a(throwable);

		// Get the stack frame of the cause that tells where the crash happened.
		final StackTraceElement element = b(cause);

		// Build the description from them.
		return a(cause, element, crashThread);
	}

	@Override
	protected String a(final Throwable cause, final StackTraceElement line, final String crashThread) {
		final StringBuilder description = new StringBuilder();
		description.append(cause.getClass().getSimpleName());

		if (line != null) {
			description.append(String.format(" (@%s:%s:%s)", line.getClassName(), line.getMethodName(), line.getLineNumber()));
		}

		if (crashThread != null) {
			description.append(String.format(" {%s}", crashThread));
		}

		description.append("\n"+ Log.getStackTraceString(cause));

		return description.toString();
	}

}
