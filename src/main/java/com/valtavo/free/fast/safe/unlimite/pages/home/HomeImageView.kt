/*
 * An image view that returns false from dispatchTouchEvent, so it neither handles nor consumes any
 * touch and every gesture falls through to the views beneath it or to its parent.
 */
package com.valtavo.free.fast.safe.unlimite.pages.home

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.appcompat.widget.AppCompatImageView

class HomeImageView : AppCompatImageView {
    constructor(context: Context) : super(context) {}
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
    }

    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        return false
    }
}
