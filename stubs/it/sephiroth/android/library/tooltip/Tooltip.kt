// Stands in for the tooltip library, which no registry here serves: a popup that shows a text above its
// anchor, with only the members that PurchaseActivity calls. It draws no arrow and no overlay.
package it.sephiroth.android.library.tooltip

import android.content.Context
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.PopupWindow
import android.widget.TextView

object Tooltip {
    enum class Gravity { TOP }

    // Whether a touch inside and outside closes the tooltip, and whether it is consumed.
    class ClosePolicy {
        var inside = false to false
        var outside = false to false
        fun insidePolicy(close: Boolean, consume: Boolean) = apply { inside = close to consume }
        fun outsidePolicy(close: Boolean, consume: Boolean) = apply { outside = close to consume }
    }

    class Builder(val id: Int) {
        lateinit var anchor: View
        var closePolicy = ClosePolicy()
        var showDuration = 0L
        var activateDelay = 0L
        var showDelay = 0L
        var text: CharSequence = ""
        var maxWidth = Int.MAX_VALUE
        var style = 0
        /**
         * The gravity is ignored and the popup always opens above the anchor, whereas the library
         * places it on the side the gravity names.
         */
        fun anchor(view: View, gravity: Gravity) = apply { anchor = view }
        fun closePolicy(policy: ClosePolicy, duration: Long) = apply { closePolicy = policy; showDuration = duration }
        fun activateDelay(delay: Long) = apply { activateDelay = delay }
        fun showDelay(delay: Long) = apply { showDelay = delay }
        fun text(text: CharSequence) = apply { this.text = text }
        fun maxWidth(width: Int) = apply { maxWidth = width }
        fun withStyleId(styleId: Int) = apply { style = styleId }
        fun withArrow(arrow: Boolean) = this
        fun withOverlay(overlay: Boolean) = this
        fun build() = this
    }

    class TooltipView(context: Context, private val builder: Builder) {
        private val textView = TextView(context, null, 0, builder.style).apply {
            text = builder.text
            maxWidth = builder.maxWidth
        }
        private val popup = PopupWindow(textView, WRAP_CONTENT, WRAP_CONTENT)

        fun show() {
            builder.anchor.postDelayed({ popUp() }, builder.showDelay)
        }

        private fun popUp() {
            val shownAt = SystemClock.uptimeMillis()
            popup.isOutsideTouchable = true
            popup.setTouchInterceptor { _, event ->
                val (close, consume) = when (event.action) {
                    MotionEvent.ACTION_DOWN -> builder.closePolicy.inside
                    MotionEvent.ACTION_OUTSIDE -> builder.closePolicy.outside
                    else -> false to false
                }
                if (close && SystemClock.uptimeMillis() - shownAt >= builder.activateDelay) popup.dismiss()
                consume
            }
            textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            popup.showAsDropDown(builder.anchor, 0, -builder.anchor.height - textView.measuredHeight)
            textView.postDelayed({ popup.dismiss() }, builder.showDuration)
        }
    }

    fun make(context: Context, builder: Builder) = TooltipView(context, builder)
}
