/*
 * Shows the signed-in user's avatar, nickname and membership status, or a sign-in prompt when no
 * user token is stored, and forwards taps to the host activity. refreshUserInfo first fills the
 * views from values cached in SharedPreferenceHelper through bindUserInfo, then loadUserInfo
 * fetches the profile over the API and handleUserInfo overwrites the views and saves the response
 * back to the cache. Injection and the callback cast happen in onAttach, and the view binding
 * lives only from onCreateView to onDestroyView. Pending requests are held in a
 * CompositeDisposable that is cleared before the binding is dropped.
 */
package app.bookshelf

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bumptech.glide.request.RequestOptions

import com.beldedex.neatreader.r2.main.NeatApplication
import com.beldedex.neatreader.r2.main.R
import com.beldedex.neatreader.model.UserProfileResponse
import com.beldedex.neatreader.r2.nrshared.R as SharedR
import com.beldedex.neatreader.r2.ui.AccountActivity
import com.beldedex.neatreader.r2.ui.MainActivity
import com.beldedex.neatreader.utils.BookUtils
import com.beldedex.neatreader.utils.DateUtils
import com.beldedex.neatreader.utils.SharedPreferenceHelper
import com.beldedex.neatreader.utils.setVisible

import dialog.InsetsFragment

import app.reader.util.ClickGuard

import image.ImageLoader

import logging.Logger

import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

import app.api.ApiProvider

import rx.SchedulerTransformer

import app.account.AccountActions

import compat.ContextColors

import app.di.component.FragmentComponent
import app.di.component.UiInjector

import app.listener.ItemActionListener

import app.databinding.UserManageBinding

class ProfileFragment : InsetsFragment(), View.OnClickListener {

    /**
     * Set in onCreateView and nulled in onDestroyView, so most access uses safe calls; the
     * requireNotNull calls throw if they run while it is null.
     */
    private var binding: UserManageBinding? = null
    /**
     * The stored user token; null means signed out, which stops loadUserInfo and hides the
     * sign-out entry.
     */
    private var userId: String? = null
    /**
     * Assigned in onAttach; handleUserInfo and bindUserInfo load images with it, so reading it
     * earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var mContext: Context
    /**
     * Host activity cast in onAttach; onClick sends every accepted tap here.
     */
    private var callback: ItemActionListener? = null

    /**
     * Filled by createComponent().inject in onAttach, before any view work reads them.
     */
    @Inject lateinit var spHelper: SharedPreferenceHelper
    @Inject lateinit var accountManager: AccountActions

    /**
     * Cleared in onDestroyView, which disposes profile requests still in flight.
     */
    private val disposables = CompositeDisposable()

    companion object {
        private const val VIP_USER_DAYS = 7300

        fun newInstance(): ProfileFragment {
            val fragment = ProfileFragment()
            fragment.arguments = Bundle()
            return fragment
        }

        // Codes 1 and 2 fill the views and persist the profile, -999 opens the disabled-account
        // dialog, and any other code changes nothing.
        private fun handleUserInfo(fragment: ProfileFragment, response: UserProfileResponse) {
            when (response.code) {
                1, 2 -> {
                    ImageLoader.with(fragment.mContext)
                        .load(response.avatar?.let { BookUtils.httpToHttps(response.avatar) } ?: R.drawable.ic_avatar_default)
                        .apply(RequestOptions()
                             .placeholder(R.drawable.ic_avatar_default)
                             .error(R.drawable.ic_avatar_default))
                        .into(requireNotNull(fragment.binding).avatarImage)
                    // A null or whitespace-only nickname falls back to the user name.
                    fragment.binding?.tvNickName?.setText(
                        if (response.nickName != null && response.nickName.trim() != "")
                            response.nickName else response.userName
                    )
                    // The membership type is worked out by spHelper from the response rather than
                    // read from a field here.
                    when (fragment.spHelper.getMembershipType(response)) {
                        1 -> {
                            fragment.showMemberExpiry(fragment.getString(SharedR.string.member), response.membershipExpireTime)
                            fragment.setVipVisibility(true)
                        }
                        2 -> {
                            fragment.binding?.memberInfoText?.setText(fragment.getString(SharedR.string.trial))
                            fragment.setVipVisibility(false)
                        }
                        else -> {
                            fragment.binding?.memberInfoText?.setText(fragment.getString(SharedR.string.no_member))
                            fragment.setVipVisibility(false)
                        }
                    }
                    // Saving the response means the next bindUserInfo shows these values before
                    // the network answers.
                    fragment.spHelper.updateUserInfo(response)
                }
                -999 -> {
                    fragment.accountManager.showDisabledAccountDialog(fragment.requireActivity().supportFragmentManager)
                }
            }
        }

        // Failures are only logged, so the views keep the cached values bindUserInfo already set.
        private fun handleError(e: Throwable) {
            Logger.error(e, "用户信息")
        }
    }

