/*
 * Loads the dim-in, dim-out and short dim-out view animations from their XML resources through
 * AnimationUtils, which inflates a new Animation on each call.
 */
package com.beldedex.neatreader.utils

import android.content.Context
import android.view.animation.Animation
import android.view.animation.AnimationUtils

import com.beldedex.neatreader.r2.main.R

/**
 * 用于统一加载动画，动画在 xml 文件中定义。
 */
object AnimationLoader {

    /**
     * Dim in，明暗渐变。
     */
    fun loadDimInAnimation(context: Context): Animation {
        return AnimationUtils.loadAnimation(context, R.anim.dim_in)
    }

    /**
     * Dim out，渐变明暗。
     */
    fun loadDimOutAnimation(context: Context): Animation {
        return AnimationUtils.loadAnimation(context, R.anim.dim_out)
    }
    /**
     * Same as loadDimOutAnimation but loads the dim_out_short resource.
     */
    fun loadDimOutShortAnimation(context: Context): Animation {
        return AnimationUtils.loadAnimation(context, R.anim.dim_out_short)
    }
}
