package bottomsheets

import android.content.Context
import com.calvalio.CAL.R
import com.calvalio.droid.bottom_sheet.service.TransitBottomSheetBusinessService
import com.cocosw.bottomsheet.BottomSheet
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * Shows the native action sheet behind a context handle (what a view model hands over) as a
 * bottom sheet: its title and one row per action. A tapped row goes back to native; closing the
 * sheet releases the protocol.
 */
class TransitBottomSheet(private val context: Context) {
    fun show(actionSheetContext: Long) {
        val service = TransitBottomSheetBusinessService(CoroutineScope(Dispatchers.IO))
        service.createProtocolIfNeeded(actionSheetContext)
        service.createActionSheetObservable()
            .firstElement()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ sheet ->
                val builder = BottomSheet.Builder(context, R.style.BottomSheet_StyleDialog)
                if (!sheet.title.isNullOrEmpty()) {
                    builder.title(sheet.title)
                }
                sheet.actions.forEachIndexed { index, action -> builder.sheet(index, action.title) }
                // An action's native handle is what native expects back for the tap.
                builder.listener { _, which -> sheet.actions.getOrNull(which)?.timeout?.let { service.tapAction(it) } }
                builder.setOnDismissListener { service.dismissInBackground() }
                builder.show()
            }, { service.dismissInBackground() })
    }
}
