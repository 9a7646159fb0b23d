/*
 * Holds account-level actions: wiping locally stored shelf and user data, asking the server
 * whether a token is still valid, and showing the disabled-account alert. clearLocalShelf clears
 * the book cache and stored user data as soon as it is called, then returns a Completable that
 * wraps removeShelfBooks in a Realm query stream.
 */
package app.account

import android.content.Context
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.api.ApiProvider
import app.dialog.AlertMessageDialog
import rx.SchedulerTransformer
import com.beldedex.neatreader.core.datautils.BookListManager
import com.beldedex.neatreader.core.datautils.BookSyncRepository
import com.beldedex.neatreader.core.datautils.RealmRxHelper
import com.beldedex.neatreader.model.ShelfBook
import com.beldedex.neatreader.utils.BookUtils
import com.beldedex.neatreader.utils.SharedPreferenceHelper
import io.reactivex.Completable
import io.reactivex.Single
import com.beldedex.neatreader.model.TokenValidResponse
import io.realm.Realm

class AccountActions(
    private val bookLibManager: BookListManager,
    private val spHelper: SharedPreferenceHelper
) {
    fun clearLocalShelf(context: Context): Completable {
        bookLibManager.clearCache()
        spHelper.clearUserData()
        // removeShelfBooks returns a string, but ignoreElements drops it, so callers only see
        // completion or an error.
        return RealmRxHelper.fromQuery { removeShelfBooks(context, it) }
            .ignoreElements().compose(SchedulerTransformer.completableTransformer())
    }

    /** Asks the server whether the token is still valid for this device. */
    fun checkToken(token: String, deviceId: String): Single<TokenValidResponse> {
        return ApiProvider.getInstance().getApi().isTokenValid(token, deviceId).compose(
            SchedulerTransformer.requestTransformer()
        )
    }

    fun showDisabledAccountDialog(fragmentManager: FragmentManager): AlertMessageDialog? {
        // A dialog already shown under this tag makes the method return null rather than stack a
        // second alert. A fragment whose dialog is not showing falls through, and a new one is
        // shown.
        val fragment = fragmentManager.findFragmentByTag("TAG_NeatAlertDialog")
        if (fragment != null) {
            val dialog = (fragment as DialogFragment).dialog
            if (dialog != null && dialog.isShowing) {
                return null
            }
        }
        val alertDialog = AlertMessageDialog.newInstance("DISABLED_ACCOUNT")
        alertDialog.showDialog(fragmentManager, "TAG_NeatAlertDialog")
        return alertDialog
    }

    // Drops synced books from the cloud shelf and deletes their local files
    private fun removeShelfBooks(context: Context, realm: Realm): String {
        val bookGuids = BookSyncRepository.getInstance().getSyncedBookGuids(realm)
        // The list is copied into a HashSet so each guid can be removed through a probe ShelfBook
        // built with only that guid. Whether it matches depends on ShelfBook's equals and
        // hashCode.
        val bookList = HashSet<ShelfBook>(bookLibManager.getCloudBooks())
        bookGuids.forEach {
            bookList.remove(ShelfBook.ShelfBookBuilder().setGuid(it).build())
            // The local book directory is deleted for every synced guid, even one absent from the
            // cloud list.
            BookUtils.deleteBookDir(context, it)
        }
        // The filtered set is written back once, after all guids are processed.
        bookLibManager.setCloudBooksFromSet(bookList)
        return "Success"
    }
}
