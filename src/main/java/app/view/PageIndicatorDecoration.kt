/*
 * getItemOffsets reserves a 24 dp strip under each item, and onDrawOver paints the dots into that
 * strip after the items are drawn, so the dots sit on top of the list.
 */
package app.view

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.annotation.ColorInt
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Dots below a horizontal list, one per item; the dot of the first visible item is [activeColor].
 */
class PageIndicatorDecoration(@ColorInt private val activeColor: Int) : RecyclerView.ItemDecoration() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * The density comes from the system display metrics, so the 24, 16, 12 and 4 below are all in
     * dp.
     */
    private val density = android.content.res.Resources.getSystem().displayMetrics.density

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.bottom = (24 * density).toInt()
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val count = parent.adapter?.itemCount ?: 0
        // Without a LinearLayoutManager the first dot is highlighted; findFirstVisibleItemPosition
        // gives -1 when nothing is visible, and then no dot is highlighted.
        val active = (parent.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition() ?: 0
        val spacing = 16 * density
        // This centres the row. For 3 items at density 2 on a 400 px wide list, spacing is 32 px,
        // so the dots fall at x = 168, 200 and 232.
        val startX = (parent.width - (count - 1) * spacing) / 2f
        val y = parent.height - 12 * density
        for (i in 0 until count) {
            paint.color = if (i == active) activeColor else Color.LTGRAY
            c.drawCircle(startX + i * spacing, y, 4 * density, paint)
        }
    }
}
