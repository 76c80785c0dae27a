/*
 * Keeps a local ticket store in sync with a remote ticket API. onCreate must run before any other
 * method, because it sets the lateinit context, API service and repository that they all use.
 * addTicket checks a code on a worker thread and maps the reply into a Ticket. It then replaces
 * any stored ticket with the same order number, broadcasts ACTION_UPDATE_COMPLETE and reports back
 * through a callback on the main thread. On failure it may open a validation dialog or delete the
 * ticket. requestUpdate runs at most once an hour and feeds each refreshable stored ticket back
 * through addTicket.
 */
package com.briterio.ticketscanner.repository

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.format.DateUtils

import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import co.novemberfive.android.orm.query.filter.EqualsFilter
import co.novemberfive.android.serviceprovider.core.ServiceProvider
import co.novemberfive.android.serviceprovider.core.crashlogging.CrashLoggingService

import com.briterio.base.analytics.Analytics
import com.briterio.base.model.api.Api
import com.briterio.base.model.database.DatabaseStorage
import com.briterio.base.model.provider.DataProvider
import com.briterio.dataconnector.ticket.Ticket
import com.briterio.dataconnector.ticket.TicketMetaDataList
import com.briterio.dataconnector.ticket.TicketRepository
import com.briterio.dataconnector.ticket.TicketType
import com.briterio.ticketscanner.R
import com.briterio.ticketscanner.api.BriterioTicketApiService
import com.briterio.ticketscanner.api.model.TicketApiErrorResponse
import com.briterio.ticketscanner.api.model.TicketApiResponse
import com.briterio.ticketscanner.model.TicketTypeConverter
import com.briterio.ticketscanner.model.asApiType
import com.briterio.ticketscanner.view.ValidationInputDialogFragment
import com.google.gson.JsonParseException

import java.util.ArrayList

import retrofit2.Response

internal class TicketDataProvider : DataProvider() {
    private lateinit var appContext: Context
    private lateinit var ticketRepository : TicketRepository
    private lateinit var apiService: BriterioTicketApiService
    /**
     * Lives only in memory, so each new provider instance starts at -1 and its first requestUpdate
     * always refreshes.
     */
    private var lastTicketRefresh = -1L

    override fun onCreate(context: Context) {
        super.onCreate(context)

        this.appContext = context.applicationContext

        this.apiService = Api.createRestAdapterBuilder(context)
                .baseUrl(context.getString(R.string.ticket_api_url))
                .build()
                .create(BriterioTicketApiService::class.java)

        // The repository comes from the database named "global" and is cast to TicketRepository so
        // the typed query calls below are available.
        this.ticketRepository = DatabaseStorage.getDatabase(context, "global", null).getRepository(Ticket::class.java) as TicketRepository
    }

