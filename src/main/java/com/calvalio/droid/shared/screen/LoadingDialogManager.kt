/*
 * Shows one app-wide loading dialog after a half-second delay and hides it on request. show()
 * posts showIfAttached to the main looper, and hide() cancels every pending post and dismisses the
 * dialog if it is showing. A dialog is built by createLoadingDialog for a context and reused while
 * later shows pass that same context instance.
 */
package com.calvalio.droid.shared.screen

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import app.drawables.ArcSpinnerDrawable
import com.calvalio.CAL.R
import androidx.core.content.ContextCompat

object LoadingDialogManager
{
	private var loadingDialog: Dialog? = null
	private var dialogContext: Context? = null
	// Bound to the main looper, so the delayed show always runs on the UI thread.
	private val handler = Handler(Looper.getMainLooper())

	fun show(context: Context, fragment: Fragment)
	{
		// Delayed so that a hide() within half a second keeps the dialog from appearing
		handler.postDelayed({ showIfAttached(fragment, context) }, 500)
	}

	fun hide()
	{
		// A null token removes every pending show, including ones posted by other fragments.
		handler.removeCallbacksAndMessages(null)

		try
		{
			if (loadingDialog?.isShowing == true && loadingDialog?.window != null)
			{
				loadingDialog?.dismiss()
			}
		}
		catch (e: IllegalArgumentException)
		{
			// An exception from dismiss() is swallowed, so hide() never throws.
			return
		}
	}

	private fun showIfAttached(fragment: Fragment, context: Context)
	{
		// Checked when the delay ends, because the fragment may have been removed during the half
		// second.
		if (!fragment.isAdded || fragment.isDetached || fragment.isRemoving) return
		// Built for the context given and reused while that context stays the same.
		if (loadingDialog == null || dialogContext !== context)
		{
			loadingDialog = createLoadingDialog(context)
			dialogContext = context
		}
		loadingDialog?.show()
	}

	@SuppressLint("InflateParams")
	@JvmStatic
	fun createLoadingDialog(context: Context): AlertDialog
	{
		// Inflating with a null root is what the suppressed lint warning refers to.
		return LayoutInflater.from(context).inflate(R.layout.loading, null).run {
			background = null
			val progressRadius = context.resources.getDimension(R.dimen.progress_width)
			val progressDrawable = ArcSpinnerDrawable(ContextCompat.getColor(context, R.color.text), progressRadius)
			// The spinner starts animating when the dialog is built, not when it is shown.
			progressDrawable.start()
			findViewById<ImageView>(R.id.loadingSpinner)
				.setImageDrawable(progressDrawable)
			AlertDialog.Builder(context, R.style.DialogStyle)
				.setView(this)
				.setCancelable(true)
				.create()
		}
	}
}
