/*
 * Decides whether a back press is consumed within one fragment manager, either an activity's
 * support manager or a fragment's child manager. Fragments are asked from the last in the list to
 * the first. If none consumes the press, the back stack is popped when it is non-empty.
 */
package app.reader.util

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import insets.InsetsAware

object FragmentUtils {

    fun shouldHandleInsets(fragment: Fragment) = childHandlesBack(fragment)
    fun handleBackPressed(activity: FragmentActivity) = activityHandlesBack(activity)

    fun childHandlesBack(fragment: Fragment): Boolean {
        val manager = fragment.childFragmentManager
        return managerHandlesBack(manager)
    }

    fun activityHandlesBack(activity: FragmentActivity): Boolean {
        val manager = activity.supportFragmentManager
        return managerHandlesBack(manager)
    }

    fun managerHandlesBack(manager: FragmentManager): Boolean {
        val fragments = manager.fragments
        // Going in reverse asks the most recently added fragment first. The first fragment that
        // consumes stops the search, so the back stack is not popped.
        for (i in fragments.indices.reversed()) {
            if (handlesBack(fragments[i])) {
                return true
            }
        }

        if (manager.backStackEntryCount > 0) {
            // popBackStack is asynchronous, so true is returned before the pop has actually taken
            // place.
            manager.popBackStack()
            return true
        }
        return false
    }

    /**
     * Only an added, visible InsetsAware fragment whose shouldHandleInsets() is true consumes back.
     */
    private fun handlesBack(fragment: Fragment?): Boolean {
        return fragment != null
                && fragment.isVisible
                && fragment.isAdded
                && fragment is InsetsAware
                && fragment.shouldHandleInsets()
    }

}
