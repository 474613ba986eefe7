/*
 * Feeds slideshow items into a looping view pager, inflating one upsell slide layout per page and
 * filling it from the matching SlideshowVisualItem.
 */
package royale.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import app.ui.binding.UpsellSlideshowViewBinding
import com.asksira.loopingviewpager.LoopingPagerAdapter
import com.calvalio.droid.shared.model.cpp.royale.SlideshowVisualItem
import com.calvalio.droid.shared.util.ImageLoader

class SlideshowAdapter(
	activity: AppCompatActivity,
	slideshowItems: ArrayList<SlideshowVisualItem>
) : LoopingPagerAdapter<SlideshowVisualItem>(activity, slideshowItems, true) {
	override fun inflateView(
		position: Int,
		container: ViewGroup,
		viewType: Int
	): View? {
		return UpsellSlideshowViewBinding.inflate(LayoutInflater.from(context), container, false).root
	}

	override fun bindView(
		convertView: View,
		position: Int,
		viewType: Int
	) {
		val binding = UpsellSlideshowViewBinding.bind(convertView)
		// A null list or a missing item leaves the page as inflated. The image is looked up by
		// slideKey as a drawable name, and the tag view_<position> lets the page be found by its
		// position.
		itemList?.get(position)?.let { slide ->
			binding.upsellSlideshowImage.setImageDrawable(ImageLoader.getDrawableByName(context, slide.slideKey))
			binding.upsellTitle.text = slide.title
			binding.upsellDescription.text = slide.body
			binding.root.tag = "view_$position"
		}
	}
}
