package com.briterio.edition.model.provider

import android.content.Context
import com.briterio.base.CoreApp
import com.briterio.base.model.database.DatabaseStorage
import com.briterio.core.Key
import com.briterio.core.Prefs
import com.briterio.core.PrefsStorage
import com.briterio.core.Storage
import com.briterio.edition.model.database.entity.Edition
import com.google.gson.Gson

/**
 * Holds the current edition as JSON in storage, plus which edition (parent or one child) is
 * selected.
 */
class EditionStore @JvmOverloads constructor(private val context: Context, storage: Storage = PrefsStorage(context)) {

    var rawEditionData by Prefs(storage, Key.EDITION_DATA)
        private set

    var selectedEditionId by Prefs(storage, Key.SELECTED_EDITION, "default")

    private val gson: Gson by lazy { Gson() }

    var editionData: Edition?
        get() {
            return rawEditionData?.let { gson.fromJson(it, Edition::class.java) }
        }
        set(value) {
            // Dates are sorted at write time, each child with its own comparator, so the getter
            // returns them ordered without sorting again.
            val toWrite = value?.copy(
                dates = value.dates?.sortedWith(SpecialDatesComparator()),
                children = value.children?.map {
                    it.copy(
                        dates = it.dates?.sortedWith(ChildDatesComparator(it))
                    )
                }
            )
            rawEditionData = gson.toJson(toWrite)
        }

    var selectedEdition: Edition?
        get() {
            val edition = editionData

            return when {
                // A null id or "default" means the parent edition itself.
                selectedEditionId == null || selectedEditionId == "default" -> edition
                selectedEditionId == edition?.route_identifier.toString() -> edition
                else -> editionData?.children?.find { it.route_identifier.toString() == selectedEditionId }
            }
        }
        set(value) {
            selectedEditionId = value?.route_identifier?.toString()
        }

    /**
     * Reading this can store a selection and call DatabaseStorage.select. It is true only when
     * there are several active children, no active child is already selected, and no active child
     * is the default.
     */
    val shouldSelectEdition: Boolean
        get() {
            val edition = editionData
            val children = edition?.getActiveChildren(context)

            if (children.isNullOrEmpty()) {
                return false
            }

            // If there's only one child, select it and we are done
            if (children.size == 1) {
                selectedEditionId = children.first().route_identifier
                DatabaseStorage.select(selectedEdition!!, CoreApp.from(context).currentLocale)
                return false
            }

            // If a child edition is already selected and it is still active, return false
            if (selectedEditionId != null &&
                edition?.route_identifier != selectedEditionId &&
                children.find { it.route_identifier == selectedEdition?.route_identifier } != null
            ) {
                return false
            }

            // Find default edition, if no default edition, show dialog
            val defaultChild = children.firstOrNull { it.is_default_child == true }

            if (defaultChild != null) {
                selectedEditionId = defaultChild.route_identifier
                DatabaseStorage.select(selectedEdition!!, CoreApp.from(context).currentLocale)
                return false
            }

            return true
        }
}