    /**
     * Each of these seven views routes to onClick, which decides what reaches the callback.
     */
    private fun bindClickListeners() {
        binding?.membershipUpgradeMain?.setOnClickListener(this)
        binding?.membershipUpgradeLabel?.setOnClickListener(this)
        binding?.signOutText?.setOnClickListener(this)
        binding?.tvNickName?.setOnClickListener(this)
        binding?.memberInfoText?.setOnClickListener(this)
        binding?.settingText?.setOnClickListener(this)
        binding?.aboutText?.setOnClickListener(this)
    }

    /**
     * Built from the application's base component; onAttach injects with it before calling super.
     */
    private fun createComponent(): UiInjector =
        FragmentComponent.builder()
            .baseComponent(NeatApplication.get(context).baseComponent)
            .build()

    /**
     * Does nothing while userId is null; the result goes to handleUserInfo on the schedulers
     * chosen by SchedulerTransformer.
     */
    private fun loadUserInfo() {
        userId?.let { id ->
            val disposable = ApiProvider.getInstance().api()
                .getUserProfile(id, spHelper.deviceId)
                .compose(SchedulerTransformer.applySchedulers())
                .subscribe({ handleUserInfo(this, it) }, { handleError(it) })
            disposables.add(disposable)
        }
    }

    /**
     * Passing true hides both upgrade entries; false shows them.
     */
    private fun setVipVisibility(vip: Boolean) {
        binding?.membershipUpgradeMain?.setVisible(!vip)
        binding?.membershipUpgradeLabel?.setVisible(!vip)
    }

    /**
     * The nickname view shows the sign-in text in bold theme blue, and onClick compares against
     * that same text to tell this state apart.
     */
    private fun showLoginPrompt() {
        binding?.avatarImage?.setImageResource(R.drawable.ic_avatar_default)
        binding?.tvNickName?.setText(getString(SharedR.string.sign_action))
        binding?.tvNickName?.setTextColor(ContextColors.getColor(context!!, SharedR.color.blue_theme))
        binding?.tvNickName?.paint?.isFakeBoldText = true
        binding?.memberInfoText?.setText(getString(SharedR.string.sign_action_new_user))
        binding?.membershipUpgradeMain?.setVisible(false)
        binding?.membershipUpgradeLabel?.setVisible(false)
        binding?.signOutText?.setVisible(false)
    }

    /**
     * Index 0 of the returned parts is a count, parsed as an integer in the second branch and
     * joined with index 1 for display, while index 2 picks the branch. For parts ["30", x, "1"],
     * 30 is below 7300, so the else branch formats it exactly like the first branch. parseInt runs
     * only when index 2 is "1".
     */
    private fun showMemberExpiry(memberLabel: String, expireTime: Long) {
        val result = DateUtils.timeDistanceParts(mContext, expireTime, BookUtils.currentTimeMillis())

        // Unit "1" with a count of at least VIP_USER_DAYS shows only the member label
        if (result[2] == "2" || result[2] == "3" || result[2] == "4") {
            binding?.memberInfoText?.let { tv ->
                tv.text = String.format(getString(SharedR.string.account_member_exp), memberLabel,
                    result[0] + result[1])
            }
        } else if (result[2] == "1" && Integer.parseInt(result[0]) >= VIP_USER_DAYS) {
            binding?.memberInfoText?.let { tv ->
                tv.text = String.format(getString(SharedR.string.account_member_exp_left_time), memberLabel)
            }
        } else {
            binding?.memberInfoText?.let { tv ->
                tv.text = String.format(getString(SharedR.string.account_member_exp), memberLabel,
                    result[0] + result[1])
            }
        }
    }

