/*
 * Shows Edition rows in a RecyclerView and tracks one selected edition: clicking a row stores that
 * edition, passes it to the optional listener and redraws every row so the highlight moves.
 */
package com.briterio.selectedition.view.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.briterio.edition.model.database.entity.Edition
import com.briterio.selectedition.R

class ChildEditionRecyclerViewAdapter(var editions: List<Edition>) : RecyclerView.Adapter<ChildEditionViewHolder>() {

    var clickListener: ((Edition) -> Unit)? = null

    var selectedEdition : Edition? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChildEditionViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.selectedition_intake_li_edition, parent, false)
        return ChildEditionViewHolder(view)
    }

    override fun onBindViewHolder(holder: ChildEditionViewHolder, position: Int) {
        holder.bind(editions[position], selectedEdition) {
            selectedEdition = it
            clickListener?.invoke(it)
            // Rebinds every row, because the row that was selected before must also lose its
            // highlight, not only the clicked one.
            notifyDataSetChanged()
        }
    }

    override fun getItemCount() = editions.size
}
