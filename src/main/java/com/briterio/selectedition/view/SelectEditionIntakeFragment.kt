/*
 * Shows the active child editions of the current parent edition in a two-column grid, lets the
 * user pick one, and commits the pick when the done button is pressed. updateData rebuilds the
 * adapter from the provider and switches between the list and an error text. It runs in onStart
 * and again whenever the provider's ACTION broadcast arrives. While started, a local receiver and,
 * on API 21 and later, a network callback ask the provider to sync once a connection is available,
 * and onStop unregisters both. onDonePressed validates the pick, stores it, reports analytics,
 * refreshes the app and then advances the intake or goes home.
 */
package com.briterio.selectedition.view

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.widget.NestedScrollView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.novemberfive.android.ui.util.setPaddingK
import co.novemberfive.android.utils.network.ConnectivityUtils

import com.briterio.base.CoreApp
import com.briterio.base.analytics.Analytics
import com.briterio.base.model.provider.DataProviders
import com.briterio.base.util.StyleUtil
import com.briterio.base.view.CoreActivity
import com.briterio.edition.model.database.entity.Edition
import com.briterio.edition.model.provider.EditionDataProvider
import com.briterio.identityprovider.IdentityProviderManager
import com.briterio.intake.IntakeFragment
import com.briterio.intake.view.IntakeActivity
import com.briterio.selectedition.R
import com.briterio.selectedition.view.adapter.ChildEditionRecyclerViewAdapter

class SelectEditionIntakeFragment : IntakeFragment() {

    /**
     * Resolved on first use through requireContext, so it must not be read before the fragment is
     * attached.
     */
    private val editionDataProvider by lazy { DataProviders.from(requireContext()).get(EditionDataProvider::class.java) }

    /**
     * Edition highlighted in the grid. Taps change it through selectEdition, and updateData keeps
     * it, so a later sync does not reset the user's pick.
     */
    private var selectedEdition: Edition? = null
    /**
     * Edition already stored in the provider when data was first loaded. It is the default pick
     * and the "previous" value in the edition-select analytics event.
     */
    private var initialSelectedEdition: Edition? = null

    /**
     * Assigned only on API 21 and later. On older versions it stays null, so onStop has nothing to
     * unregister.
     */
    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.selectedition_intake_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Pads the top by the status bar padding reported by StyleUtil so the content starts below
        // it.
        requireView().findViewById<LinearLayout>(R.id.container).setPaddingK(top = StyleUtil.getStatusBarPadding(view.context))

