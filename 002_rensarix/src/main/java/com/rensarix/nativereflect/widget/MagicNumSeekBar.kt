/*
 * Seek bar that draws its current progress value as text on top of the thumb. Every constructor
 * sets up the same paint: anti-aliased, black, 12sp and centered. onDraw lets the superclass draw
 * the bar and thumb first, then measures the number and draws it over them.
 */
package com.rensarix.nativereflect.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatSeekBar
import com.rensarix.nativereflect.R
import com.rensarix.nativereflect.utils.Utils

class MagicNumSeekBar : AppCompatSeekBar {
    private val textPaint: Paint by lazy { Paint() }
    private val textBounds: Rect by lazy { Rect() }
    /**
     * Accessors for the lazily created paint and bounds objects, which are reused on every draw so
     * onDraw creates no new Paint or Rect.
     */
    val paint: Paint
        get() {
            return textPaint
        }

    val rect: Rect
        get() {
            return textBounds
        }

    constructor(context: Context) : super(context) {
        paint.isAntiAlias = true
        paint.color = resources.getColor(R.color.black)
        paint.textSize = Utils.sp2px(context, 12f).toFloat()
        paint.textAlign = Paint.Align.CENTER
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        paint.isAntiAlias = true
        paint.color = resources.getColor(R.color.black)
        paint.textSize = Utils.sp2px(context, 12f).toFloat()
        paint.textAlign = Paint.Align.CENTER
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        paint.isAntiAlias = true
        paint.color = resources.getColor(R.color.black)
        paint.textSize = Utils.sp2px(context, 12f).toFloat()
        paint.textAlign = Paint.Align.CENTER
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        paint.getTextBounds(progress.toString(), 0, progress.toString().length, rect)
        //progress占seekbar的比例
        val rate = progress / max.toFloat()
        // With Align.CENTER, x is the text centre. Thumb left 100, thumb width 40 and text width
        // 20 give x = 130, so the text's right edge lines up with the thumb's right edge.
        val x = thumb.bounds.left + thumb.bounds.width() - rect.width() / 2
        // The baseline sits at half the view height plus half the text height: height 60 and text
        // height 16 give y = 38.
        val y = (height / 2.0f + rect.height() / 2.0f)
        canvas?.drawText(progress.toString(), (1.0f * x), y, paint)
    }
}
