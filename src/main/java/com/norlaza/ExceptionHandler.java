package com.norlaza;

import android.content.Context;

/**
 * Passes an uncaught throwable on to the handler installed before this one, which decides what
 * happens to the process.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

	private final Thread.UncaughtExceptionHandler previous;

	public ExceptionHandler(Context context) {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// A recreated activity installs a new handler: it takes over the first one's predecessor
		// instead of chaining to it, so no old handler stays referenced.
		previous = (current instanceof ExceptionHandler) ? ((ExceptionHandler) current).previous : current;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		if (previous != null) previous.uncaughtException(thread, throwable);
	}
}
