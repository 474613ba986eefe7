/*
 * Binds the views of a transit banner that are inflated straight into a caller's parent. The class
 * has no root of its own and keeps six child views as public fields. inflate requires a non-null
 * parent, attaches the banner layout to it and binds against the parent, so the lookups search the
 * parent's whole subtree. bind checks six IDs in a fixed order and throws a NullPointerException
 * naming the first that is not found. No cast of the root is made, so any View can be passed.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.ui.RoyaleNearbyBanner;
import com.calvalio.droid.shared.ui.TransitImageView;

import java.util.Objects;

public final class TransitBannerBinding {
    public final LinearLayout bannerContent;
    public final ImageView bannerDismiss;
    public final TransitImageView bannerImage;
    public final TextView bannerMessage;
    public final TextView bannerTitle;
    public final RoyaleNearbyBanner royaleBanner;

    /**
     * rootView is not stored, and nothing in the class keeps a reference to it.
     */
    private TransitBannerBinding(View rootView, LinearLayout bannerContent, ImageView bannerDismiss,
            TransitImageView bannerImage, TextView bannerMessage, TextView bannerTitle,
            RoyaleNearbyBanner royaleBanner) {
        this.bannerContent = bannerContent;
        this.bannerDismiss = bannerDismiss;
        this.bannerImage = bannerImage;
        this.bannerMessage = bannerMessage;
        this.bannerTitle = bannerTitle;
        this.royaleBanner = royaleBanner;
    }

    /**
     * rootView is whatever view holds the banner views; when called from inflate it is the parent
     * itself. Lookups stop at the first missing view, and id names it in the exception.
     */
    public static TransitBannerBinding bind(View rootView) {
        int id = R.id.banner_content;
        LinearLayout bannerContent = ViewBindings.findChildViewById(rootView, R.id.banner_content);
        if (bannerContent != null) {
            id = R.id.banner_dismiss;
            ImageView bannerDismiss = ViewBindings.findChildViewById(rootView, R.id.banner_dismiss);
            if (bannerDismiss != null) {
                id = R.id.banner_image;
                TransitImageView bannerImage = ViewBindings.findChildViewById(rootView, R.id.banner_image);
                if (bannerImage != null) {
                    id = R.id.banner_message;
                    TextView bannerMessage = ViewBindings.findChildViewById(rootView, R.id.banner_message);
                    if (bannerMessage != null) {
                        id = R.id.banner_title;
                        TextView bannerTitle = ViewBindings.findChildViewById(rootView, R.id.banner_title);
                        if (bannerTitle != null) {
                            id = R.id.royaleBanner;
                            RoyaleNearbyBanner royaleBanner = ViewBindings.findChildViewById(rootView, R.id.royaleBanner);
                            if (royaleBanner != null) {
                                // All six views were found. rootView is passed but discarded by
                                // the constructor.
                                return new TransitBannerBinding(rootView, bannerContent, bannerDismiss, bannerImage,
                                        bannerMessage, bannerTitle, royaleBanner);
                            }
                        }
                    }
                }
            }
        }
        // For example, with banner_image missing, the banner_content and banner_dismiss checks
        // pass and the message names banner_image.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    public static TransitBannerBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        // Attaching to parent makes the inflated views its children, which is why bind searches
        // parent. If parent already held views with these IDs, bind could find those earlier ones
        // instead.
        inflater.inflate(R.layout.transit_banner, Objects.requireNonNull(parent, "parent"));
        return bind(parent);
    }
}
