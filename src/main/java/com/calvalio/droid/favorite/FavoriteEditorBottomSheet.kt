/*
 * Shows an editor for one favorite, with a name field and a grid of icon choices, driven by a view
 * model whose handle comes from the fragment arguments. setUpViews starts the view model with that
 * handle, and onViewModelLoaded subscribes to three streams. The editor stream fills the title,
 * name field and buttons, the list stream fills the icon grid and wires Save, and the navigation
 * stream opens the upsell screen. Icon taps, name edits, Save and Remove report back through
 * viewModel.changeName and updateSelection. Save and Remove also notify the optional Callback and
 * then dismiss the sheet.
 */
package com.calvalio.droid.favorite

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calvalio.CAL.R
import com.calvalio.droid.favorite.service.FavoriteEditorBusinessService
import com.calvalio.droid.favorite.service.FavoriteEditorViewModel
import com.calvalio.droid.royale.UpsellScreen
import com.calvalio.droid.shared.model.cpp.AnalyticsSource
import com.calvalio.droid.shared.model.cpp.FavoriteEditor
import com.calvalio.droid.shared.model.cpp.FavoriteEditorItem
import com.calvalio.droid.shared.model.cpp.FavoriteEditorList
import com.calvalio.droid.shared.model.cpp.NavigationEvent
import com.calvalio.droid.shared.model.cpp.Placemark
import com.calvalio.droid.shared.model.cpp.Placemark.FavoriteType
import com.calvalio.droid.shared.screen.BasicViewModuleBottomSheet
import com.calvalio.droid.shared.util.AppUtils
import com.calvalio.droid.shared.util.ColorUtils
import com.calvalio.droid.shared.util.DimensionUtils
import extensions.setClickListener

/**
 * The sheet is its own TextWatcher, so the same instance is added and removed as the listener on
 * the name field.
 */
