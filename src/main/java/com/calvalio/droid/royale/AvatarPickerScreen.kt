/*
 * Runs an avatar picker where the user chooses an emoji avatar, a color and a username, all driven
 * by an AvatarPickerViewModel. onViewModelLoaded subscribes to four view-model streams: colors,
 * emojis, the picker result and navigation events. Each emission rebinds its views, and user
 * actions go back to the view model through updateSelection, searchAvatars or onUsernameChanged.
 * Window insets from the activity's decor view show whether the keyboard is up. That switches the
 * layout between searching and editing the username, and springs the emoji list's top padding. The
 * fields colors, picker and pendingReset carry state from one bind call to the next, and the
 * activity's soft input mode is replaced in onCreate and restored in onDestroy.
 */
package com.calvalio.droid.royale

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Dialog
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.HapticFeedbackConstants
import android.view.View
import android.view.WindowInsets
import android.view.WindowManager
import android.view.animation.DecelerateInterpolator
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.dynamicanimation.animation.SpringAnimation
import app.transit.motion.ViewAnimations.Presets as AnimationPresets
import com.calvalio.CAL.R
import com.calvalio.droid.royale.views.AvatarPickerColorView
import com.calvalio.droid.royale.views.AvatarPickerEmojisView
import com.calvalio.droid.royale.views.AvatarPickerSectionButtonsView
import com.calvalio.droid.shared.model.cpp.Colors
import com.calvalio.droid.shared.model.cpp.NavigationEvent
import com.calvalio.droid.shared.model.cpp.royale.AvatarPicker
import com.calvalio.droid.shared.model.cpp.royale.AvatarPickerColors
import com.calvalio.droid.shared.model.cpp.royale.AvatarPickerEmojis
import com.calvalio.droid.shared.screen.BasicViewModuleBaseScreen
import com.calvalio.droid.shared.ui.RoyaleBanner
import com.calvalio.droid.shared.ui.dragtodismisslayout.DragToDismissConstraintLayout
import com.calvalio.droid.shared.util.AppUtils
import com.calvalio.droid.shared.util.ThemeHelper
import com.calvalio.droid.shared.util.ViewAnimations
import animation.AnimationInterpolator
import app.listeners.ColorsListener
import app.listeners.TimeListener
import app.ui.royale.AvatarPickerViewModel
import viewutils.click

/**
 * Implements the insets listener so it can react to the keyboard, and TextWatcher so it can watch
 * the username field itself.
 */