        (requireView().findViewById<RecyclerView>(R.id.editionsRecyclerView)).layoutManager = GridLayoutManager(view.context, 2)
        requireView().findViewById<FrameLayout>(R.id.btnSelectEdition).setOnClickListener { onDonePressed() }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        requireView().findViewById<RecyclerView>(R.id.editionsRecyclerView).adapter = null
    }

    /**
     * syncFinished is true only when called from the provider broadcast. It lets the error state
     * show even while a network exists, because a finished sync with no parent means there is
     * nothing to list.
     */
    private fun updateData(syncFinished: Boolean = false) {
        val parentEdition = editionDataProvider.parentEdition
        // Captured once, so later calls keep the first value even after the provider's selection
        // changes.
        if (initialSelectedEdition == null) {
            val alreadySelectedEdition = editionDataProvider.edition
            initialSelectedEdition = if (!editionDataProvider.hasSelectedEdition()) null else alreadySelectedEdition
        }
        // A missing parent gives an empty list rather than null, so an adapter is always built.
        // Children are shown in ascending priority.
        val children = parentEdition?.getActiveChildren(requireContext())?.sortedBy { it.priority } ?: emptyList()

        // The default pick is the stored edition, or else the first child flagged
        // is_default_child. If neither exists, the selection stays null and the done button does
        // nothing.
        if (selectedEdition == null) {
            selectedEdition = initialSelectedEdition ?: children.firstOrNull { it.is_default_child == true }
        }

        // A new adapter is set on every call and carries the current selection, so the highlight
        // survives a rebuild.
        requireView().findViewById<RecyclerView>(R.id.editionsRecyclerView).adapter =
                ChildEditionRecyclerViewAdapter(children).apply {
                    clickListener = { selectEdition(it) }
                    selectedEdition = this@SelectEditionIntakeFragment.selectedEdition
                }

        // Error state needs no parent edition and either a finished sync or no network. An example
        // is an offline first launch, where the error is shown, the list hidden and the button
        // disabled and dimmed to 0.3. With no parent but a network, the empty list stays visible
        // until the sync broadcast arrives.
        if (parentEdition == null && (syncFinished || !ConnectivityUtils.hasNetworkConnection(requireContext()))) {
            requireView().findViewById<TextView>(R.id.txtError).visibility = View.VISIBLE
            requireView().findViewById<NestedScrollView>(R.id.scrollView).visibility = View.GONE
            requireView().findViewById<FrameLayout>(R.id.btnSelectEdition).apply {
                isEnabled = false
                alpha = 0.3f
            }
        } else {
            requireView().findViewById<TextView>(R.id.txtError).visibility = View.GONE
            requireView().findViewById<NestedScrollView>(R.id.scrollView).visibility = View.VISIBLE
            requireView().findViewById<FrameLayout>(R.id.btnSelectEdition).apply {
                isEnabled = true
                alpha = 1.0f
            }
        }
    }

    override fun onStart() {
        super.onStart()

        updateData()

        // Listens for both actions only while started. onStop unregisters the same receiver
        // instance.
        LocalBroadcastManager.getInstance(requireContext())
                .registerReceiver(syncReceiver, IntentFilter().apply {
                    addAction(EditionDataProvider.ACTION)
                    addAction(ConnectivityManager.CONNECTIVITY_ACTION)
                })
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val connectivityManager = requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val request = NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build()
            // Syncs only while the error text is on screen, meaning data is missing and a network
            // has just become available.
            networkCallback = object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    super.onAvailable(network)
                    if (requireView().findViewById<TextView>(R.id.txtError).isShown)
                        editionDataProvider.sync()
                }
            }
            connectivityManager.registerNetworkCallback(request, networkCallback!!)
        }

        // Retries the sync at once when the error state is showing yet a connection is available.
        if (requireView().findViewById<TextView>(R.id.txtError).visibility == View.VISIBLE && ConnectivityUtils.hasNetworkConnection(requireContext()))
            editionDataProvider.sync()

        // && binds tighter than ||. The view is tracked always for the standalone activity, but
        // inside IntakeActivity only when this fragment is visible to the user.
        if (activity is SelectEditionIntakeActivity || activity is IntakeActivity && userVisibleHint) {
            Analytics.getAnalytics().trackEditionSelectView()
        }
    }

    /**
     * Sends the view event inside IntakeActivity whenever this fragment is marked visible to the
     * user, alongside the check in onStart.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && activity is IntakeActivity) Analytics.getAnalytics().trackEditionSelectView()
    }

    override fun onStop() {
        super.onStop()

        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(syncReceiver)

        val connectivityManager = requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // The reference is kept after unregistering. onStart replaces it with a new callback on
        // the next start.
        networkCallback?.let {
            connectivityManager.unregisterNetworkCallback(it)
        }
    }

    /**
     * Does nothing when no edition is selected.
     */
    private fun onDonePressed() {
        selectedEdition?.let { selectedEdition ->

            if (!isValidEdition(selectedEdition)) {
                // When isValidEdition fails, only this dialog is shown and nothing is stored.
                AlertDialog.Builder(requireContext(), R.style.AppDialog)
                    .setTitle("Error")
                    .setMessage("You need to be logged in with your Northbay Crew account.")
                    .setPositiveButton(R.string.general_alert_btn_ok, null)
                    .show()

                return
            }

            // For this one route identifier the edition is not stored. A Google Play page is
            // opened instead and the method returns.
            if (this.selectedEdition?.route_identifier == "mdlbeast2022conference") {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=ExampleDeveloper")))
                return
            }

            // Stores the choice through the provider. Analytics, refresh and navigation below run
            // only after this.
            editionDataProvider.selectEdition(selectedEdition)

            /* Analytics - app environment */
            Analytics.getAnalyticsEnvironment().selectedEditionRouteIdentifier = selectedEdition.route_identifier ?: ""

            /* Analytics - edition select */
            if (selectedEdition.edition_alias != initialSelectedEdition?.edition_alias)
                // Fires only when the alias differs from the initial one, so confirming the stored
                // edition sends nothing. Missing values are sent as empty strings.
                Analytics.getAnalytics().trackEditionSelect(
                    selectedEdition.route_identifier ?: "",
                    selectedEdition.edition_alias ?: "",
                    initialSelectedEdition?.route_identifier ?: "",
                    initialSelectedEdition?.edition_alias ?: ""
                )

            // Refreshes the app, then leaves the screen. Inside intake it advances to the next
            // page; otherwise the activity is cast to CoreActivity and sent home.
            CoreApp.from(requireContext()).refresh(true)
            if (activity is IntakeActivity) {
                super.moveToNextPage()
            } else {
                (activity as CoreActivity).goHome()
            }
        }
    }

    /**
     * Only one route identifier is restricted, and it requires the current identity to come from a
     * specific identity provider. With no current identity it returns false, and every other
     * edition passes.
     */
    private fun isValidEdition(edition: Edition): Boolean {
        if (edition.route_identifier == "roskilde2022volunteers") {
            val currentIdentity = IdentityProviderManager.getInstance().currentIdentity

            return currentIdentity?.identityProvider == "roskilde_volunteer"
        }

        return true
    }

    private fun selectEdition(edition: Edition) {
        selectedEdition = edition
    }

    /**
     * Created with the fragment, so onStart registers and onStop unregisters the same instance.
     */
    private val syncReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                // true marks the sync as finished, which allows the error state even when a
                // network exists.
                EditionDataProvider.ACTION -> updateData(true)
                ConnectivityManager.CONNECTIVITY_ACTION -> {
                    if (ConnectivityUtils.hasNetworkConnection(context!!))
                        editionDataProvider.sync()
                }
            }
        }
    }
}
