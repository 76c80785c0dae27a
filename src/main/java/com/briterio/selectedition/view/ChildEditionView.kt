/*
 * List item view for one Edition. bind shows the alias and loads the app icon with Picasso, and
 * setSelected adds or removes a highlight background on the image container. Each call looks up
 * child views by id, so the layout must contain txtName, imgAppIcon and imageContainer.
 */
package com.briterio.selectedition.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import co.novemberfive.android.application.util.ScreenUtils
import co.novemberfive.android.collections.bindable.view.IBindableView
import com.briterio.base.util.StyleUtil
import com.briterio.edition.model.database.entity.Edition
import com.briterio.selectedition.R
import com.squareup.picasso.Picasso

class ChildEditionView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr), IBindableView<Edition> {

    override fun bind(model: Edition) {
        this.findViewById<TextView>(R.id.txtName).text = model.edition_alias
        // The icon URL is requested for an 80dp size converted to pixels. A missing app_icon gives
        // null.
        val imageUrl = model.app_icon?.getUrl(ScreenUtils.dp2px(context, 80f).toInt())

        // When there is no URL, setting resource 0 clears the image, so a reused view does not
        // keep another edition's icon.
        if (imageUrl != null)
            Picasso.get().load(imageUrl).into(this.findViewById<ImageView>(R.id.imgAppIcon))
        else
            this.findViewById<ImageView>(R.id.imgAppIcon).setImageResource(0)
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)

        if (selected) {
            // The highlight drawable is the background attribute taken from the
            // edition_switcher_selector style.
            val drawable = StyleUtil.getDrawableFromStyle(context, R.style.edition_switcher_selector, android.R.attr.background)
            this.findViewById<FrameLayout>(R.id.imageContainer).background = drawable
        } else {
            this.findViewById<FrameLayout>(R.id.imageContainer).background = null
        }
    }
}
