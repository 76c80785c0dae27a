/*
 * A list row view that shows one push notification as a read or unread entry. The binding is
 * created in onFinishInflate, so the row must be inflated from XML before bind is called. bind
 * fills the text, a relative date and an optional image, picks the read or unread styles and the
 * unread dot, and sets a click that opens the notification's detail path through the app.
 * applyStyle pulls typeface, size, colour and all-caps from a style resource, each with its own
 * fallback.
 */
package com.briterio.notificationcenter.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import co.novemberfive.android.application.util.ScreenUtils
import co.novemberfive.android.application.util.TypefaceUtils
import co.novemberfive.android.collections.bindable.view.IBindableView
import com.briterio.base.CoreApp
import com.briterio.base.util.StyleUtil
import com.briterio.notification.entity.PushNotification
import com.briterio.notificationcenter.R
import com.briterio.notificationcenter.databinding.NotificationcenterLiNotificationBinding
import com.squareup.picasso.Picasso

class PushNotificationListItem @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr),
    IBindableView<PushNotification> {

    private lateinit var binding: NotificationcenterLiNotificationBinding

    override fun onFinishInflate() {
        super.onFinishInflate()
        binding = NotificationcenterLiNotificationBinding.bind(this)
    }

    override fun bind(model: PushNotification) {
        binding.txtTitle.text = model.title
        binding.txtBody.text = model.body
        binding.txtDate.text = model.formatDateRelative(context)


        // A blank URL counts as no image, so a recycled row never keeps a loaded picture.
        val imageUrl = model.image
            ?.getUrl(ScreenUtils.dp2px(context, 48f).toInt())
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

        // Each value is assigned exactly once in both branches, which lets them be vals.
        val titleStyle: Int
        val bodyStyle: Int
        val visibility: Int

        if (model.isUnread) {
            visibility = View.VISIBLE
            titleStyle = R.style.notification_unread_title
            bodyStyle = R.style.notification_unread_body
        } else {
            visibility = View.GONE
            titleStyle = R.style.notification_read_title
            bodyStyle = R.style.notification_read_body
        }

        binding.imgUnreadIndicator.visibility = visibility

        applyStyle(binding.txtTitle, titleStyle)
        applyStyle(binding.txtBody, bodyStyle)

        // The click listener is replaced on every bind, so a recycled row always opens the
        // notification it currently shows.
        val app = CoreApp.from(context)
        setOnClickListener {
            val uri = app.uriBuilder.setPath(
                "notifications/${model.id}"
            ).build()
            app.open(context, uri)
        }
    }

    private fun applyStyle(textView: TextView, styleId: Int) {

        // If the style has no typeface attribute this is null, and the text view keeps its current
        // typeface.
        val typefaceId = StyleUtil.getStringFromStyle(context, styleId, R.attr.typeface)
        // The fallback is 12dp converted to pixels, for example 36 on a 3x density screen.
        val fontSize = StyleUtil.getDimenFromStyle(
            context, styleId,
            android.R.attr.textSize, ScreenUtils
                .dp2px(context, 12f)
                .toInt()
        )
        // A style without a text colour falls back to white.
        val fontColor =
            StyleUtil.getColorFromStyle(context, styleId, android.R.attr.textColor, Color.WHITE)

        // A boolean attribute set to true reads back as -1
        val allCaps =
            StyleUtil.getIntFromStyle(context, styleId, android.R.attr.textAllCaps, 0) == -1

        val typeface = typefaceId?.let { TypefaceUtils.load(context, it) } ?: textView.typeface

        textView.typeface = typeface
        // The size is already in pixels, so the pixel unit is used; passing it as sp would scale
        // it a second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize)
        textView.setTextColor(fontColor)
        textView.isAllCaps = allCaps
    }
}