class AvatarPickerScreen
    : BasicViewModuleBaseScreen<AvatarPickerViewModel>(
    R.layout.avatar_picker_screen,
    0,
    AvatarPickerViewModel::class.java
), View.OnApplyWindowInsetsListener, TextWatcher {

    // The activity window's soft input mode, captured in onCreate before it is replaced with
    // ADJUST_RESIZE; onDestroy puts it back only when it is non-null.
    private var savedSoftInputMode: Int? = null
    // Set when the search text becomes empty or the clear button is tapped. The next bindEmojis
    // passes it to the emojis view and then clears it, so it applies to one emojis emission only.
    private var pendingReset = false
    // Padding targets read from dimens in onViewCreated; animateSearchBar springs the emoji list
    // to one of these, or to 0 while search is focused.
    private var defaultPaddingTop: Float = 0f
    private var usernamePaddingTop: Float = 0f
    // True once the padding spring settles at 0, meaning search is focused; the emojis view's
    // onDismiss checks it before hiding the keyboard.
    private var searchHidden: Boolean = false

    // The last background color applied. Null means the next changeBackgroundColor sets colors at
    // once instead of animating.
    @Suppress("ReplaceNotNullAssertionWithElvisReturn")
    private var currentColors: Colors? = null

    // The latest picker result. The color view's onDismiss reads its primaryNativeHandle, and
    // onViewModelLoaded shows loading while it is null.
    @Suppress("ReplaceNotNullAssertionWithElvisReturn")
    private var picker: AvatarPicker? = null

    // The latest colors. bindEmojis reads accentColor from it and the shuffle animation reads
    // coloredAvatars[0]; both get null until bindColors has run.
    @Suppress("ReplaceNotNullAssertionWithElvisReturn")
    private var colors: AvatarPickerColors? = null

    // Stored by ordinal in createForAnalyticSource and read back by index in setUpViews, so
    // reordering entries changes how existing arguments are read.
    enum class AnalyticSource {
        UPSELL,
        MANAGE_ROYALE,
        PROFILE,
        GO,
        ROUTE_DETAILS,
        LEADERBOARD
    }

    // Detaches this screen's watcher while setting the text, so programmatic updates from
    // bindPicker and the shuffle never reach afterTextChanged, then attaches it again.
    private fun setSearchText(text: String) {
        view?.findViewById<EditText>(R.id.usernameField)?.removeTextChangedListener(this)
        view?.findViewById<EditText>(R.id.usernameField)?.setText(text)
        view?.findViewById<EditText>(R.id.usernameField)?.addTextChangedListener(this)
    }

    // Picks one of three layouts from current focus. With search focused, the offset is 0 and the
    // color view, username, pencil and section buttons fade to alpha 0 in 100 ms. With username
    // focused, the offset is usernamePaddingTop and everything fades back to 1. Otherwise the
    // offset is defaultPaddingTop and everything fades to 1.
    private fun animateSearchBar() {
        val fadeOutColorAndSearch = requireView().findViewById<EditText>(R.id.searchField).hasFocus()
        val fadeOut = if (fadeOutColorAndSearch) 0f else 1f
        val offset = when {
            requireView().findViewById<EditText>(R.id.searchField).hasFocus() -> 0f
            requireView().findViewById<EditText>(R.id.usernameField).hasFocus() -> usernamePaddingTop
            else -> defaultPaddingTop
        }
        val animator = SpringAnimation(
            requireView().findViewById<View>(R.id.emojisView),
            AnimationPresets.paddingTopProperty,
            offset
        )
        // Stiffness 1500 with damping 0.75 gives a quick settle with a slight overshoot.
        animator.spring.setStiffness(1500f)
        animator.spring.setDampingRatio(0.75f)
        // Runs only when the spring finishes, so searchHidden turns true only after the list has
        // fully slid up to 0.
        animator.addEndListener { _, _, _, _ ->
            searchHidden = offset == 0f
        }
        animator.start()

        requireView().findViewById<AvatarPickerColorView>(R.id.colorView).animate().alpha(fadeOut).setDuration(100).start()
        requireView().findViewById<EditText>(R.id.usernameField).animate().alpha(fadeOut).setDuration(100).start()
        requireView().findViewById<ImageButton>(R.id.usernamePencil).animate().alpha(fadeOut).setDuration(100).start()
        // The buttons are made visible before fading in, otherwise the fade to 1 would stay
        // unseen; searchHidden is cleared right away instead of waiting for the spring.
        if (fadeOut == 1f) {
            requireView().findViewById<AvatarPickerSectionButtonsView>(R.id.sectionButtons).visibility = View.VISIBLE
            searchHidden = false
        }
        requireView().findViewById<AvatarPickerSectionButtonsView>(R.id.sectionButtons)
            .animate()
            .alpha(fadeOut)
            .setDuration(100)
            .withEndAction {
                // The buttons are hidden only after the fade-out finishes, so they stay visible
                // while they fade.
                if (fadeOut == 0f) {
                    requireView().findViewById<AvatarPickerSectionButtonsView>(R.id.sectionButtons).visibility =
                        View.INVISIBLE
                }
            }.start()
    }

    // Runs for each picker emission. Shuffle sends secondaryNativeHandle and Done sends
    // tertiaryNativeHandle; Done is enabled at full alpha only when that handle exists, and
    // otherwise shows at 0.2 alpha and disabled. Loading shows while picker.isDefault is true.
    private fun bindPicker(picker: AvatarPicker) {
        this.picker = picker

        setSearchText(picker.name)

        // Does nothing when the picker has no secondary handle.
        requireView().findViewById<View>(R.id.shuffleNicknameButton).click(listener = {
            picker.secondaryNativeHandle?.let { viewModel.updateSelection(it) }
        })

        requireView().findViewById<TextView>(R.id.doneButton).alpha =
            (picker.tertiaryNativeHandle?.let { 1.0f } ?: 0.2f)
        requireView().findViewById<TextView>(R.id.doneButton).isEnabled =
            picker.tertiaryNativeHandle != null
        requireView().findViewById<View>(R.id.doneButton).click(listener = {
            if (picker.tertiaryNativeHandle != null) {
                view?.let { AppUtils.hideKeyboard(it) }
                picker.tertiaryNativeHandle?.let { viewModel.updateSelection(it) }
            }
        })

        if (picker.isDefault) {
            showLoading()
        } else {
            hideLoading()
        }

        // Clearing ready here means later picker emissions skip the entrance animation unless
        // ready is set again.
        if (ready) {
            ready = false
            // Waits for the next layout pass before animating, and the listener removes itself
            // first, so it runs once.
            view?.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {

                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    ol: Int,
                    ot: Int,
                    or: Int,
                    ob: Int
                ) {
                    v.removeOnLayoutChangeListener(this)
                    // Raises elevation and slides the view from the translationY set in
                    // onViewCreated, which is topInset, to 0 over 1000 ms.
                    view?.setElevation(resources.getDimension(R.dimen.elevation_view_animation))
                    view?.animate()?.translationY(0f)?.setDuration(1000)
                        ?.setInterpolator(AnimationInterpolator())?.start()

                    // Cycles through the random avatars before settling on the picked one
                    if (picker.randomAvatars.isNotEmpty()) {
                        // Animates an index over 0..size-1. For 5 random avatars it steps 0 to 4
                        // over 2500 ms after a 500 ms delay, and the decelerate interpolator slows
                        // the steps near the end.
                        val shuffleAnim = ValueAnimator.ofInt(0, picker.randomAvatars.size - 1)
                        shuffleAnim.startDelay = 500
                        shuffleAnim.duration = 2500
                        shuffleAnim.interpolator = DecelerateInterpolator()
                        shuffleAnim.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                            override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
                                val index = valueAnimator.animatedValue as Int
                                // Each entry is split on "|" into avatar and name, for example
                                // "A|Bo" gives avatar "A" and name "Bo".
                                val (newAvatar, newName) = if (index < picker.randomAvatars.size) {
                                    picker.randomAvatars[index].split("|")
                                } else {
                                    listOf(colors?.coloredAvatars?.get(0)?.avatarId ?: "", picker.name)
                                }
                                view?.findViewById<AvatarPickerColorView>(R.id.colorView)?.setEmojiText(newAvatar)
                                setSearchText(newName)
                            }
                        })
                        shuffleAnim.addListener(object : Animator.AnimatorListener {
                            override fun onAnimationStart(animator: Animator) {}
                            override fun onAnimationRepeat(animator: Animator) {}
                            override fun onAnimationCancel(animator: Animator) {}
                            // Ends on the real selection: the first colored avatar (empty if none)
                            // and the picker's own name.
                            override fun onAnimationEnd(animator: Animator) {
                                view?.findViewById<AvatarPickerColorView>(R.id.colorView)
                                    ?.setEmojiText(colors?.coloredAvatars?.get(0)?.avatarId ?: "")
                                setSearchText(picker.name)
                            }
                        })
                        // A single tick when the shuffle starts.
                        v.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
                        shuffleAnim.start()
                    }
                }
            })
        }
    }

    // Passes the accent color from the last bindColors, or null if none yet, with the one-shot
    // reset flag, which is then cleared.
    private fun bindEmojis(emojis: AvatarPickerEmojis) {
        requireView().findViewById<AvatarPickerEmojisView>(R.id.emojisView).bindEmojis(
            emojis,
            colors?.accentColor,
            pendingReset
        )
        updateEmptyState(emojis)
        pendingReset = false
    }

    // Stores the colors, then shows the banner only when colors.banner exists, and makes it
    // clickable only when nativeHandle exists. It also tints the color view, the emojis, the
    // search field, the pencil and, in light mode, the button backgrounds.
    private fun bindColors(colors: AvatarPickerColors) {
        this.colors = colors

        val banner = colors.banner
        if (banner == null) {
            requireView().findViewById<RoyaleBanner>(R.id.royaleBanner).visibility = View.GONE
        } else {
            requireView().findViewById<RoyaleBanner>(R.id.royaleBanner)
                .apply {
                    bindBanner(banner)
                    visibility = View.VISIBLE
                    val nativeHandle = colors.nativeHandle

                    if (nativeHandle != null) {
                        // The handle is read again at click time and converted with toLong for
                        // updateSelection.
                        click(listener = { colors.nativeHandle?.let { viewModel.updateSelection(it.toLong()) } })
                    } else {
                        // Clears any listener from an earlier binding that had a handle, so the
                        // banner no longer reacts.
                        setOnClickListener(null)
                        isClickable = false
                    }
                }
        }

        requireView().findViewById<AvatarPickerColorView>(R.id.colorView)
            .setColors(colors)

        requireView().findViewById<AvatarPickerEmojisView>(R.id.emojisView)
            .setAvatarColor(colors.accentColor)

        applyColorTheme(colors)

        // SRC_IN tints the pencil icon with the accent color.
        requireView().findViewById<ImageButton>(R.id.usernamePencil)
            .setColorFilter(
                PorterDuffColorFilter(
                    colors.accentColor.get(
                        requireView().findViewById<ImageButton>(R.id.usernamePencil).context
                    ), PorterDuff.Mode.SRC_IN
                )
            )

        // Only in light mode are the shuffle button and banner backgrounds tinted with the accent;
        // dark mode keeps their own backgrounds.
        if (!ThemeHelper.isDarkMode) {
            requireView().findViewById<Button>(R.id.shuffleNicknameButton)
                .background.setTint(
                    colors.accentColor.get(
                        requireView().findViewById<ImageButton>(R.id.usernamePencil).context
                    )
                )
            requireView().findViewById<RoyaleBanner>(R.id.royaleBanner)
                .background?.setTint(
                    colors.accentColor.get(
                        requireView().findViewById<ImageButton>(R.id.usernamePencil).context
                    )
                )
        }
    }

    // Triggered by the BounceBanner navigation event.
    private fun bounceBanner() {
        AnimationPresets.pressIn(requireView().findViewById<RoyaleBanner>(R.id.royaleBanner))
    }

    // No sections shows the empty text and hides the username field and emoji list as INVISIBLE,
    // which keeps their space, while the pencil goes GONE.
    private fun updateEmptyState(emojis: AvatarPickerEmojis) {
        if (emojis.sections.isEmpty()) {
            requireView().findViewById<TextView>(R.id.emptyText).visibility = View.VISIBLE
            requireView().findViewById<EditText>(R.id.usernameField).visibility = View.INVISIBLE
            requireView().findViewById<AvatarPickerEmojisView>(R.id.emojisView).visibility = View.INVISIBLE
            requireView().findViewById<ImageButton>(R.id.usernamePencil).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.emptyText).visibility = View.GONE
            requireView().findViewById<AvatarPickerEmojisView>(R.id.emojisView).visibility = View.VISIBLE
            requireView().findViewById<EditText>(R.id.usernameField).visibility = View.VISIBLE
            requireView().findViewById<ImageButton>(R.id.usernamePencil).visibility = View.VISIBLE
        }
    }

    // Dispatches on the event's type string; any type not listed throws, so new event types must
    // be added here.
    private fun handleNavigationEvent(event: NavigationEvent) {
        when (event.type) {
            "ShowUpsell" -> {
                core.showUpsell(UpsellScreen.AnalyticSource.AVATAR_PICKER)
            }
            "ShowAlertView" -> {
                showAlertView(event)
            }
            "Dismiss" -> {
                core.showEmptyScreen()
            }
            "BounceBanner" -> {
                bounceBanner()
            }
            else -> throw RuntimeException("Unknown navigation event ${event.type}")
        }
    }

    // The view model builds the dialog; a null result shows nothing.
    private fun showAlertView(event: NavigationEvent) {
        val alert: Dialog? = viewModel.buildNavigationAlert(
            event,
            context
        )
        alert?.show()
    }

    // Returns early when the fragment has no context; otherwise tints the search container
    // background and the empty text.
    fun applyColorTheme(colors: AvatarPickerColors) {
        val context = context ?: return
        requireView().findViewById<FrameLayout>(R.id.searchFieldContainer)
            .background.setTint(colors.filterTextFieldBackgroundColor.get(context))
        requireView().findViewById<TextView>(R.id.emptyText)
            .setTextColor(colors.accentColor.get(context))
    }

    // When the skin tone picker is open, this closes it and returns true; otherwise it defers to
    // the base class.
    override fun isFullScreen(): Boolean {
        if (requireView().findViewById<AvatarPickerEmojisView>(R.id.emojisView).isSkinTonePickerVisible) {
            requireView().findViewById<AvatarPickerEmojisView>(R.id.emojisView).hideSkinTonePicker()
            return true
        }
        return super.isFullScreen()
    }

    // The viper context key wins over the analytic source. With no arguments, or neither key
    // present, the source is UPSELL.
    override fun setUpViews() {
        arguments?.let {
            if (it.containsKey(KEY_VIPER_CONTEXT)) {
                viewModel.selectAvatarId(it.getLong(KEY_VIPER_CONTEXT))
            } else if (it.containsKey(KEY_ANALYTIC_SOURCE)) {
                viewModel.selectAvatarFromSource(AnalyticSource.values()[it.getInt(KEY_ANALYTIC_SOURCE)])
            } else {
                viewModel.selectAvatarFromSource(AnalyticSource.UPSELL)
            }
        } ?: run {
            viewModel.selectAvatarFromSource(AnalyticSource.UPSELL)
        }
    }

    // Loading shows only before any picker arrives. Colors is subscribed first, so any value it
    // delivers at once is stored before bindEmojis reads colors. Each subscription goes into
    // disposables2.
    override fun onViewModelLoaded() {
        if (picker == null) {
            showLoading()
        }

        viewModel.getColorsObservable().subscribe {
            bindColors(it)
        }.let {
            disposables2.add(it)
        }

        viewModel.getEmojisObservable().subscribe {
            bindEmojis(it)
        }.let {
            disposables2.add(it)
        }

        viewModel.getGeneralResultObservable().subscribe {
            bindPicker(it)
        }.let {
            disposables2.add(it)
        }

        viewModel.getNavigationObservable().subscribe {
            handleNavigationEvent(it)
        }.let {
            disposables2.add(it)
        }
    }

    override fun beforeTextChanged(
        text: CharSequence?,
        startIndex: Int,
        oldCount: Int,
        newCount: Int
    ) {
    }

    override fun onTextChanged(
        text: CharSequence?,
        startIndex: Int,
        beforeCount: Int,
        newCount: Int
    ) {
    }

    // Forwards text only while the username field is focused, so edits made from code are not
    // reported as user changes.
    override fun afterTextChanged(text: Editable?) {
        if (requireView().findViewById<EditText>(R.id.usernameField).isFocused) {
            viewModel.onUsernameChanged(text.toString())
        }
    }

    // Keyboard height is the system bottom inset minus the stable bottom inset, unless the system
    // inset is smaller, in which case the system inset is used. For example, 900 and 120 give 780,
    // while 120 and 120 give 0, which counts as no keyboard.
    override fun onApplyWindowInsets(v: View?, insets: WindowInsets?): WindowInsets {
        insets?.run {
            val keyboardHeight =
                if (systemWindowInsetBottom < stableInsetBottom) systemWindowInsetBottom
                else systemWindowInsetBottom - stableInsetBottom
            // The nested run blocks only check that both fields exist before touching them.
            view?.findViewById<EditText>(R.id.searchField)?.run {
                view?.findViewById<EditText>(R.id.usernameField)?.run {
                    // Keyboard gone: both fields lose focus, the pencil and search container
                    // return, the shuffle button hides and the color view is marked selected.
                    if (keyboardHeight == 0) {
                        requireView().findViewById<EditText>(R.id.searchField).clearFocus()
                        requireView().findViewById<EditText>(R.id.usernameField).clearFocus()
                        requireView().findViewById<ImageButton>(R.id.usernamePencil).visibility = View.VISIBLE
                        requireView().findViewById<FrameLayout>(R.id.searchFieldContainer).visibility = View.VISIBLE
                        requireView().findViewById<Button>(R.id.shuffleNicknameButton).visibility = View.GONE
                        requireView().findViewById<AvatarPickerColorView>(R.id.colorView).setSelectedState(
                            true
                        )
                    } else if (requireView().findViewById<EditText>(R.id.usernameField).hasFocus()) {
                        requireView().findViewById<FrameLayout>(R.id.searchFieldContainer).visibility = View.INVISIBLE
                        requireView().findViewById<ImageButton>(R.id.usernamePencil).visibility = View.GONE
                        requireView().findViewById<Button>(R.id.shuffleNicknameButton).visibility = View.VISIBLE
                        requireView().findViewById<AvatarPickerColorView>(R.id.colorView).setSelectedState(
                            false
                        )
                    }
                    // Runs on every insets dispatch and reads the current focus to pick a layout.
                    animateSearchBar()
                }
            }
        }
        return v?.onApplyWindowInsets(insets)!!
    }

    // ADJUST_RESIZE makes the keyboard show up in the bottom insets read by onApplyWindowInsets;
    // the previous mode is saved first so onDestroy can restore it.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedSoftInputMode = activity?.window?.attributes?.softInputMode
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        activity?.window?.decorView?.setOnApplyWindowInsetsListener(this)
    }

    // Whenever a view exists, returns a 500 ms no-op ValueAnimator, while the visible motion runs
    // on the view itself. A pending refresh is consumed with no motion. Exiting while resumed
    // slides down to topInset over 1000 ms. Any other exit drops elevation and resets translation
    // after 200 ms.
    override fun onCreateAnimator(transit: Int, enter: Boolean, nextAnim: Int): Animator? {
        val view = getView() ?: return null
        if (refreshNeeded) {
            refreshNeeded = false
        } else if (resumed && !enter) {
            view.animate()
                .translationY(topInset.toFloat())
                .setDuration(1000)
                .setInterpolator(AnimationInterpolator())
                .start()
        } else if (!enter) {
            view.elevation = 0f
            view.postDelayed({ view.translationY = 0f }, 200)
        }
        return ValueAnimator.ofInt(0, 0).setDuration(500)
    }

    // Unregisters the insets listener and restores the saved soft input mode.
    override fun onDestroy() {
        super.onDestroy()
        activity?.window?.decorView?.setOnApplyWindowInsetsListener(null)
        savedSoftInputMode?.let {
            activity?.window?.setSoftInputMode((savedSoftInputMode)!!)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Top padding comes from cachedInsetTop; when ready is set, the view starts offset by
        // topInset so bindPicker's layout listener can slide it up to 0.
        view.setPadding(view.paddingLeft, cachedInsetTop, view.paddingRight, view.paddingBottom)
        defaultPaddingTop = view.resources.getDimension(R.dimen.avatar_picker_list_default_padding_top)
        usernamePaddingTop = view.resources.getDimension(R.dimen.avatar_picker_list_username_padding_top)
        if (ready) {
            view.translationY = topInset.toFloat()
        }
        requireView().findViewById<View>(R.id.cancelButton).click(listener = {
            core.showEmptyScreen()
        })
        // onDismiss gives haptic feedback and sends primaryNativeHandle only when that handle
        // exists; time changes go to updateSelection and color changes recolor the background.
        requireView().findViewById<AvatarPickerColorView>(R.id.colorView).listener = object : ColorsListener {
            override fun onDismiss() {
                picker?.primaryNativeHandle?.let {
                    requireView().findViewById<AvatarPickerColorView>(R.id.colorView).performHapticFeedback(
                        HapticFeedbackConstants.CLOCK_TICK
                    )
                    viewModel.updateSelection(picker?.primaryNativeHandle)
                }
            }

            override fun onTimeChanged(time: Long) {
                viewModel.updateSelection(time)
            }

            override fun onColorsChanged(color: Colors) {
                changeBackgroundColor(color)
            }
        }

        requireView().findViewById<AvatarPickerEmojisView>(R.id.emojisView).listener = object : TimeListener {
            // Hides the keyboard when search is focused and the list has already slid up, or
            // whenever the username field is focused.
            override fun onDismiss() {
                if ((requireView().findViewById<EditText>(R.id.searchField)
                        ?.hasFocus() == true
                                && searchHidden)
                    || requireView().findViewById<View>(R.id.usernameField)?.hasFocus() == true
                ) {
                    AppUtils.hideKeyboard(view)
                }
            }

            // Picking an emoji sends the selection and always hides the keyboard.
            override fun onTimeChanged(time: Long) {
                viewModel.updateSelection(time)
                AppUtils.hideKeyboard(view)
            }
        }

        setupTextFields()
    }

    // Search text changes toggle the clear button, mark a reset when the text becomes empty, and
    // send every value to searchAvatars. The username field uses this screen's own watcher.
    fun setupTextFields() {
        requireView().findViewById<EditText>(R.id.searchField).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                requireView().findViewById<ImageView>(R.id.searchClearButton).visibility =
                    if (!s.isNullOrEmpty()) View.VISIBLE else View.GONE
            }

            override fun afterTextChanged(editable: Editable?) {
                if (editable?.isEmpty() == true) {
                    pendingReset = true
                }
                viewModel.searchAvatars(editable.toString())
            }
        })

        // Setting the text to "" goes through the search watcher above, which also marks the reset
        // and searches with empty text.
        requireView().findViewById<View>(R.id.searchClearButton)
            .click(listener = {
                requireView().findViewById<EditText>(R.id.searchField).setText("")
                pendingReset = true
            })

        requireView().findViewById<EditText>(R.id.usernameField).addTextChangedListener(this)

        // The pencil focuses the username field and opens the keyboard, which then triggers the
        // username layout in onApplyWindowInsets.
        requireView().findViewById<View>(R.id.usernamePencil)
            .click(listener = {
                requireView().findViewById<EditText>(R.id.usernameField).requestFocus()
                AppUtils.showKeyboard(requireView().findViewById<EditText>(R.id.usernameField))
            })
    }

    // The first call sets the root and emojis container backgrounds directly. Later calls animate
    // both from currentColors to the new color. currentColors is updated even when there is no
    // context.
    fun changeBackgroundColor(newColor: Colors) {
        context?.let {
            if (currentColors == null) {
                requireView().findViewById<DragToDismissConstraintLayout>(R.id.dragToDismissLayout)
                    .setBackgroundColor(newColor.get(it))
                requireView().findViewById<AvatarPickerEmojisView>(R.id.emojisView)
                    .findViewById<FrameLayout>(R.id.emojisContainer)
                    .setBackgroundColor(newColor.get(it))
            } else { // animate to target
                ViewAnimations.createBackgroundColorAnimator(
                    requireView().findViewById<View>(R.id.dragToDismissLayout),
                    currentColors!!.get(it), newColor.get(it)
                ).start()
                ViewAnimations.createBackgroundColorAnimator(
                    requireView().findViewById<AvatarPickerEmojisView>(R.id.emojisView)
                        .findViewById<FrameLayout>(R.id.emojisContainer),
                    currentColors!!.get(it), newColor.get(it)
                ).start()
            }
        }
        currentColors = newColor
    }

    // Each builder puts exactly one argument key, so setUpViews takes a single branch.
    companion object Factory {

        private const val KEY_VIPER_CONTEXT =
            "com.calvalio.droid.royale.AvatarPickerScreen.viper_context"
        private const val KEY_ANALYTIC_SOURCE =
            "com.calvalio.droid.royale.AvatarPickerScreen.analytic_source"

        @JvmStatic
        fun createForViperContext(viperContext: Long): AvatarPickerScreen {
            val arguments = Bundle()
            arguments.putLong(KEY_VIPER_CONTEXT, viperContext)
            return AvatarPickerScreen().apply {
                this.arguments = arguments
            }
        }

        @JvmStatic
        fun createForAnalyticSource(analyticSource: AnalyticSource): AvatarPickerScreen {
            val arguments = Bundle()
            // Stores the ordinal, which setUpViews turns back into the enum by index.
            arguments.putInt(KEY_ANALYTIC_SOURCE, analyticSource.ordinal)
            return AvatarPickerScreen().apply {
                this.arguments = arguments
            }
        }
    }

}
