// Stand-in for the bindable RecyclerView adapter: one inflated layout per row, bound to its item.
package co.novemberfive.android.collections.bindable.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import co.novemberfive.android.collections.bindable.view.IBindableView

/** The root view of [layoutRes] must implement [IBindableView] of the item type. */
class BindableRecycleViewAdapter<T>(
    context: Context,
    @LayoutRes private val layoutRes: Int,
    private val items: List<T>
) : RecyclerView.Adapter<BindableRecycleViewAdapter.Holder>() {
    private val inflater = LayoutInflater.from(context)

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(inflater.inflate(layoutRes, parent, false))

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: Holder, position: Int) =
        (holder.itemView as IBindableView<T>).bind(items[position])

    override fun getItemCount() = items.size
}