class FavoriteEditorBottomSheet : BasicViewModuleBottomSheet<FavoriteEditorViewModel>(
    R.layout.bottom_sheet_favorite_editor,
    true,
    FavoriteEditorViewModel::class.java
), TextWatcher {
    /**
     * Holds the latest list from the view model; icon taps change its selectedIndex in place so
     * that Save reads the current choice.
     */
    private var itemList: FavoriteEditorList? = null
    /**
     * Holds the latest editor model; Save and afterTextChanged read it, and it stays null until
     * the first editor emission.
     */
    private var editor: FavoriteEditor? = null
    /**
     * Gets 0 as the last argument after Save and -1 after Remove.
     */
    var callback: Callback? = null
    private lateinit var layoutManager: GridLayoutManager

    /**
     * Stays true until setupEditorFields first completes, so an empty field on that first pass is
     * still filled from the model.
     */
    private var firstBind = true

    /**
     * Runs for taps on cells that have a favoriteId; it moves the highlight locally and also
     * forwards the tapped id to the view model.
     */
    private val adapter: FavoriteEditorAdapter = FavoriteEditorAdapter { tappedItem: FavoriteEditorItem ->
        val current = itemList ?: return@FavoriteEditorAdapter
        val old = current.selectedIndex

        // With no current selection, a tap is ignored completely and the view model is not told.
        if (old < 0) return@FavoriteEditorAdapter

        val favoriteId = tappedItem.favoriteId?.toLong() ?: return@FavoriteEditorAdapter
        val addedIndex = current.availableIcons.indexOf(tappedItem)

        // The highlight moves only for an available icon that is found in availableIcons and is
        // not already selected; the view model is still told about every other tap.
        if (tappedItem.isAvailable && addedIndex >= 0 && old != addedIndex) {
            current.selectedIndex = addedIndex
            updateCellHighlight(old, false)
            updateCellHighlight(addedIndex, true)
        }
        viewModel.updateSelection(favoriteId)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
    }

    /**
     * Splits the space left after both side spacings and five 56dp icons into FAVORITES_PER_ROW
     * gaps. For example, at a width of 1080px, 48px spacing and 168px per icon, (1080 - 96 - 840)
     * / 5 = 28px, with integer division rounding down.
     */
    private fun computeColumnWidth(): Int {
        val activity = this.activity ?: return DimensionUtils.dpToPixelsInt(16, context)

        val displayMetrics = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(displayMetrics)

        return (displayMetrics.widthPixels  // Screen width
                - activity.resources.getDimension(R.dimen.favorite_bottom_sheet_spacing).toInt() * 2
                - DimensionUtils.dpToPixelsInt(56, activity) * FAVORITES_PER_ROW) / FAVORITES_PER_ROW
    }

    private fun postSectionHeaderUpdate(itemList: FavoriteEditorList) {
        val icon_list = requireView().findViewById<RecyclerView>(R.id.icon_list)

        // Posting waits until the RecyclerView has laid out the new list, so findViewByPosition
        // can return the header rows.
        icon_list.post { positionSectionHeaders(itemList) }
    }

    // Moves the divider to the row of each section header
    private fun positionSectionHeaders(itemList: FavoriteEditorList) {
        // There is a single divider view, so when several String headers are on screen, each one
        // overwrites translationY and the last one wins. Headers that are not laid out return null
        // and are skipped.
        for ((position, item) in itemList.buildItemList().withIndex()) {
            if (item is String) {
                val view = layoutManager.findViewByPosition(position)
                if (view != null) {
                    val divider = requireView().findViewById<View>(R.id.divider)
                    divider.translationY = view.top.toFloat()
                    divider.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Nothing loads when the argument is absent, for example for a sheet built without
     * createWithContext.
     */
    override fun setUpViews() {
        val args = this.arguments
        if (args != null && args.containsKey(VIPER_CONTEXT_KEY)) {
            viewModel.performActionAsync(args.getLong(VIPER_CONTEXT_KEY))
        }
    }

    /**
     * Called on each editor emission that has a placemarkId, so it must stay idempotent: it
     * re-sets the listeners and changes text only when the value differs.
     */
    private fun setupEditorFields(model: FavoriteEditor) {
        val bottomSheetEditText = requireView().findViewById<EditText>(R.id.editText)
        // The watcher is detached while setText runs, so that programmatic text does not come back
        // through afterTextChanged into viewModel.changeName; it is re-attached further down.
        bottomSheetEditText.removeTextChangedListener(this)
        val edit = requireView().findViewById<EditText>(R.id.editText)
        edit.highlightColor = ColorUtils.withAlpha(40, edit.highlightColor)
        val editText: Editable = edit.text
        val textLength: Int = editText.toString().length
        // After the first bind, a field the user has emptied stays empty and shows only the
        // placeholder hint. Before that, an empty model name puts the placeholder in as real text.
        if (textLength == 0 && !firstBind) {
            edit.hint = model.favoriteNamePlaceholder
        } else if (model.favoriteName.isEmpty()) {
            edit.setText(model.favoriteNamePlaceholder)
        } else if (edit.text.toString() != model.favoriteName) {
            edit.setText(model.favoriteName)
        }

        edit.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus -> onTextFocusChanged(v, hasFocus) }

        requireView().findViewById<ImageView>(R.id.pencil)
            .setOnClickListener { view: View? -> focusTextField(view) }

        requireView().findViewById<EditText>(R.id.editText).addTextChangedListener(this)
        val fav_title = requireView().findViewById<TextView>(R.id.fav_title)
        if (fav_title.text != model.title) {
            val textView = requireView().findViewById<TextView>(R.id.fav_title)
            textView.text = model.title
        }

        val favoriteId = model.favoriteId
        // The Remove button is only made visible here and never hidden again, so it shows once any
        // emission has carried a favoriteId.
        if (favoriteId != null) {
            requireView().findViewById<TextView>(R.id.removeButton).visibility = View.VISIBLE
        }
        requireView().findViewById<TextView>(R.id.removeButton)
            .setOnClickListener { view: View? -> onRemoveClick(model, view) }
        firstBind = false
    }

    private fun onTextFocusChanged(v: View, hasFocus: Boolean) {
        if (hasFocus) {
            requireView().findViewById<ImageView>(R.id.pencil).visibility = View.GONE
        } else {
            requireView().findViewById<ImageView>(R.id.pencil).visibility = View.VISIBLE
            AppUtils.hideKeyboard(v)
        }
    }

    private fun focusTextField(v: View?) {
        requireView().findViewById<EditText>(R.id.editText).requestFocus()
        AppUtils.showKeyboard(requireView().findViewById<EditText>(R.id.editText))
    }

    /**
     * Clears the current favorite by sending its id to updateSelection, then reports an empty
     * name, type NONE and -1 to the callback.
     */
    private fun onRemoveClick(model: FavoriteEditor, view: View?) {
        val id = model.favoriteId
        if (id != null) {
            viewModel.updateSelection(id.toLong())
        }
        if (callback != null) {
            callback!!.onFavoriteSaved("", FavoriteType.NONE, -1)
        }
        dismiss()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    /**
     * Every edit, including clearing the field, is pushed to the view model; an empty name brings
     * the placeholder back as a hint.
     */
    override fun afterTextChanged(editable: Editable?) {
        val name: String = editable.toString()
        viewModel.changeName(name)
        if (name.isEmpty()) {
            requireView().findViewById<EditText>(R.id.editText).hint =
                editor?.favoriteNamePlaceholder ?: ""
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.activity?.window?.attributes
        // ADJUST_RESIZE lets the window shrink for the keyboard, so the name field and buttons
        // stay reachable.
        this.activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    }

    /**
     * The subscriptions are added to disposables, which ties their lifetime to the base class's
     * handling of that container.
     */
    override fun onViewModelLoaded() {
        val favoriteEditorObservable = viewModel.getFavoriteEditorObservable()

        disposables.add(favoriteEditorObservable.subscribe { data: FavoriteEditor -> this.updateEditor(data) })

        disposables.add(viewModel.favoriteEditorListObservable.subscribe { data: FavoriteEditorList ->
            this.updateItemList(
                data
            )
        })

        disposables.add(viewModel.navigationObservable.subscribe { data: NavigationEvent ->
            this.handleNavigationEvent(
                data
            )
        })
    }

    private fun handleNavigationEvent(data: NavigationEvent) {
        // ShowUpsell is the only known type, and it does nothing when the sheet is detached from
        // its activity; any other type throws and crashes the app.
        when (data.type) {
            "ShowUpsell" -> activity?.let {
                it.startActivity(
                    UpsellScreen.newIntent(
                        it,
                        data.timestamp
                    )
                )
            }

            else -> throw RuntimeException("Unknown navigation event " + data.type)
        }
    }

    override fun onStop() {
        super.onStop()


        // The watcher is re-attached only by setupEditorFields, so edits made after a restart
        // without a new editor emission are not reported.
        requireView().findViewById<EditText>(R.id.editText).removeTextChangedListener(this)
    }

    private fun setupRecyclerView() {
        val iconList = requireView().findViewById<RecyclerView>(R.id.icon_list)
        iconList.adapter = adapter

        layoutManager = GridLayoutManager(this.context, FAVORITES_PER_ROW)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Rows of view type 0 take all five spans, as full-width headers; every other row
                // takes one column.
                return if (adapter.getItemViewType(position) == 0) layoutManager.spanCount else 1
            }
        }
        val sheet = requireView().findViewById<RecyclerView>(R.id.icon_list)
        // Uses the computed column width and 18dp of spacing for the five-column grid.
        sheet.addItemDecoration(
            FavoriteEditorItemDecoration(
                FAVORITES_PER_ROW,
                computeColumnWidth(),
                DimensionUtils.dpToPixelsInt(18, this.context),
                false
            )
        )

        val icon_list = requireView().findViewById<RecyclerView>(R.id.icon_list)

        icon_list.layoutManager = layoutManager
    }

    private fun updateItemList(itemList: FavoriteEditorList) {
        this.itemList = itemList
        // A negative selectedIndex leaves the adapter's previous highlight as it was.
        if (itemList.selectedIndex >= 0) {
            adapter.setHighlightedPosition(itemList.selectedIndex)
        }
        adapter.submitList(itemList.buildItemList())

        val button = requireView().findViewById<View>(R.id.saveButton)
        // The listener is replaced on each list emission, so it closes over the newest itemList.
        button.setClickListener {
            val editor = this@FavoriteEditorBottomSheet.editor
            if (editor != null) {
                val placemarkId = editor.placemarkId
                if (placemarkId != null) {
                    val placemarkIdLong = placemarkId.toLong()

                    val text = requireView().findViewById<EditText>(R.id.editText).text
                    val newName = text.toString()

                    // selectedIndex is negative when the list has no current selection.
                    val item = itemList.availableIcons.getOrNull(itemList.selectedIndex)
                    // A null type is passed on when nothing is selected.
                    val newType = item?.favoriteType
                    viewModel.changeName(newName)

                    viewModel.updateSelection(placemarkIdLong)

                    // The callback gets the name typed in the field and the selected type, with 0
                    // as the last argument.
                    if (callback != null) callback!!.onFavoriteSaved(newName, newType, 0)
                }
            }
            // The sheet dismisses even when there is no editor or placemarkId, and in that case
            // nothing is saved.
            dismiss()
        }
        postSectionHeaderUpdate(
            itemList
        )
    }

    private fun updateCellHighlight(index: Int, highlight: Boolean) {
        // Returns null for rows that are off screen; those are skipped and pick up their state
        // from the adapter when they are bound again.
        val view = layoutManager.findViewByPosition(index)
        if (view != null) {
            val holder = requireView().findViewById<RecyclerView>(R.id.icon_list)
                .getChildViewHolder(view)
            if (holder is FavoriteEditorIconCellHolder) {
                holder.animateSelection(highlight)
            }
        }
    }

    private fun updateEditor(data: FavoriteEditor) {
        this.editor = data
        requireView().findViewById<Button>(R.id.saveButton).text = data.saveActionLabel
        // Without a placemarkId, the name field, title and pencil are hidden, so only the icon
        // grid and the buttons remain.
        if (data.placemarkId != null) {
            setupEditorFields(data)
        } else {
            requireView().findViewById<TextView>(R.id.fav_title).visibility = View.GONE
            requireView().findViewById<EditText>(R.id.editText).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.pencil).visibility = View.GONE
        }
    }

    interface Callback {
        /**
         * In this class, changed is 0 after Save and -1 after Remove.
         */
        fun onFavoriteSaved(newName: String?, newType: FavoriteType?, changed: Int)
    }

    companion object {
        private const val VIPER_CONTEXT_KEY =
            "com.calvalio.droid.search.FavoriteEditorBottomSheet.viper_context"

        private const val FAVORITES_PER_ROW = 5

        /**
         * Stores the handle under VIPER_CONTEXT_KEY; setUpViews reads it back from there.
         */
        fun createWithContext(contextHandle: Long): FavoriteEditorBottomSheet {
            val args = Bundle()
            args.putLong(VIPER_CONTEXT_KEY, contextHandle)
            val result = FavoriteEditorBottomSheet()
            result.arguments = args
            return result
        }

        @JvmStatic
        fun newInstance(
            placemark: Placemark,
            analyticSource: AnalyticsSource.Source
        ): FavoriteEditorBottomSheet {
            // The handle comes from FavoriteEditorBusinessService for the given placemark and
            // analytics source.
            return createWithContext(
                FavoriteEditorBusinessService.contextForPlacemark(
                    placemark,
                    analyticSource
                )
            )
        }
    }
}