    /**
     * Uses cached preferences only, with no request. When no avatar is cached, the image view
     * keeps whatever it showed before.
     */
    private fun bindUserInfo() {
        binding?.signOutText?.setVisible(userId != null)

        spHelper.avatar?.let { BookUtils.httpToHttps(it) }?.let { avatar ->
            ImageLoader.with(mContext)
                .load(avatar)
                .apply(RequestOptions()
                    .placeholder(R.drawable.ic_avatar_default)
                    .error(R.drawable.ic_avatar_default))
                .into(requireNotNull(binding).avatarImage)
        }

        binding?.tvNickName?.setText(
            if (!TextUtils.isEmpty(spHelper.nickName.trim()))
                spHelper.nickName
            else
                spHelper.userName
        )
        // Undoes the colour and bold that showLoginPrompt applies.
        binding?.tvNickName?.setTextColor(Color.BLACK)
        binding?.tvNickName?.paint?.isFakeBoldText = false

        // A cached type 1 with an expiry of 0 keeps the plain member label and shows the upgrade
        // entries.
        when (spHelper.membership) {
            1 -> {
                binding?.memberInfoText?.setText(getString(SharedR.string.member))
                val memberExp = spHelper.memberExp
                if (memberExp != 0L) {
                    showMemberExpiry(getString(SharedR.string.member), memberExp!!)
                    setVipVisibility(true)
                } else {
                    setVipVisibility(false)
                }
            }
            2 -> {
                binding?.memberInfoText?.setText(getString(SharedR.string.trial))
                setVipVisibility(false)
            }
            else -> {
                binding?.memberInfoText?.setText(getString(SharedR.string.no_member))
                setVipVisibility(false)
            }
        }
    }

    /**
     * Reads the token again each time, so a sign-in or sign-out elsewhere is picked up when the
     * fragment is shown.
     */
    fun refreshUserInfo() {
        userId = spHelper.userToken
        if (userId != null) {
            bindUserInfo()
            loadUserInfo()
        } else {
            showLoginPrompt()
        }
    }

    /**
     * Unlike refreshUserInfo, this binds cached values only and starts no request.
     */
    fun setUserId(userId: String?) {
        this.userId = userId
        if (userId != null) {
            bindUserInfo()
        } else {
            showLoginPrompt()
        }
    }

    override fun shouldApplyInsets(): Boolean = false

    /**
     * The context is cast to MainActivity when the activity is one, otherwise to AccountActivity,
     * so any other host throws ClassCastException.
     */
    override fun onAttach(context: Context) {
        createComponent().inject(this)
        super.onAttach(context)
        mContext = context
        callback = if (activity is MainActivity) context as MainActivity
                   else context as AccountActivity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = UserManageBinding.inflate(inflater, container, false)
        return binding?.root
    }

    /**
     * Requests are disposed before the binding is nulled, so their handlers are not delivered
     * afterwards.
     */
    override fun onDestroyView() {
        disposables.clear()
        callback = null
        binding = null
        super.onDestroyView()
    }

    /**
     * Reached when a show or hide transaction toggles the fragment, so showing it again refreshes
     * the data.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) refreshUserInfo()
    }

    /**
     * ClickGuard drops rapid repeat taps. A tap on the member info text counts only in the sign-in
     * state and is passed on as the nickname view, so the host handles it like a nickname tap.
     */
    override fun onClick(view: View) {
        if (ClickGuard.isNotDoubleClick()) {
            if (view.id == R.id.tv_member_info) {
                if (binding?.tvNickName?.text == getString(SharedR.string.sign_action)) {
                    callback?.onItemAction(requireNotNull(binding).tvNickName, 0, null)
                }
            } else {
                callback?.onItemAction(view, 0, null)
            }
        }
    }

    /**
     * The views are filled before the listeners are attached, and both steps need the binding set
     * in onCreateView.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        refreshUserInfo()
        bindClickListeners()
    }
}
