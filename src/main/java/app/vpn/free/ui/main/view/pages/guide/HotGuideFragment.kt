/*
 * Inflates the guide layout and, as soon as the view is ready, sets RESULT_OK on its host activity
 * and finishes it, so whoever launched that activity reads success unless the page is left before
 * its view is ready.
 */
package app.vpn.free.ui.main.view.pages.guide

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.page.base.BaseFragment
import app.ui.binding.GuidePageBinding

/**
 * The splash shown when the app comes back from the background; it finishes with a true result
 * once the application is ready.
 */
class HotGuideFragment : BaseFragment() {
    private var binding: GuidePageBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return GuidePageBinding.inflate(inflater, container, false).also { binding = it }.root
    }

    override fun getContentView(): View = binding!!.root

    override fun onViewReady(view: View, savedInstanceState: Bundle?) {
        // The result has to be set before finish(), because the activity delivers whatever result
        // it holds when it finishes.
        requireActivity().setResult(Activity.RESULT_OK)
        requireActivity().finish()
    }
}
