/*
 * Launches HotGuideActivity with no input and turns its result code into a boolean.
 */
package app.vpn.free.ui.main.view.pages.home

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import com.valtavo.free.fast.safe.unlimite.pages.guide.HotGuideActivity

/**
 * Opens the hot guide page; the result is true when the page finished normally.
 */
class HotGuideActivityResultContract : ActivityResultContract<Void?, Boolean>() {
    override fun createIntent(context: Context, input: Void?): Intent {
        return Intent(context, HotGuideActivity::class.java)
    }

    /**
     * Only RESULT_OK counts; RESULT_CANCELED from a back press, or any other code, gives false,
     * and the returned intent is ignored.
     */
    override fun parseResult(resultCode: Int, intent: Intent?): Boolean {
        return resultCode == Activity.RESULT_OK
    }
}
