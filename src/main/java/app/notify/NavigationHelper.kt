/*
 * Adds a fragment to a container in one transaction. The commit runs later and throws once the
 * state has been saved.
 */
package app.notify

import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

object NavigationHelper {
    fun addFragment(fragmentManager: FragmentManager, fragment: Fragment, @IdRes containerId: Int) {
        fragmentManager.beginTransaction().add(containerId, fragment).commit()
    }
}
