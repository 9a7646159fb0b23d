/*
 * Formats each message once, prints it to logcat, and appends a timestamped copy to a per-day file
 * when init has set a folder. Every public method, plain or tagged, funnels into write, which
 * holds the object's lock only around the file append.
 */
package logging

import android.content.Context
import android.util.Log
import java.io.File
import java.io.FileWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The app's logger: each line goes to logcat and, once [init] has named the folder, to the day's log file
 * `<yyyy-MM-dd>.log` in the app's external files dir, which the log screen reads.
 */
object Logger {

    private const val TAG = "NeatReader"

    /**
     * Null until init runs; until then lines reach logcat only.
     */
    @Volatile
    private var logDir: File? = null

    @JvmStatic
    fun init(context: Context) {
        // getExternalFilesDir returns null when external storage is unavailable, so internal
        // storage is used instead.
        logDir = context.getExternalFilesDir(null) ?: context.filesDir
    }

    /**
     * A new formatter per call, because SimpleDateFormat is not safe to share between threads.
     */
    @JvmStatic
    fun logFileName(date: Date): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date) + ".log"

    @JvmStatic fun info(msg: Any?, vararg args: Any?) = write(Log.INFO, TAG, msg, args)
    @JvmStatic fun infoWithArg(msg: String, arg: Any?) = write(Log.INFO, TAG, msg, arrayOf(arg))
    @JvmStatic fun debug(msg: Any?, vararg args: Any?) = write(Log.DEBUG, TAG, msg, args)
    @JvmStatic fun d(msg: Any?) = write(Log.DEBUG, TAG, msg, emptyArray())
    @JvmStatic fun d(t: Throwable?, msg: String) = write(Log.DEBUG, TAG, msg + "\n" + Log.getStackTraceString(t), emptyArray())
    @JvmStatic fun verbose(msg: Any?, vararg args: Any?) = write(Log.VERBOSE, TAG, msg, args)
    @JvmStatic fun warn(msg: Any?, vararg args: Any?) = write(Log.WARN, TAG, msg, args)
    @JvmStatic fun log(msg: Any?) = write(Log.INFO, TAG, msg, emptyArray())
    @JvmStatic fun log(msg: String, arg: Any?) = write(Log.INFO, TAG, "$msg: $arg", emptyArray())
    @JvmStatic fun e(msg: Any?) = write(Log.ERROR, TAG, msg, emptyArray())
    @JvmStatic fun error(msg: String) = write(Log.ERROR, TAG, msg, emptyArray())
    @JvmStatic fun error(t: Throwable?) = error(t, "")
    /**
     * Log.getStackTraceString gives an empty string for a null throwable, leaving the message and
     * a trailing newline.
     */
    @JvmStatic fun error(t: Throwable?, msg: String) = write(Log.ERROR, TAG, msg + "\n" + Log.getStackTraceString(t), emptyArray())
    @JvmStatic fun failure(msg: String, vararg args: Any?) = write(Log.ERROR, TAG, msg, args)
    @JvmStatic fun logError(t: Throwable?) = error(t)
    @JvmStatic fun logThrowable(t: Throwable?) = error(t)
    @JvmStatic fun exception(t: Throwable?) = error(t)
    @JvmStatic fun errorWithMessage(t: Throwable?, msg: String) = error(t, msg)

    @JvmStatic fun tag(name: String) = Tagged(name)
    @JvmStatic fun tagged(name: String) = Tagged(name)

    /** A logger whose lines carry their own tag. */
    class Tagged(private val tag: String) {
        fun debug(msg: Any?) = write(Log.DEBUG, tag, msg, emptyArray())
        fun verbose(msg: Any?) = write(Log.VERBOSE, tag, msg, emptyArray())
        fun info(msg: Any?) = write(Log.INFO, tag, msg, emptyArray())
        fun log(msg: String) = write(Log.INFO, tag, msg, emptyArray())
    }

    private fun write(priority: Int, tag: String, msg: Any?, args: Array<out Any?>) {
        // Arguments are formatted only when present. On a bad pattern the message and joined
        // arguments are used instead: info("n %d", "a") logs "n %d a".
        val text = if (args.isEmpty()) msg.toString() else try {
            String.format(msg.toString(), *args)
        } catch (e: Exception) {
            msg.toString() + " " + args.joinToString()
        }
        Log.println(priority, tag, text)
        val dir = logDir ?: return
        val now = Date()
        // Priority minus VERBOSE picks the letter: INFO (4) gives index 2, 'I', and ASSERT (7) is
        // clamped to 4, 'E'. Example line: "09:15:02.004 I/NeatReader: started".
        val line = SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now) + " " + "VDIWE"[(priority - Log.VERBOSE).coerceIn(0, 4)] + "/" + tag + ": " + text + "\n"
        // The lock keeps lines from different threads whole in the file.
        synchronized(this) {
            try {
                dir.mkdirs()
                // Append mode, and the file name comes from the current date, so lines written
                // after midnight start the next day's file.
                FileWriter(File(dir, logFileName(now)), true).use { it.write(line) }
            } catch (ignored: Exception) {
                Log.w(TAG, "log file not written", ignored)
            }
        }
    }
}
