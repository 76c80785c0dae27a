/*
 * Shows one push notification in full, looked up by the id passed in the fragment arguments.
 * onViewCreated binds the layout, pads the toolbar below the status bar, sets the back button,
 * then fetches the record from the data provider and hands it to bind. bind fills the text, date,
 * image and link button, and marks an unread notification as read once it has been shown.
 */
package com.briterio.notificationcenter.view

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.updatePadding
import co.novemberfive.android.application.util.ScreenUtils
import co.novemberfive.android.orm.type.ISO8601Date
import com.briterio.base.CoreApp
import com.briterio.base.model.provider.DataProviders
import com.briterio.base.view.CoreFragment
import com.briterio.notification.entity.PushNotification
import com.briterio.notification.provider.PushNotificationDataProvider
import com.briterio.notificationcenter.R
import com.briterio.notificationcenter.databinding.NotificationcenterFragmentDetailBinding
import com.squareup.picasso.Picasso
import dev.chrisbanes.insetter.doOnApplyWindowInsets
import java.text.SimpleDateFormat
import java.util.Locale

class NotificationDetailFragment :
    CoreFragment(R.layout.notificationcenter_fragment_detail) {

    companion object {
        const val PARAM_ID = "notification_id"
    }

    private lateinit var binding: NotificationcenterFragmentDetailBinding

    /**
     * Built on first use because requireContext only works once the fragment is attached. Its
     * locale comes from the app's current locale, so month names follow the app language.
     */
    private val dateFormat: SimpleDateFormat by lazy {
        SimpleDateFormat(
            "dd MMMM yyyy, HH:mm", Locale(
                CoreApp
                    .from(requireContext())
                    .currentLocale
            )
        )
    }

    private val dataProvider: PushNotificationDataProvider by lazy {
        DataProviders
            .from(this)
            .get(PushNotificationDataProvider::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = NotificationcenterFragmentDetailBinding.bind(view)
        // Keep the toolbar below the status bar
        binding.toolbarLayout.doOnApplyWindowInsets { toolbarLayout, insets, initialState ->
            toolbarLayout.updatePadding(top = initialState.paddings.top + insets.systemWindowInsetTop)
        }
        // The title is blanked, so the toolbar shows only the back icon.
        view.findViewById<TextView>(R.id.txt_toolbar_title).text = null
        view.findViewById<Toolbar>(R.id.toolbarLayout).apply {
            setNavigationIcon(R.drawable.ico_back)
            setNavigationOnClickListener {
                activity?.onBackPressed()
            }
        }
        // A missing argument or an id with no stored match leaves notification null, and the
        // layout stays as inflated with nothing bound.
        val notificationId = arguments?.getString(PARAM_ID)
        val notification = dataProvider.findById(notificationId)

        notification?.let(::bind)
    }

    private fun bind(model: PushNotification) {
        binding.txtTitle.text = model.title
        binding.txtBody.text = model.body
        // A send time that does not parse leaves the date empty.
        binding.txtDate.text = ISO8601Date.ISO8601.toCalendar(model.sentTime)?.time?.let(dateFormat::format)

        // The width asked for is 48dp in pixels, for example 144 on a 3x density screen. A blank
        // URL counts as no image, so the view is hidden rather than loaded with an empty path.
        val imageUrl = model.image
            ?.getUrl(ScreenUtils.dp2px(requireContext(), 48f).toInt())
            ?.takeIf(String::isNotEmpty)
        if (imageUrl != null) {
            binding.imgNotification.visibility = View.VISIBLE
            Picasso
                .get()
                .load(imageUrl)
                .noPlaceholder()
                .into(binding.imgNotification)
        } else {
            binding.imgNotification.visibility = View.GONE
        }

        // The listener below is set in every case, but a notification without a link hides the
        // button, so only a present link can be clicked.
        binding.btnOpenLink.visibility = if (model.link == null) View.GONE else View.VISIBLE
        binding.btnOpenLink.setOnClickListener {
            model.link?.executeAction(requireContext())
        }

        // The read state is written only when the notification is still unread, so opening it
        // again does not write again.
        if (model.isUnread) {
            dataProvider.markAsRead(model)
        }
    }
}
