package logfile

import logging.Logger
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

/** Finds and reads the day's log file that [Logger] writes. */
object LogFileReader {

    /** "2024-3-5" (as the date picker writes it) to the log file's name "2024-03-05.log". */
    fun toFileName(date: String): String {
        val parsed = SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date)!!
        return Logger.logFileName(parsed)
    }

    /** The file, or null when there is no log for that day. */
    fun openLogFile(name: String, path: String): File? {
        val file = File(path, name)
        return if (file.isFile) file else null
    }

    /** The file's text, or null when it can't be read. */
    fun readLog(file: File): String? = try {
        file.readText()
    } catch (e: Exception) {
        Logger.error(e, "readLog")
        null
    }
}
