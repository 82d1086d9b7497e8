/*
 * Builds a plain dialog of data-bound rows. setup or setItems supplies the list, and setup also
 * supplies the row layout and view model. select marks an index, and show inflates one row per
 * item, binds it and wraps the rows in a ScrollView. The selection is read only inside show, so
 * select must come before show.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.annotation.LayoutRes
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import app.binding.BR

/**
 * A dialog listing items, one row of [itemLayout] each. Every row binding gets the item, the view
 * model and whether it is the selected one; the row's click goes to the view model.
 */
class SingleChoiceDialog<T>(private val context: Context?) {
    private var items: List<T> = emptyList()
    @LayoutRes
    private var itemLayout = 0
    private var viewModel: Any? = null
    /**
     * Null or an out-of-range index marks no row as selected.
     */
    private var selectedIndex: Int? = null
    private var dialog: Dialog? = null

    fun setup(items: List<T>, @LayoutRes itemLayout: Int, viewModel: Any?) {
        this.items = items
        this.itemLayout = itemLayout
        this.viewModel = viewModel
    }

    fun setItems(items: List<T>?) {
        this.items = items ?: emptyList()
    }

    fun select(index: Int?) {
        selectedIndex = index
    }

    fun show() {
        val rows = LinearLayout(context)
        rows.orientation = LinearLayout.VERTICAL
        val inflater = LayoutInflater.from(context)
        items.forEachIndexed { index, item ->
            val row: ViewDataBinding = DataBindingUtil.inflate(inflater, itemLayout, rows, true)
            row.setVariable(BR.item, item)
            row.setVariable(BR.viewModel, viewModel)
            row.setVariable(BR.isSelected, index == selectedIndex)
            // Applies the three values at once, before the dialog is shown.
            row.executePendingBindings()
        }
        val scroll = ScrollView(context)
        scroll.addView(rows)
        // Each call builds a new dialog and replaces this reference, so dismiss closes only the
        // latest one.
        dialog = Dialog(context!!).apply {
            setContentView(scroll)
            show()
        }
    }

    fun dismiss() {
        dialog?.dismiss()
    }
}
