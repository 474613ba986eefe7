package bottomsheets

import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.calvalio.droid.bottom_sheet.service.TransitBottomSheetBusinessService
import com.calvalio.droid.shared.model.cpp.ActionSheet
import com.calvalio.droid.shared.util.DimensionUtils
import com.google.android.material.bottomsheet.BottomSheetDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

/**
 * The action sheet a screen's native protocol asks for: one row per action of the sheet, under
 * its title. A tap hands the action to native and closes the sheet; closing releases the
 * protocol.
 */
class TransitBottomSheet(context: Context) : BottomSheetDialog(context) {
    private val scope = MainScope()
    private val service = TransitBottomSheetBusinessService(scope)
    private var subscription: Disposable? = null
    private val list = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }

    fun init(actionSheetContext: Long) {
        setContentView(list)
        service.createProtocolIfNeeded(actionSheetContext)
        subscription = service.createActionSheetObservable()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ sheet -> bind(sheet) }, { dismiss() })
        setOnDismissListener {
            subscription?.dispose()
            service.dismissInBackground()
            scope.cancel()
        }
        show()
    }

    private fun bind(sheet: ActionSheet) {
        list.removeAllViews()
        val padding = DimensionUtils.dpToPixelsInt(16, context)
        sheet.title?.let { list.addView(row(it, padding)) }
        for (action in sheet.actions) {
            val row = row(action.title, padding)
            row.setTextColor(action.color.get(context))
            row.setOnClickListener {
                // An action without a native handle (a cancel row) only closes the sheet.
                action.timeout?.let { service.tapAction(it) }
                dismiss()
            }
            list.addView(row)
        }
    }

    private fun row(text: String, padding: Int): TextView {
        val view = TextView(context)
        view.text = text
        view.gravity = Gravity.CENTER
        view.setPadding(padding, padding, padding, padding)
        return view
    }
}
