/*
 * Shows an intro ViewPager with a tab indicator and handles the buttons that end the intro. The
 * activity serves as the click listener for those buttons, and onClick starts MainActivity with an
 * EXTRA_REFRESH value and finishes. Every click that reaches onClick marks the intro complete
 * through spHelper, including clicks that do not navigate.
 */
package com.beldedex.neatreader.r2.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import app.category.IntroPagerAdapter
import app.databinding.IntroBinding
import app.di.component.ActivityComponent
import app.di.component.AppComponentBuilder
import com.beldedex.neatreader.r2.main.NeatApplication
import com.beldedex.neatreader.r2.main.R
import com.beldedex.neatreader.r2.nrshared.ui.BaseActivity
import com.beldedex.neatreader.utils.SharedPreferenceHelper
import javax.inject.Inject

class IntroActivity : BaseActivity(), View.OnClickListener {

    @Inject
    lateinit var spHelper: SharedPreferenceHelper

    private lateinit var binding: IntroBinding

    private fun createComponent(): ActivityComponent {
        return AppComponentBuilder.builder()
            .appComponent(NeatApplication.from(this).baseComponent)
            .build()
    }

    override fun onTouchOutsideInput() {

    }

    override fun handlePermissionsDenied(requestCode: Int) {

    }

    override fun handlePermissionsGranted(requestCode: Int) {

    }

    override fun handleRationaleAccepted(requestCode: Int) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // spHelper is unset until this line, and onClick depends on it.
        createComponent().inject(this)
        binding = IntroBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupImmersiveStatusBar(false, binding.container)

        // The adapter receives this activity twice, once as a View.OnClickListener, which is how
        // clicks inside its pages can reach onClick.
        binding.viewPager.adapter = IntroPagerAdapter(
            this,
            4,
            this
        )
        // The tab layout takes its tabs from the pager and follows page changes.
        binding.tlIndicator.setupWithViewPager(binding.viewPager)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            // Skip and cancel send -1 while confirm sends 2. setIntroComplete still runs after
            // finish(), because finish only schedules the activity to close.
            R.id.tv_skip, R.id.btn_cancel -> {
                val intent = Intent(this, MainActivity::class.java)
                intent.putExtra("EXTRA_REFRESH", -1)
                startActivity(intent)
                finish()
                spHelper.setIntroComplete()
            }
            R.id.btn_confirm -> {
                val intent = Intent(this, MainActivity::class.java)
                intent.putExtra("EXTRA_REFRESH", 2)
                startActivity(intent)
                finish()
                spHelper.setIntroComplete()
            }
            else -> spHelper.setIntroComplete()
        }
    }
}
