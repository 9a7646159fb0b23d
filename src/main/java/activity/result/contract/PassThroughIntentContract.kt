/*
 * Launches a caller-built Intent unchanged and returns the raw result code and data Intent wrapped
 * in an ActivityResult, with no translation in either direction.
 */
package activity.result.contract

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContract

class PassThroughIntentContract : ActivityResultContract<Intent, ActivityResult>() {
    override fun createIntent(
        context: Context,
        input: Intent,
    ): Intent = input

    /**
     * A null data Intent is passed through as null and is not replaced.
     */
    override fun parseResult(
        resultCode: Int,
        intent: Intent?,
    ): ActivityResult = ActivityResult(resultCode, intent)

    companion object {
        const val EXTRA_ACTIVITY_OPTIONS_BUNDLE =
            "androidx.activity.result.contract.extra.ACTIVITY_OPTIONS_BUNDLE"
    }
}
