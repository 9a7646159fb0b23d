/*
 * First-run screen where the user picks between an international option and a China option, then
 * confirms. onCreate injects dependencies, styles both radio labels with spans, routes all three
 * clicks to onClick, and preselects an option from the device time zone. On confirm, the checked
 * radio id is turned into a pair of ints, stored through SharedPreferenceHelper, and device info
 * is collected. Confirm does not finish the activity or navigate anywhere in this code.
 */
package com.beldedex.neatreader.r2.ui

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import app.databinding.GuideBinding
import app.di.component.ActivityComponent
import app.di.component.AppComponentBuilder
import app.reader.util.DeviceInfo2
import com.beldedex.neatreader.r2.main.NeatApplication
import com.beldedex.neatreader.r2.main.R
import com.beldedex.neatreader.r2.nrshared.ui.BaseActivity
import com.beldedex.neatreader.utils.SharedPreferenceHelper
import compat.ContextColors
import java.util.TimeZone
import javax.inject.Inject

class GuideActivity : BaseActivity(), View.OnClickListener {

    private lateinit var binding: GuideBinding

    @Inject
    lateinit var spHelper: SharedPreferenceHelper

    /**
     * Builds the injector from the application's base component; spHelper stays uninitialised
     * until its inject call runs.
     */
    private fun createComponent(): ActivityComponent {
        return AppComponentBuilder.builder()
            .appComponent(NeatApplication.from(this).baseComponent)
            .build()
    }

    override fun onTouchOutsideInput() {

    }

    /**
     * Any id other than rbtn_intl falls to the second pair, including -1 when nothing is checked.
     * The pair is passed to the helper as is, and DeviceInfo2.collect runs after it on every
     * confirm.
     */
    private fun applyLanguage(checkedId: Int) {
        val serverAndLanguage = when (checkedId) {
            R.id.rbtn_intl -> intArrayOf(1, 111)
            else -> intArrayOf(0, 110)
        }
        spHelper.saveAppLanguageAndServer(serverAndLanguage)
        DeviceInfo2.collect(baseContext.applicationContext)
    }

    override fun handlePermissionsDenied(requestCode: Int) {

    }

    override fun handlePermissionsGranted(requestCode: Int) {

    }

    override fun handleRationaleAccepted(requestCode: Int) {

    }

    override fun onClick(v: View) {
        when (v.id) {
            // Checking the clicked button explicitly keeps the group's checked id in step with the
            // tap; confirm reads that id.
            R.id.rbtn_intl, R.id.rbtn_cn -> binding.languageGroup.check(v.id)
            R.id.tv_confirm -> applyLanguage(binding.languageGroup.checkedRadioButtonId)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection happens before super.onCreate, so spHelper is set before any base class setup
        // runs.
        createComponent().inject(this)
        super.onCreate(savedInstanceState)
        binding = GuideBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupImmersiveStatusBar(false, binding.contentLayout)

        // The leading part of the label is coloured black and sized 17dp (AbsoluteSizeSpan with
        // dip set). If the string contains "International" the spans cover indices 0 to 12, which
        // is the length of that word; otherwise they cover the first three characters.
        // SPAN_INCLUSIVE_EXCLUSIVE grows the span when text is inserted at its start but not at
        // its end.
        var text = getString(com.beldedex.neatreader.r2.nrshared.R.string.language_pick_intl)
        var spanText = SpannableStringBuilder(text)
        val foreColorSpan = ForegroundColorSpan(ContextColors.getColor(this, com.beldedex.neatreader.r2.nrshared.R.color.black))
        val sizeSpan = AbsoluteSizeSpan(17, true)
        if (text?.contains("International")!!) {
            spanText.setSpan(foreColorSpan, 0, 13, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            spanText.setSpan(sizeSpan, 0, 13, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        } else {
            spanText.setSpan(foreColorSpan, 0, 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            spanText.setSpan(sizeSpan, 0, 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }

        binding.intlRadio.text = spanText

        // Same styling for the China label with fresh span objects; 5 is the length of "China",
        // with three characters used otherwise.
        text = getString(com.beldedex.neatreader.r2.nrshared.R.string.lan_pick_cn)
        spanText = SpannableStringBuilder(text)
        val foreColorSpan2 = ForegroundColorSpan(ContextColors.getColor(this, com.beldedex.neatreader.r2.nrshared.R.color.black))
        val sizeSpan2 = AbsoluteSizeSpan(17, true)
        if (text?.contains("China")!!) {
            spanText.setSpan(foreColorSpan2, 0, 5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            spanText.setSpan(sizeSpan2, 0, 5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        } else {
            spanText.setSpan(foreColorSpan2, 0, 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            spanText.setSpan(sizeSpan2, 0, 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }

        binding.cnRadio.text = spanText

        binding.intlRadio.setOnClickListener(this)
        binding.cnRadio.setOnClickListener(this)
        binding.confirmButton.setOnClickListener(this)

        // (mainland)
        val zoneId = TimeZone.getDefault().id
        // Preselection: if the default zone id appears in the tz_china string array, the China
        // option is checked; any other zone, or an empty array, checks the international one.
        val mainLandZoneId = HashSet<String>()
        mainLandZoneId.run {
            addAll(resources.getStringArray(com.beldedex.neatreader.r2.nrshared.R.array.tz_china))
        }

        if (mainLandZoneId.contains(zoneId)) {
            binding.languageGroup.check(binding.cnRadio.id)
        } else {
            binding.languageGroup.check(binding.intlRadio.id)
        }
    }
}
