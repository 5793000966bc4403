/*
 * Filters messages by level and sends them to android.util.Log, a file, both or neither, as
 * InitDebugLog last set. Every output passes through write, which shares the class lock with
 * InitDebugLog, so settings change only between messages.
 */
package com.bixolon.commonlib.log;

import android.util.Log;

import com.bixolon.commonlib.BXLCommonConst;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Library log. A message is written when its level is at least the level InitDebugLog set, to the
 * console (android.util.Log) and, when asked, appended to the file LOG_FILE in java.io.tmpdir.
 */
public class LogService {
	public static final String LOG_FILE = "bxl_common.log";

	private static boolean console = false;
	private static boolean file = false;
	private static int logLevel = BXLCommonConst._LOG_LEVEL_HIGH;

	public static synchronized void InitDebugLog(boolean isConsole, boolean isFile, int level) {
		console = isConsole;
		file = isFile;
		logLevel = level;
	}

	public static void LogD(int level, String tag, String msg) { write(level, Log.DEBUG, tag, msg); }

	public static void LogE(int level, String tag, String msg) { write(level, Log.ERROR, tag, msg); }

	public static void LogI(int level, String tag, String msg) { write(level, Log.INFO, tag, msg); }

	public static void LogV(int level, String tag, String msg) { write(level, Log.VERBOSE, tag, msg); }

	public static void LogW(int level, String tag, String msg) { write(level, Log.WARN, tag, msg); }

	public static void DumpTx(String prefix, byte[] data, int length) { dump(prefix, data, length); }

	public static void DumpRx(String prefix, byte[] data, int length) { dump(prefix, data, length); }

	private static void dump(String prefix, byte[] data, int length) {
		// With no output on, the hex formatting is skipped.
		if (!console && !file) {
			return;
		}
		StringBuilder sb = new StringBuilder(prefix).append(' ');
		// Stops at the shorter of length and the array. For example, {1B, 40} with length 5 and
		// prefix "TX" gives "TX 1B 40 ".
		for (int i = 0; i < length && i < data.length; i++) {
			sb.append(String.format("%02X ", data[i]));
		}
		// Written at the current logLevel, so a dump is never filtered out by level.
		write(logLevel, Log.DEBUG, "Dump", sb.toString());
	}

	private static synchronized void write(int level, int priority, String tag, String msg) {
		if (level < logLevel) {
			return;
		}
		if (console) {
			Log.println(priority, tag, msg);
		}
		if (file) {
			String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
					+ " " + tag + " : " + msg + "\n";
			// Each line opens, appends to and closes the file, so nothing stays open between
			// messages. A failure goes straight to android.util.Log, not back through write.
			try (FileWriter w = new FileWriter(new File(System.getProperty("java.io.tmpdir"), LOG_FILE), true)) {
				w.write(line);
			} catch (IOException e) {
				Log.e("LogService", "log file : " + e);
			}
		}
	}
}
