/*
 * Runs a search bar that shows either one search field or a pair of fields, filled from a `Search`
 * model. `bindSearch` detaches the text watchers, may swap the pair, styles the background and
 * right button, expands to the pair layout when two fields arrive, binds each field, and then
 * reattaches the watchers, so text set while binding is not reported back. Watchers report edits
 * to `listener.onResult` with a field index, while focus, clear-icon taps and the right button
 * report numeric handles through `onDelayed`. The `watchers` and `textFields` maps,
 * `focusedEditText` and the swappable `firstEditText`/`secondEditText` references are shared by
 * all of these paths.
 */
package com.calvalio.droid.search.views

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.widget.EditText
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager

import com.calvalio.CAL.R
import com.calvalio.droid.shared.model.cpp.search.Search
import com.calvalio.droid.shared.model.cpp.search.SearchTextField
import com.calvalio.droid.shared.util.AppUtils
import com.calvalio.droid.shared.util.ColorUtils
import com.calvalio.droid.shared.util.DimensionUtils
import com.calvalio.droid.shared.util.ImageLoader

import app.callback.DelayedCallback

import app.spans.CenteredImageSpan

import app.transit.motion.ViewAnimations

import app.ui.binding.SearchViewBinding

import kotlin.math.roundToInt

class SearchView
constructor(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs),
    TextView.OnEditorActionListener {
    // The view starts `COLLAPSED`, and in this class only `expand` changes the state.
    enum class SearchViewState {
        EXPANDED,
        COLLAPSED
    }

    private val binding = SearchViewBinding.inflate(LayoutInflater.from(context), this)
    // Holds one watcher per field, so repeated attach calls reuse the same instance and can remove
    // it before adding it again.
    private val watchers = HashMap<EditText, TextWatcher>()
    // Holds the last model bound to each field, read on focus and on clear taps to find the
    // handles to report.
    private val textFields = HashMap<EditText, SearchTextField>()
    private var state = SearchViewState.COLLAPSED
    var listener: DelayedCallback? = null
    private var focusedEditText: EditText? = null
    // One drawable is shared by all three fields, and each bind recolours it, so the last bound
    // field's text colour applies everywhere.
    private var clearDrawable: Drawable
    // These start as the origin and destination edits, but `switchDirections` swaps them, so
    // `firstEditText` keeps naming whichever field sits on top.
    var firstEditText: EditText
    var secondEditText: EditText

    init {
        firstEditText = binding.originEdit
        secondEditText = binding.destinationEdit
        clearDrawable = ContextCompat.getDrawable(context, R.drawable.dismiss)!!
        clearDrawable = DrawableCompat.wrap(clearDrawable)
        initEditText(firstEditText)
        initEditText(secondEditText)
        // Focus, touch and editor listeners are installed here once, before any bind.
        initEditText(binding.singleSearchEdit)
    }

    fun attachAllWatchers() {
        val singleEdit = binding.singleSearchEdit
        attachWatcher(singleEdit)
        attachWatcher(firstEditText)
        attachWatcher(secondEditText)
    }

    // Removing the watcher before adding it keeps a single registration even when attach runs
    // twice without a detach.
    private fun attachWatcher(editText: EditText) {
        val watcher = (watchers[editText] ?: object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(editable: Editable?) {
                // Every change is reported, including a change to empty text, and the clear icon
                // shows only while the text is non-empty.
                var drawable: Drawable? = clearDrawable
                if (editable != null) {
                    // The index is computed when the change happens, so after a swap it follows
                    // the field's current position.
                    listener?.onResult(indexOfEditText(editText), editable.toString())
                    if (editable.isEmpty()) {
                        drawable = null
                    }
                } else {
                    drawable = null
                }
                editText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
            }
        }).also {
            watchers[editText] = it
        }
        editText.removeTextChangedListener(watcher)
        editText.addTextChangedListener(watcher)
    }

    private fun bindTextField(text: EditText, field: SearchTextField) {
        textFields[text] = field
        // This value becomes the field's text, not its hint, and gains an icon prefix when the
        // model has an icon.
        var hint: CharSequence = field.text
        val textColor = field.textColor.get(context)
        text.setTextColor(textColor)
        text.setHintTextColor(ColorUtils.withAlpha(0xB3, textColor))
        text.hint = field.placeholder
        clearDrawable.setColorFilter(PorterDuffColorFilter(textColor, PorterDuff.Mode.SRC_ATOP))
        val icon = field.icon
        if (icon != null) {
            @Suppress("NAME_SHADOWING") val drawable = ImageLoader.getDrawableByName(
                context,
                icon.name
            )
            val dpToPixels = DimensionUtils.dpToPixelsInt(15, context)
            // Keeps the icon's aspect ratio at a height of 15dp. For example, a 24x12 image at
            // 45px height gets a width of 90.
            val width = (drawable.intrinsicWidth * dpToPixels / (drawable.intrinsicHeight
                .toFloat())).roundToInt()
            drawable.mutate().setBounds(0, 0, width, dpToPixels)
            drawable.colorFilter = PorterDuffColorFilter(textColor, PorterDuff.Mode.SRC_ATOP)
            // The two leading spaces give the image span a character to replace at index 0, plus a
            // gap before the text, so "Home" becomes "  Home".
            hint = SpannableString("  $hint").apply {
                setSpan(
                    CenteredImageSpan(drawable),
                    0,
                    1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
        // Text is set only when it differs, so an unchanged field keeps its cursor, and the
        // span-free `toString` still matches the spaced text.
        val textBinder = text.text.toString() != hint.toString()
        if (textBinder) {
            text.setText(hint)
        }
        if (field.isEnabled) {
            // Selecting all only after replacing the text lets the next keystroke overwrite the
            // new value.
            if (textBinder) {
                text.selectAll()
            }
            focusEditText(text)
        } else {
            if (text.hasFocus()) {
                text.clearFocus()
            }
        }
    }

    // Only the field currently named `secondEditText` gets 1, and both the top field and the
    // single field get 0.
    private fun indexOfEditText(text: EditText): Int {
        return if (text === secondEditText) {
            1
        } else {
            0
        }
    }

    // Index 2 is the right drawable (order is left, top, right, bottom). The hit zone is twice the
    // icon width from the right edge, e.g. width 1000 and icon width 40 accept x above 920.
    private fun isClearIconTouched(text: EditText, event: MotionEvent, index: Int): Boolean {
        val clearIcon = text.compoundDrawables[index]
        return clearIcon != null && event.x > text.width - clearIcon.bounds.width() * 2
    }

    // The watcher stays in the map so the next attach reuses it.
    private fun detachWatcher(text: EditText) {
        val watcher = watchers[text]
        if (watcher != null) {
            text.removeTextChangedListener(watcher)
        }
    }

    fun bindSearch(search: Search) {
        detachAllWatchers()
        if (search.animation === Search.SearchAnimation.SWITCH_DIRECTIONS) {
            switchDirections()
        }
        val green = search.backgroundColor.get(context)
        setBackgroundColor(green)
        binding.rightButton.visibility = if (search.rightButton != null) VISIBLE else GONE
        search.rightButton?.let { button ->
            binding.rightButton.setOnClickListener {
                // A button without a handle does nothing when clicked.
                listener?.onDelayed(button.handle?.toLong() ?: return@setOnClickListener)
            }
            binding.rightButton.contentDescription = button.accessibilityLabel
            binding.rightButton.setImageDrawable(
                ImageLoader.getDrawableByName(
                    context,
                    button.imageName
                )
            )
            binding.rightButton.setColorFilter(
                PorterDuffColorFilter(
                    button.color
                        .get(context), PorterDuff.Mode.SRC_IN
                )
            )
        }

        // Two fields switch the view to the pair layout, expanding only once. Otherwise the first
        // field goes into the single edit, and an empty list leaves that edit untouched.
        if (search.searchTextFields.size == 2) {
            if (state == SearchViewState.COLLAPSED) {
                expand()
            }
            val originField = search.searchTextFields[0]
            val destinationField = search.searchTextFields[1]
            bindTextField(firstEditText, originField)
            bindTextField(secondEditText, destinationField)
        } else {
            search.searchTextFields.firstOrNull()?.let { bindTextField(binding.singleSearchEdit, it) }
        }
        binding.leftImage.visibility = if (search.icon == null) GONE else VISIBLE
        search.icon?.let {
            // The "origin_destination" icon hides the left image instead of showing it.
            if (it.name == "origin_destination") {
                binding.leftImage.visibility = GONE
            } else {
                binding.leftImage.setImageModel(it)
            }
        }
        attachAllWatchers()
    }

    fun reset() {
        detachAllWatchers()
        // Clearing the map makes the next attach create new watchers.
        watchers.clear()
    }

    fun expand() {
        val expandConstraintSet = ConstraintSet()
        expandConstraintSet.clone(this)
        expandConstraintSet.setVisibility(R.id.origin_destination, VISIBLE)
        expandConstraintSet.setVisibility(R.id.editDestination, VISIBLE)
        expandConstraintSet.setVisibility(R.id.editOrigin, VISIBLE)
        expandConstraintSet.setVisibility(R.id.leftImage, GONE)
        expandConstraintSet.setVisibility(R.id.singleSearchEditText, GONE)
        val newHeight =
            resources.getDimensionPixelSize(R.dimen.expandable_search_expanded_height) +
                paddingTop + paddingBottom
        // A damping ratio of 1 with high stiffness moves the height to the expanded size plus
        // padding without overshoot.
        val textPropertyAnimator = SpringAnimation(
            this, ViewAnimations.heightProperty,
            newHeight.toFloat()
        )
        textPropertyAnimator.spring.setStiffness(10000f)
            .setDampingRatio(1f)
        textPropertyAnimator.start()
        // The listener is notified before the new constraints are applied and the state is marked.
        listener?.onCancelled()
        expandConstraintSet.applyTo(this)
        state = SearchViewState.EXPANDED
    }

    fun focusEditText(editText: EditText) {
        // A field already recorded as focused is skipped, so the keyboard is not requested again.
        if (focusedEditText === editText) {
            return
        }
        if (!editText.hasFocus()) {
            editText.requestFocus()
        }
        AppUtils.showKeyboard(editText)
        focusedEditText = editText
    }

    fun initEditText(editText: EditText) {
        // On blur, `focusedEditText` is cleared only if it still names this field. On focus, the
        // model's secondary handle is reported and the clear icon appears when there is text.
        editText.onFocusChangeListener = OnFocusChangeListener { _, hasFocus ->
            if (!hasFocus && focusedEditText === editText) {
                focusedEditText = null
            }
            editText.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                if (hasFocus) {
                    textFields[editText]?.secondaryNativeHandle?.let {
                        listener?.onDelayed(
                            it.toLong()
                        )
                    }
                    if (editText.text.isEmpty()) null else clearDrawable
                } else null,
                null
            )
        }
        // Tapping the right compound drawable clears the field
        editText.setOnTouchListener { _, event ->
            if (isClearIconTouched(editText, event, 2)) {
                // If watchers are attached, this reports empty text before the field's
                // `nativeHandle` is reported, and returning true consumes the touch.
                editText.setText("")
                textFields[editText]?.nativeHandle?.let { listener?.onDelayed(it.toLong()) }
                return@setOnTouchListener true
            }
            false
        }
        editText.setOnEditorActionListener(this)
        editText.setSelectAllOnFocus(true)
    }

    fun detachAllWatchers() {
        val singleEdit = binding.singleSearchEdit
        detachWatcher(singleEdit)
        detachWatcher(firstEditText)
        detachWatcher(secondEditText)
    }

    // Runs a 200ms animated swap: the top field is pinned below the other one, the margins trade
    // places, and then the references swap, so `firstEditText` again names the top field.
    fun switchDirections() {
        TransitionManager.beginDelayedTransition(this, AutoTransition().setDuration(200))
        val constraintSet = ConstraintSet()
        constraintSet.clone(this)
        constraintSet.connect(firstEditText.id, ConstraintSet.TOP, secondEditText.id, ConstraintSet.BOTTOM)
        constraintSet.connect(firstEditText.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
        constraintSet.connect(secondEditText.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
        constraintSet.clear(secondEditText.id, ConstraintSet.BOTTOM)

        // swap layout params
        val secondLayoutParams = secondEditText.layoutParams as LayoutParams
        constraintSet.setMargin(firstEditText.id, ConstraintSet.TOP, secondLayoutParams.topMargin)
        constraintSet.setMargin(firstEditText.id, ConstraintSet.BOTTOM, secondLayoutParams.bottomMargin)

        val firstLayoutParams = firstEditText.layoutParams as LayoutParams
        constraintSet.setMargin(secondEditText.id, ConstraintSet.TOP, firstLayoutParams.topMargin)
        constraintSet.setMargin(secondEditText.id, ConstraintSet.BOTTOM, firstLayoutParams.bottomMargin)
        constraintSet.applyTo(this)
        val tmp: EditText = secondEditText
        secondEditText = firstEditText
        firstEditText = tmp
    }

    // The keyboard is hidden for any editor action, and returning false leaves the default
    // handling of that action in place.
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        v?.let { AppUtils.hideKeyboard(it) }
        return false
    }
}
