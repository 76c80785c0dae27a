/*
 * Binds one Edition into a row, highlights the row when its route_identifier equals the selected
 * edition's, and sends row clicks to the callback.
 */
package com.briterio.selectedition.view.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.briterio.edition.model.database.entity.Edition
import com.briterio.selectedition.view.ChildEditionView

class ChildEditionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(edition: Edition, selectedEdition: Edition?, clickListener: (edition: Edition) -> Unit) {
        (itemView as ChildEditionView).let {
            it.bind(edition)
            it.isSelected = edition.route_identifier == selectedEdition?.route_identifier

            it.setOnClickListener {
                clickListener(edition)
            }
        }
    }
}
