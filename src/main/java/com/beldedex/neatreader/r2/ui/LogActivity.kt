/*
 * Shows the app's log file for a chosen date. Tapping the date view opens a picker, and updateDate
 * writes the picked date as text before calling loadLogFile. loadLogFile reads that text back,
 * turns it into a file name via LogFileReader, opens the file under the external files directory
 * and shows its contents in a scrolling TextView. The date view's text is the only record of the
 * selected date, and both loading and picking act on it only once it contains a hyphen.
 */
package com.beldedex.neatreader.r2.ui

import android.app.DatePickerDialog
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.MenuItem
import android.view.View
import android.widget.DatePicker
import androidx.appcompat.app.ActionBar
import app.databinding.LogBinding
import app.databinding.ToolbarTitleBinding
import com.beldedex.neatreader.r2.nrshared.R
import com.beldedex.neatreader.r2.nrshared.ui.BaseActivity
import com.beldedex.neatreader.utils.LogUtils
import logfile.LogFileReader
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class LogActivity : BaseActivity(), View.OnClickListener {

    private lateinit var binding: LogBinding
    /**
     * Bound onto binding.root, so both bindings point into the same view tree.
     */
    private lateinit var includeToolbarBinding: ToolbarTitleBinding

    override fun onTouchOutsideInput() {

    }

    override fun handlePermissionsDenied(requestCode: Int) {

    }

    override fun handlePermissionsGranted(requestCode: Int) {

    }

    override fun handleRationaleAccepted(requestCode: Int) {

    }

    /**
     * The up arrow finishes the activity; the item is still passed to super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun setupToolbar() {
        setSupportActionBar(includeToolbarBinding.toolbar)

        val actionBar: ActionBar? = supportActionBar
        if (actionBar != null) {
            // action bar display options
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
            // The built-in title is hidden so the custom titleText view shows the title.
            actionBar.setDisplayShowTitleEnabled(false)
        }
        includeToolbarBinding.titleText.text = getString(R.string.title_app_log)
    }

    private fun setupLogView() {
        // Lets tvLog scroll its own text instead of needing a ScrollView.
        binding.tvLog.movementMethod = ScrollingMovementMethod.getInstance()
        binding.tvDate.setOnClickListener(this)
    }

    private fun loadLogFile() {
        val date = binding.tvDate.text.toString()
        // Before any date is picked, the text has no hyphen and the method returns with nothing
        // shown.
        if (!date.contains("-")) return

        val name2ReadIn = LogFileReader.toFileName(date).toString()
        val pathToData = applicationContext.getExternalFilesDir(null)!!.absolutePath
        val file = LogFileReader.openLogFile(name2ReadIn, pathToData)

        // A missing file and a file that readLog cannot parse (returns null) get two different
        // fixed messages.
        if (file == null) {
            binding.tvLog.text = "未找到日志文件"
            return
        }

        val contents = LogFileReader.readLog(file)

        if (contents == null) {
            binding.tvLog.text = "日志文件解析失败"
            return
        }

        binding.tvLog.text = contents
        // The whole log content is also written out through LogUtils.
        LogUtils.log("日志测试", contents)
    }

    companion object {
        /**
         * DatePicker months are zero-based, so m + 1 is written, with no zero padding: m = 2 gives
         * month "3". The activity is passed in explicitly because this function sits in the
         * companion object.
         */
        private fun updateDate(
            activity: LogActivity,
            view: DatePicker?,
            year: Int,
            m: Int,
            dayOfMonth: Int
        ) {
            activity.binding.tvDate.text = String.format("%s-%s-%s", year, m + 1, dayOfMonth)
            activity.loadLogFile()
        }
    }

    /**
     * Parsing "yyyy-MM-dd" still accepts the single-digit month and day written by updateDate,
     * because the fields are separated by hyphens.
     */
    private fun parseDate(dateString: String): Date {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        return dateFormat.parse(dateString)!!
    }

    override fun onClick(v: View) {
        if (v.id == com.beldedex.neatreader.r2.main.R.id.tv_date) {
            val dateStr = binding.tvDate.text
            val calendar = Calendar.getInstance()
            // Without a hyphen the calendar keeps the current time, so the picker opens on today.
            if (dateStr.contains("-")) {
                val date = parseDate(binding.tvDate.text.toString())
                calendar.time = date
            }
            val year = calendar[Calendar.YEAR]
            val month = calendar[Calendar.MONTH]
            val day = calendar[Calendar.DAY_OF_MONTH]
            val datePickerDialog = DatePickerDialog(
                this,
                android.R.style.Theme_DeviceDefault_Light_Dialog,
                { view, y, m, d -> updateDate(this, view, y, m, d) },
                year,
                month,
                day
            )
            datePickerDialog.show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = LogBinding.inflate(layoutInflater)
        includeToolbarBinding = ToolbarTitleBinding.bind(binding.root)
        setContentView(binding.root)
        setupToolbar()

        // If checkAppStatus is false, the date click listener is never attached and no log can be
        // loaded.
        if (checkAppStatus()) setupLogView()
    }
}
