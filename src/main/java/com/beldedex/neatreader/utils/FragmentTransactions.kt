/*
 * Wraps common FragmentManager operations. Each method builds one transaction and commits it with
 * commit(), which runs the change later rather than at once. Because commit() is used, these
 * methods must be called before the activity saves its state, or commit throws
 * IllegalStateException. hideFragment, hideFragmentWithAnimation and removeFragment find their
 * target by tag and commit nothing when the tag isn't found. replaceFragment and switchFragment
 * hide the old fragment instead of removing it, so it stays added along with its state.
 */
package com.beldedex.neatreader.utils

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

object FragmentTransactions {

    /**
     * 添加 Fragment。
     */
    fun addFragment(supportFragmentManager: FragmentManager,
                    containerViewId: Int, fragment: Fragment,
                    tag: String?) {
        // None of these transactions is added to the back stack, so the back button doesn't undo
        // them.
        supportFragmentManager.beginTransaction()
                .add(containerViewId, fragment, tag)
                .commit()
    }

    /**
     * 添加 Fragment，并进行动画展示。
     */
    fun addFragmentWithAnimation(supportFragmentManager: FragmentManager,
                                 containerViewId: Int, fragment: Fragment,
                                 tag: String,
                                 enterAnimation: Int,
                                 exitAnimation: Int) {
        // The two-argument setCustomAnimations sets only the enter and exit animations, with no
        // pop animations.
        supportFragmentManager.beginTransaction()
                .setCustomAnimations(enterAnimation, exitAnimation)
                .add(containerViewId, fragment, tag)
                .commit()
    }

    fun findFragment(activity: AppCompatActivity, tag: String?): Fragment? {
        return activity.supportFragmentManager.findFragmentByTag(tag)
    }

    /**
     * 用于隐藏 Fragment。
     */
    fun hideFragment(supportFragmentManager: FragmentManager, tag: String) {
        val fragment = supportFragmentManager.findFragmentByTag(tag)
        if (fragment != null) {
            supportFragmentManager.beginTransaction()
                    .hide(fragment)
                    .commit()
        }
    }

    /**
     * 用于隐藏 Fragment。并进行动画展示
     */
    fun hideFragmentWithAnimation(supportFragmentManager: FragmentManager,
                                  tag: String,
                                  enterAnimation: Int,
                                  exitAnimation: Int) {
        val fragment = supportFragmentManager.findFragmentByTag(tag)
        if (fragment != null) {
            // The four-argument form reuses the same enter and exit pair as the pop animations
            // too.
            supportFragmentManager.beginTransaction()
                    .setCustomAnimations(enterAnimation, exitAnimation,
                            enterAnimation, exitAnimation)
                    .hide(fragment)
                    .commit()
        }
    }

    /**
     * 用于删除 Fragment。
     */
    fun removeFragment(supportFragmentManager: FragmentManager, tag: String) {
        val fragment = supportFragmentManager.findFragmentByTag(tag)
        if (fragment != null) {
            supportFragmentManager.beginTransaction()
                    .remove(fragment)
                    .commit()
        }
    }

    /**
     * 用于展示 Fragment。
     */
    fun showFragment(supportFragmentManager: FragmentManager, fragment: Fragment) {
        // show only changes the visibility of a fragment already added to this manager. It doesn't
        // add one.
        supportFragmentManager.beginTransaction()
                .show(fragment)
                .commit()
    }

    /**
     * 用于展示 Fragment，并进行动画展示。
     */
    fun showFragmentWithAnimation(supportFragmentManager: FragmentManager,
                                  fragment: Fragment,
                                  enterAnimation: Int,
                                  exitAnimation: Int) {
        supportFragmentManager.beginTransaction()
                .setCustomAnimations(enterAnimation, exitAnimation)
                .show(fragment)
                .commit()
    }

    /**
     * 用于替换 Fragment。找不到 oldFragmentTag 对应的 Fragment 时只新增 newFragment。
     */
    fun replaceFragment(supportFragmentManager: FragmentManager, containerViewId: Int,
                        newFragment: Fragment, newFragmentTag: String,
                        oldFragmentTag: String?) {
        // When the old tag is found, hiding it and adding the new fragment happen in one commit.
        // For example, "list" is hidden and "detail" added together.
        val oldFragment = supportFragmentManager.findFragmentByTag(oldFragmentTag)
        if (oldFragment != null) {
            supportFragmentManager.beginTransaction()
                    .hide(oldFragment)
                    .add(containerViewId, newFragment, newFragmentTag)
                    .commit()
        } else {
            supportFragmentManager.beginTransaction()
                    .add(containerViewId, newFragment, newFragmentTag)
                    .commit()
        }
    }

    /**
     * 用于切换 Fragment。
     */
    fun switchFragment(supportFragmentManager: FragmentManager,
                       newFragment: Fragment, oldFragmentTag: String?) {
        // A non-null tag that matches no fragment commits nothing, so newFragment stays hidden.
        // With a null tag, newFragment is simply shown. Either way, newFragment must already be
        // added.
        if (oldFragmentTag != null) {
            val oldFragment = supportFragmentManager.findFragmentByTag(oldFragmentTag)
            if (oldFragment != null) {
                supportFragmentManager.beginTransaction()
                        .hide(oldFragment)
                        .show(newFragment)
                        .commit()
            }
        } else {
            supportFragmentManager.beginTransaction()
                    .show(newFragment)
                    .commit()
        }
    }
}
