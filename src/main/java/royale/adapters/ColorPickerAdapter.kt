package royale.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.calvalio.droid.royale.adapter.cells.AvatarPickerColorItemView
import com.calvalio.droid.royale.adapter.cells.ShuffleListener
import com.calvalio.droid.shared.model.cpp.royale.Avatar
import com.calvalio.droid.shared.ui.WrappingViewPager

/**
 * Tells the colour pager which page was tapped, and when the selected page's shuffle button was
 * pressed (reported as onDismiss, which the picker answers with a new random avatar).
 */
interface ColorPickerCallback {
    fun onPositionSelected(index: Int)
    fun onDismiss()
}

/**
 * One page per coloured avatar. A page is built once per position and kept, so the colour view
 * can restyle the neighbours of the selection through getItemView. Tapping another page selects
 * it; only the selected page's shuffle button reaches the callback.
 */
class ColorPickerAdapter(private val context: Context, private var avatars: Array<Avatar>) : WrappingViewPager.ItemPagerAdapter() {
    private val itemViews = HashMap<Int, AvatarPickerColorItemView>()
    private var callback: ColorPickerCallback? = null
    private var selectedPosition = 0

    val itemCount: Int
        get() = avatars.size

    fun setCallback(callback: ColorPickerCallback) {
        this.callback = callback
    }

    fun setSelectedPosition(position: Int) {
        selectedPosition = position
    }

    /**
     * Pages already built are rebound in place; positions past the new list are dropped by the
     * pager after notifyDataSetChanged.
     */
    fun updateColors(avatars: Array<Avatar>) {
        this.avatars = avatars
        for ((position, view) in itemViews) {
            if (position < avatars.size) view.bindAvatar(avatars[position])
        }
        notifyDataSetChanged()
    }

    override fun getItemView(position: Int): Any? = itemViews[position]

    override fun getCount(): Int = avatars.size

    override fun isViewFromObject(view: View, item: Any): Boolean = view === item

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = itemViews.getOrPut(position) { createItem(position) }
        view.bindAvatar(avatars[position])
        if (view.parent == null) container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        container.removeView(item as View)
    }

    private fun createItem(position: Int) = AvatarPickerColorItemView(context).also { view ->
        view.position = position
        view.setOnClickListener {
            if (position != selectedPosition) callback?.onPositionSelected(position)
        }
        view.listener = object : ShuffleListener {
            override fun onShuffleClick() {
                if (position == selectedPosition) callback?.onDismiss()
            }
        }
    }
}
