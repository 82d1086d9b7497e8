/*
 * Backs a RecyclerView whose rows all inflate one data-binding layout. setItems supplies the rows,
 * setVariable adds binding variables shared by every row, and onBindViewHolder pushes both into
 * each row's binding.
 */
package app.base

import android.util.SparseArray
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import app.binding.BR

/**
 * A list of rows of one data-bound layout: each row gets its item as variable item and every
 * variable given to setVariable.
 */
open class GenericDetailAdapter<T>(@LayoutRes private val layoutId: Int) :
    RecyclerView.Adapter<GenericDetailAdapter.BindingViewHolder>() {

    private var items: List<T> = emptyList()
    /**
     * Keyed by binding variable id, so setting the same id again replaces its value.
     */
    private val variables = SparseArray<Any?>()

    fun setVariable(variableId: Int, value: Any?) {
        variables.put(variableId, value)
        // Every bound row still holds the old value, so all rows are rebound.
        notifyDataSetChanged()
    }

    fun setItems(newItems: List<T>) {
        items = newItems
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingViewHolder =
        BindingViewHolder(DataBindingUtil.inflate(LayoutInflater.from(parent.context), layoutId, parent, false))

    override fun onBindViewHolder(holder: BindingViewHolder, position: Int) {
        holder.binding.setVariable(BR.item, items[position])
        for (i in 0 until variables.size()) {
            // Runs after BR.item, so a variable stored under that same id would replace the item.
            holder.binding.setVariable(variables.keyAt(i), variables.valueAt(i))
        }
        // Applies the values now rather than on the next frame, so a recycled row does not show
        // its previous item.
        holder.binding.executePendingBindings()
    }

    class BindingViewHolder(val binding: ViewDataBinding) : RecyclerView.ViewHolder(binding.root)
}
