/*
 * The caller fills the arguments through the setters before showing the dialog. onCreateDialog
 * reads them back and builds one single-line EditText per field. On OK it hands the typed values,
 * in field order, together with the code and type to TicketDataProvider.addTicket. Cancel only
 * closes the dialog.
 */
package com.briterio.ticketscanner.view

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.briterio.base.model.provider.DataProviders
import com.briterio.dataconnector.ticket.TicketType
import com.briterio.ticketscanner.R
import com.briterio.ticketscanner.api.model.TicketApiErrorResponse
import com.briterio.ticketscanner.repository.TicketDataProvider

/**
 * Asks for the values the ticket API needs to validate a code (one input per field) and adds the
 * ticket again with them. The setters keep everything in the arguments, so a recreated dialog
 * still knows the ticket.
 */
internal class ValidationInputDialogFragment : DialogFragment() {

    /**
     * Creates and attaches an empty Bundle on first use, so the setters work before any arguments
     * exist.
     */
    private val args: Bundle get() = arguments ?: Bundle().also { arguments = it }

    fun setErrorMessage(message: String?) = args.putString("message", message)

    fun setValidationFields(fields: ArrayList<TicketApiErrorResponse.Input>) = args.putSerializable("fields", fields)

    fun setTicketCode(code: String) = args.putString("code", code)

    /** The [TicketType] name, or none for a code of unknown type. */
    fun setTicketTypeValue(type: String) = args.putString("type", type)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val view = LayoutInflater.from(context).inflate(R.layout.ticketscanner_validation_dialog, null)
        // !! throws at once if the layout lacks this view.
        view.findViewById<TextView>(R.id.ticketscanner_validation_message)!!.text = args.getString("message")

        val container = view.findViewById<LinearLayout>(R.id.ticketscanner_validation_fields)!!
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        val fields = args.getSerializable("fields") as? ArrayList<TicketApiErrorResponse.Input> ?: arrayListOf()
        // inputs keeps the order of fields, and that order is the order in which the values are
        // sent.
        val inputs = fields.map { field ->
            EditText(context).apply {
                hint = field.text
                isSingleLine = true
                container.addView(this)
            }
        }

        // The stored type must be a TicketType constant name, or valueOf throws
        // IllegalArgumentException; no type gives null. The code must have been set, or !! throws
        // when OK is pressed.
        return AlertDialog.Builder(context)
            .setView(view)
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                DataProviders.from(context).get(TicketDataProvider::class.java).addTicket(
                    activity,
                    args.getString("type")?.let { TicketType.valueOf(it) },
                    args.getString("code")!!,
                    inputs.map { it.text.toString() },
                )
            }
            .create()
    }
}
