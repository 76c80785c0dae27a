// Stand-in for the text view widget: an AppCompatTextView.
package co.novemberfive.android.ui.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class NoveTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs)