    /**
     * Add a ticket with the given code.
     *
     * @param deleteOn404 Whether or not to delete the ticket when the server responds with 404.
     */
    fun addTicket(activity: FragmentActivity?, type: TicketType?, code: String, validationFields: List<String>? = null, deleteOn404: Boolean = false, callback: ((success: Boolean, ticket: Ticket?, message: String?) -> Unit)? = null) {

        val festival = Api.festival(context)
        val edition = Api.edition(context)

        // The call is made synchronously with execute(), so it runs on a new thread. Every
        // callback is posted to the main looper so callers may touch UI.
        Thread {
            var response: Response<TicketApiResponse>? = null

            try {
                response = apiService.validateBarcode(festival, edition, code, type?.asApiType(), validationFields).execute()

                // Retrofit gives a null body for non-2xx replies, so the !! throws there. That
                // moves a server error into the catch block, where the response and its error body
                // can still be read.
                val data = response.body()!!

                val ticket = Ticket()

                ticket.code = data.code
                ticket.type = TicketTypeConverter.fromApiType(data.code_type)
                ticket.identifier = data.ticket_type_identifier
                ticket.orderNumber = data.id
                ticket.email = data.email
                ticket.hideBarcode = data.hide_code
                ticket.showCustomDescription = data.show_custom_description
                ticket.shouldRefresh = data.should_refresh
                ticket.customDataList = TicketMetaDataList(data.meta_list)
                ticket.customDataDetail = TicketMetaDataList(data.meta_detail)
                // Falls back to the fields that were sent. A later refresh can then resend them,
                // since requestUpdate passes it.validationFields back in.
                ticket.validationFields = data.validation_fields ?: validationFields

                // Deleting by order number first makes a re-add replace the earlier row instead of
                // adding a second one.
                ticketRepository.delete().where(EqualsFilter("orderNumber", ticket.orderNumber)).run()
                ticketRepository.addOrUpdate(ticket)
                context.sendBroadcast(Intent(ACTION_UPDATE_COMPLETE))

                Handler(Looper.getMainLooper()).post {
                    callback?.invoke(true, ticket, null)
                }
            } catch (e: Exception) {
                ServiceProvider.get(CrashLoggingService::class.java).logException(e)
                // response stays null if execute() itself threw, such as on a network failure.
                // Only a completed 404 reply removes the stored ticket with this code.
                if(deleteOn404 && response !=null && response.code()==404){
                    ticketRepository.delete().where(EqualsFilter("code", code)).run()
                    context.sendBroadcast(Intent(ACTION_UPDATE_COMPLETE))
                }
                val errorBody = response?.errorBody()
                if (errorBody != null) {
                    // A body that is not JSON (such as a proxy's HTML page) counts as no error response.
                    val errorResponse = try {
                        Api.getGson().fromJson(errorBody.string(), TicketApiErrorResponse::class.java)
                    } catch (e: JsonParseException) {
                        null
                    }

                    // A validation request shows a dialog instead of invoking the callback. With a
                    // null activity, as in refreshes, neither happens.
                    if (errorResponse?.error_type == "validation_required") {
                        // Tracks the first input field's text, or an empty string if the input
                        // list is empty.
                        Analytics.getAnalytics().trackTicketAddValidation(code, errorResponse.input.firstOrNull()?.text ?: "")

                        if (activity != null) {
                            Handler(Looper.getMainLooper()).post {
                                val dialog = ValidationInputDialogFragment()
                                dialog.setErrorMessage(errorResponse.error_message)
                                dialog.setValidationFields(ArrayList(errorResponse.input))
                                dialog.setTicketCode(code)
                                type?.let { dialog.setTicketTypeValue(it.name) }
                                dialog.show(activity.supportFragmentManager, null)
                            }
                        }
                    } else {
                        Handler(Looper.getMainLooper()).post {
                            // Prefers the server's message, then its error type. The message is
                            // null when the error body was not JSON.
                            callback?.invoke(false, null, errorResponse?.error_message ?: errorResponse?.error_type)
                        }
                    }
                } else {
                    // Reached when no reply arrived or it had no error body. The user gets a
                    // generic error string.
                    ServiceProvider.get(CrashLoggingService::class.java).logException(e)

                    Handler(Looper.getMainLooper()).post {
                        callback?.invoke(false, null, context.getString(R.string.wallet_scan_alert_error_body))
                    }
                }
            }
        }
        .start()
    }

    fun getTickets(): List<Ticket> {
        return ticketRepository.findAll().toList()
    }

    fun getTicket(id: String) = ticketRepository.select(id)

    fun store(ticket: Ticket) {
        ticketRepository.addOrReplace(ticket)
    }

    fun delete(ticket: Ticket) {
        ticketRepository.deleteById(ticket.id)
    }

    /**
     * Example: a refresh at 10:00 makes a call at 10:30 return without work, while a call at 11:00
     * or later refreshes again.
     */
    fun requestUpdate() {
        // Throttles refreshes to once per hour. -1 means no refresh has happened yet.
        if (lastTicketRefresh == -1L || System.currentTimeMillis() - lastTicketRefresh >= DateUtils.HOUR_IN_MILLIS) {
            lastTicketRefresh = System.currentTimeMillis()

            // Local broadcast to in-app listeners, sent before the per-ticket requests start.
            LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(ACTION_REQUEST_UPDATE))

            // Only tickets whose shouldRefresh column equals "1" are refreshed. Tickets without a
            // code are skipped.
            ticketRepository.select().where(EqualsFilter("shouldRefresh", "1")).all().forEach {
                // The activity is null, so no validation dialog can appear. There is no callback,
                // and deleteOn404 is true, so tickets the server no longer knows are removed.
                addTicket(null, it.type, it.code ?: return@forEach, it.validationFields, true)
            }
        }
    }

    companion object {
        /**
         * Action sent through LocalBroadcastManager when a refresh round begins.
         */
        const val ACTION_REQUEST_UPDATE = "TicketDataProvider.REQUEST_UPDATE"
        /**
         * Action sent with context.sendBroadcast after a ticket is stored or deleted by addTicket.
         */
        const val ACTION_UPDATE_COMPLETE = "TicketDataProvider.UPDATE"
    }
}
