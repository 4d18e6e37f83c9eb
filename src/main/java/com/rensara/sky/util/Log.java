package com.rensara.sky.util;

/**
 * This is one log entry. flush builds the tag and text from the first stack frame outside Thread,
 * L and Log, then writes them to logcat.
 */
public class Log {

	public enum Type {
		Error, Warning, Information, Debug, Verbose
	};

	private Type type;
	private String message;
	private Object object;
	private Throwable exception;

	private String finalMessage;
	private String finalTag;

	public Log() {

	}

	/**
	 * Constructor which sets instance variables to values.
	 * 
	 */
	public Log(final Type type, final String message) {
		this.type = type;
		this.message = message;
	}

	/**
	 * Constructor which sets instance variables to values.
	 * 
	 * @param type
	 * @param message
	 * @param object
	 */
	public Log(final Type type, final String message, final Object object) {
		this.type = type;
		this.message = message;
		this.object = object;
	}

	/**
	 * Constructor which sets instance variables to values.
	 * 
	 * @param type
	 * @param message
	 * @param exception
	 */
	public Log(final Type type, final String message, final Throwable exception) {
		this.type = type;
		this.message = message;
		this.exception = exception;
	}

	/**
	 * flush reads neither getTag nor getMessage.
	 */
	public String getTag() {
		return L.EMPTY;
	}

	public String getMessage() {
		return L.EMPTY;
	}

	/**
	 * Writes the prepared tag and message to logcat at the level of the type
	 */
	private void finalFlush() {
		// An entry made with the no-argument constructor has no type and writes nothing.
		if (type == null) {
			return;
		}
		if (exception == null) {
			switch (type) {
			case Error:
				android.util.Log.e(finalTag, finalMessage);
				break;
			case Warning:
				android.util.Log.w(finalTag, finalMessage);
				break;
			case Information:
				android.util.Log.i(finalTag, finalMessage);
				break;
			case Debug:
				android.util.Log.d(finalTag, finalMessage);
				break;
			case Verbose:
				android.util.Log.v(finalTag, finalMessage);
				break;
			}
		} else {
			switch (type) {
			// At Error level the message, call site and exception with its stack trace are
			// written, then at most two causes, each by toString.
			case Error:
				android.util.Log.e(finalTag, finalMessage, exception);
				if (exception.getCause() != null) {
					android.util.Log.e(finalTag, exception.getCause()
							.toString());
				}
				if (exception.getCause() != null
						&& exception.getCause().getCause() != null) {
					android.util.Log.e(finalTag, exception.getCause()
							.getCause().toString());
				}
				break;
			case Warning:
				// The other levels pass the exception along, so logcat prints its stack trace
				// after the message.
				android.util.Log.w(finalTag, finalMessage, exception);
				break;
			case Information:
				android.util.Log.i(finalTag, finalMessage, exception);
				break;
			case Debug:
				android.util.Log.d(finalTag, finalMessage, exception);
				break;
			case Verbose:
				android.util.Log.v(finalTag, finalMessage, exception);
				break;
			}
		}
	}

	/**
	 * A null value becomes "null". A throwing toString gives an empty string, so formatting never
	 * throws.
	 */
	private String format(Object o) {
		String s;
		try {
			s = (o == null) ? L.NULL : o.toString();
		} catch (Throwable e) {
			s = L.EMPTY;
		}
		return s;
	}

	/**
	 * Builds the tag and message for the log from the message, the object
	 * and the first calling stack frame outside the logging classes.
	 */
	private void prepareFlush() {
		try {
			String _message = format(message);
			String base = "";
			// With an object the text reads "[message] object", e.g. "[id] 42".
			if (object != null) {
				base = "[" + _message + "] " + format(object);
			} else {
				base = base + _message;
			}

			Thread thread = Thread.currentThread();
			// Native frames and frames of Thread, L and Log are skipped, which leaves the first
			// caller frame.
			for (final StackTraceElement element : thread.getStackTrace()) {
				if (element.isNativeMethod()) {
					continue;
				}
				String c = element.getClassName();
				if (c.equals(Thread.class.getName())) {
					continue;
				}
				if (c.equals(L.class.getName())) {
					continue;
				}
				if (c.equals(Log.class.getName())) {
					continue;
				}
				StringBuilder sb = new StringBuilder();
				sb.append(base);
				// Short text is padded to 90 characters so the call sites line up. Longer text
				// gets no padding.
				for (int k = base.length(); k < 90; ++k) {
					sb.append(" ");
				}
				sb.append(" at ").append(element.getClassName()).append(".")
						.append(element.getMethodName()).append("(")
						.append(element.getFileName()).append(":")
						.append(element.getLineNumber()).append(")");
				finalMessage = sb.toString();
				// The tag is the simple class name plus the method, e.g. "MainActivity.onCreate".
				// A nested class keeps its "Outer$Inner" form.
				finalTag = element.getClassName().substring(
						element.getClassName().lastIndexOf(".") + 1,
						element.getClassName().length())
						+ "." + element.getMethodName();
				return;
			}
			// This is reached only when no frame qualifies. The tag is then the thread name, or
			// the simple name of a Thread subclass.
			if (thread.getClass().equals(Thread.class)) {
				finalTag = thread.getName();
			} else {
				finalTag = thread.getClass().getSimpleName();
			}
			finalMessage = base;
		} catch (Throwable e) {
			// Any failure leaves an empty tag and message instead of throwing to the caller.
			finalTag = L.EMPTY;
			finalMessage = L.EMPTY;
		}

	}

	/**
	 * Sends the log entry to logcat
	 */
	public void flush() {
		// prepareFlush must run first, because finalFlush reads the tag and message it sets.
		prepareFlush();
		finalFlush();
	}

}
