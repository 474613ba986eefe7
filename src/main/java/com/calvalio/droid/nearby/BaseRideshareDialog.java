/*
 * Base for rideshare dialogs that show a product's logo, title and message. The product must be
 * set through setProduct before onViewCreated, which loads its logo. loadLogo hides the logo,
 * tints it with the product's sharing system color or the default text color, and asks
 * IconRepository for bitmaps at 34 dp. The callback then either shows a wide bitmap directly or
 * loads the icon again at 50 dp.
 */
package com.calvalio.droid.nearby;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.data.TransitLib;
import com.calvalio.droid.shared.dialog.StyledDialogFragment;
import com.calvalio.droid.shared.model.cpp.RideshareProduct;
import com.calvalio.droid.shared.model.cpp.SharingSystemFeed;
import com.calvalio.droid.shared.model.cpp.SharingSystemIdentifier;
import com.calvalio.droid.shared.util.IconRepository;

import java.util.List;

import androidx.core.content.ContextCompat;

public abstract class BaseRideshareDialog extends StyledDialogFragment {
    @BindView(R.id.logo)
    protected ImageView logo;
    @BindView(R.id.message)
    protected TextView message;
    @BindView(butterknife.R.id.title)
    protected TextView title;
    /**
     * Not stored in the arguments; a null product makes onViewCreated throw.
     */
    private RideshareProduct product;

    public BaseRideshareDialog(int id) {
        super(id);
    }

    /**
     * Linear search by identifier equality; returns null when there are no sharing systems or none
     * matches.
     */
    private static SharingSystemFeed findSharingSystemFeed(Context context, SharingSystemIdentifier identifier) {
        SharingSystemFeed[] sharingSystems = TransitLib.getInstance(context).getSharingSystems();
        if (sharingSystems == null) return null;
        for (SharingSystemFeed sharingSystem : sharingSystems) {
            if (sharingSystem.getIdentifier().equals(identifier)) return sharingSystem;
        }
        return null;
    }

    /**
     * Example: a 100x40 bitmap is wider than twice its height (100 > 80) and is shown as is; a
     * 60x40 one (60 <= 80) is loaded again at 50 dp. An unfinished load or an empty list leaves
     * the logo hidden.
     */
    private static void loadLogoBitmap(String name, ImageView logo, boolean complete, List<Bitmap> bitmaps) {
        if (!complete || bitmaps.size() <= 0) return;
        Bitmap bitmap = bitmaps.get(0);
        if (bitmap.getWidth() <= 2D * bitmap.getHeight()) {
            IconRepository imageLoader = IconRepository.of(name);
            imageLoader.setSizeDp(50);
            imageLoader.enableVisibilityToggle();
            imageLoader.loadIntoViews(logo);
        } else {
            logo.setImageBitmap(bitmap);
            logo.setVisibility(View.VISIBLE);
        }
    }

    public static void loadLogo(String logoImageName,
                                ImageView ivTransitLogo,
                                SharingSystemIdentifier systemIdentifier) {
        // Hidden until a loaded bitmap decides how the logo is shown.
        ivTransitLogo.setVisibility(View.GONE);
        Context context = ivTransitLogo.getContext();
        SharingSystemFeed sharingSystemFeed = findSharingSystemFeed(context, systemIdentifier);
        if (sharingSystemFeed != null) {
            ivTransitLogo.setColorFilter(sharingSystemFeed.getColor(context));
        } else {
            ivTransitLogo.setColorFilter(ContextCompat.getColor(context, R.color.text));
        }

        IconRepository imageLoader = IconRepository.of(logoImageName);
        imageLoader.setSizeDp(34);
        imageLoader.loadBitmaps(ivTransitLogo.getContext(),
                                (complete, bitmaps) -> loadLogoBitmap(logoImageName, ivTransitLogo, complete, bitmaps));
    }

    public RideshareProduct getProduct() {
        return product;
    }

    public void setProduct(RideshareProduct product) {
        this.product = product;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadLogo(product.getLogoImageName(), logo, product.getSystemIdentifier());
    }
}
