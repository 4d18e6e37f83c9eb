package com.rensara.sky.util;

/**
 * This is a static facade. Each call builds a Log and flushes it at once, so the calling class and
 * method become the tag.
 */
public class L {

	/**
	 * 总开关
	 */
	public static final boolean D = true;
	public static final boolean DEBUG = true;
	/**
	 * EMPTY and NULL are not final. Reassigning them changes what Log writes for null values and
	 * failed formatting.
	 */
	public static String EMPTY = "";
	public static String NULL = "null";

	/**
	 * Prints @param message to the error log.
	 */
	public static void e(final String message) {
		(new Log(Log.Type.Error, message)).flush();
	}

	/**
	 * Prints @param message and @param object to the error log.
	 */
	public static void e(final String message, final Object object) {
		(new Log(Log.Type.Error, message, object)).flush();
	}

	/**
	 * Prints @param message and @param exception to the error log.
	 */
	public static void e(final String message, final Throwable exception) {
		(new Log(Log.Type.Error, message, exception)).flush();
	}

	/**
	 * Prints @param message to the warning log.
	 */
	public static void w(final String message) {
		(new Log(Log.Type.Warning, message)).flush();
	}

	/**
	 * Prints @param message and @param object to the warning log.
	 */
	public static void w(final String message, final Object object) {
		(new Log(Log.Type.Warning, message, object)).flush();
	}

	/**
	 * Prints @param message and @param exception to the warning log.
	 */
	public static void w(final String message, final Throwable exception) {
		(new Log(Log.Type.Warning, message, exception)).flush();
	}

	/**
	 * Prints @param message to the info log.
	 */
	public static void i(final String message) {
		(new Log(Log.Type.Information, message)).flush();
	}

	/**
	 * Prints @param message and @param object to the info log.
	 */
	public static void i(final String message, final Object object) {
		(new Log(Log.Type.Information, message, object)).flush();
	}

	/**
	 * Prints @param message and @param exception to the info log.
	 */
	public static void i(final String message, final Throwable exception) {
		(new Log(Log.Type.Information, message, exception)).flush();
	}

	/**
	 * Prints @param message to the debug log.
	 */
	public static void d(final String message) {
		(new Log(Log.Type.Debug, message)).flush();
	}

	/**
	 * Prints @param message and @param object to the debug log.
	 */
	public static void d(final String message, final Object object) {
		(new Log(Log.Type.Debug, message, object)).flush();
	}

	/**
	 * Prints @param message and @param exception to the debug log.
	 */
	public static void d(final String message, final Throwable exception) {
		(new Log(Log.Type.Debug, message, exception)).flush();
	}

	/**
	 * Prints @param message to the verbose log.
	 */
	public static void v(final String message) {
		(new Log(Log.Type.Verbose, message)).flush();
	}

	/**
	 * Prints @param message and @param object to the verbose log.
	 */
	public static void v(final String message, final Object object) {
		(new Log(Log.Type.Verbose, message, object)).flush();
	}

	/**
	 * Prints @param message and @param exception to the verbose log.
	 */
	public static void v(final String message, final Throwable exception) {
		(new Log(Log.Type.Verbose, message, exception)).flush();
	}

	/**
	 * Prints the exception in the Error Log.
	 */
	public static void handleException(final Throwable exception) {
		// The text "exception" is used as the message. At Error level Log writes only the
		// throwable and its causes, not this text.
		e("exception", exception);
	}

	/**
	 * Prints the exception in the Error Log, naming the instance it
	 * belongs to.
	 * 
	 * @param object
	 * @param e
	 */
	public static void handleException(Object object, Throwable e) {
		// A null object falls back to the plain handler instead of logging "null".
		if (object == null) {
			handleException(e);
		} else {
			// Here object.toString() runs outside Log's guarded formatting, so a throwing toString
			// reaches the caller.
			e("exception for instance " + object.toString(), e);
		}
	}

}
