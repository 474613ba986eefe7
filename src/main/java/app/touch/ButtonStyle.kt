package app.touch

import android.widget.TextView
import androidx.core.content.ContextCompat
import app.touch.ViewUtils.setSelectableForeground
import com.calvalio.CAL.R

/**
 * The shared look of a text button built in code: a rounded filled background with the
 * theme's touch ripple on top.
 */
fun TextView.applyButtonStyle() {
    background = ContextCompat.getDrawable(context, R.drawable.applied_button_background)
    setSelectableForeground()
}
