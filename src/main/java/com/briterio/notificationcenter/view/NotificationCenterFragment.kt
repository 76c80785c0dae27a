/*
 * Shows the list of stored push notifications, or an empty state when there are none. When the
 * view is created it binds the layout, pads the toolbar and list for system bars, sets the title
 * and loads all notifications once from the data provider into a bindable adapter. Every start
 * records the current time as the last-opened moment through the same provider.
 */
package com.briterio.notificationcenter.view

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import androidx.recyclerview.widget.LinearLayoutManager
import co.novemberfive.android.collections.bindable.adapters.BindableRecycleViewAdapter
import co.novemberfive.android.collections.collections.observable.ArrayListObservable
import com.briterio.base.model.provider.DataProviders
import com.briterio.base.view.CoreFragment
import com.briterio.notification.provider.PushNotificationDataProvider
import com.briterio.notificationcenter.R
import com.briterio.notificationcenter.databinding.NotificationcenterFragmentBinding
import dev.chrisbanes.insetter.Insetter
import dev.chrisbanes.insetter.OnApplyInsetsListener
import dev.chrisbanes.insetter.ViewState

class NotificationCenterFragment : CoreFragment(R.layout.notificationcenter_fragment) {

    /**
     * Assigned in onViewCreated, so it must not be read before the view exists.
     */
    private lateinit var binding: NotificationcenterFragmentBinding

    /**
     * Resolved on first use and then reused, so onStart and loadData share one provider.
     */
    private val dataProvider: PushNotificationDataProvider by lazy {
        DataProviders.from(this).get(PushNotificationDataProvider::class.java)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = NotificationcenterFragmentBinding.bind(view)

        // Read once, before any insets are applied, so the listener always adds to the list's
        // original padding.
        val listBottom = binding.recyclerview.paddingBottom
        Insetter.setOnApplyInsetsListener(binding.toolbarLayout, object : OnApplyInsetsListener {
            override fun onApplyInsets(view: View, insets: WindowInsetsCompat, initialState: ViewState) {
                // Only the top inset is applied here. Any other padding the toolbar had is
                // replaced by zero.
                view.setPadding(0, insets.systemWindowInsetTop, 0, 0)
                // The bottom inset is added to the layout's own bottom padding of the list, so that
                // padding is kept under the system bar, once however often insets arrive.
                binding.recyclerview.updatePadding(bottom = insets.systemWindowInsetBottom + listBottom)
            }
        })

        with(binding.toolbarLayout.findViewById<TextView>(R.id.txt_toolbar_title)) {
            // Module puts nav_title here when the deep link carried it. Otherwise the default
            // title resource is shown.
            if (arguments?.containsKey("nav_title") == true) {
                text = requireArguments().getString("nav_title")
            } else {
                setText(R.string.notifications_title)
            }
        }

        loadData()
    }

    override fun onStart() {
        super.onStart()

        // Runs on every start, including a return from the background, while the list itself is
        // loaded only when the view is created.
        dataProvider.setLastOpened(System.currentTimeMillis())
    }

    /**
     * Loads all notifications synchronously in one pass. The list is not refreshed unless the view
     * is created again.
     */
    private fun loadData() {
        val notifications = dataProvider.findAll()

        // Exactly one of the empty group and the list is visible, based on whether any
        // notifications were found.
        binding.emptyGroup.isVisible = notifications.isEmpty()
        binding.recyclerview.isVisible = notifications.isNotEmpty()

        // Each notification is bound to one instance of the list item layout.
        val adapter = BindableRecycleViewAdapter(
            requireContext(),
            R.layout.notificationcenter_li_notification,
            ArrayListObservable(notifications)
        )

        binding.recyclerview.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerview.adapter = adapter
    }
}
