/*
 * Pages supply their content view and get a callback once it is ready.
 */
package app.page.base

import android.os.Bundle
import android.view.View

interface PageView {
    fun getContentView(): View

    fun onViewReady(view: View, savedInstanceState: Bundle?)
}
