/*
 * A RecyclerView row for a saved location. bind picks one of three looks from the placemark, and
 * every tap emits that placemark on the subject given to the constructor. SettingsScreen then
 * decides whether to open the editor or the favourite search.
 */
package com.calvalio.droid.settings.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.model.cpp.LocationSettingItem;
import com.calvalio.droid.shared.model.cpp.Placemark;
import com.calvalio.droid.shared.util.ColorUtils;

import app.servicealert.ActionCallback;

import io.reactivex.subjects.Subject;

import androidx.core.content.ContextCompat;

public class LocationSettingViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.setting_button)
    protected TextView button;
    @BindView(R.id.setting_address)
    protected TextView address;
    @BindView(R.id.setting_title)
    protected TextView title;
    @BindView(R.id.setting_image)
    protected ImageView image;

    /**
     * A single listener serves both the button and the whole row; bind updates its item, so a
     * recycled holder always emits the placemark it shows.
     */
    protected ActionCallback<Placemark> clickListener;

    public LocationSettingViewHolder(View itemView, Subject<Placemark> locationSubject) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        this.clickListener = new ActionCallback<Placemark>() {
            @Override
            public void onClick(View v) {
                locationSubject.onNext(this.getItem());
            }

        };

        this.button.setOnClickListener(this.clickListener);
    }

    public void bind(LocationSettingItem item) {
        Placemark loc = item.getPlacemark();
        this.clickListener.setItem(loc);
        Context context = this.itemView.getContext();

        // The title colour is reset on every bind because only the last branch greys it, and
        // holders are reused.
        this.title.setTextColor(ContextCompat.getColor(context, R.color.text));
        int colorResource;
        int imageResource;
        // Missing favourite type: the button is hidden, the whole row is clickable, and the icon
        // comes from the missing type, tinted with the theme's primary colour.
        if (loc != null && loc.getMissingFavoriteType() != Placemark.FavoriteType.NONE) {
            this.button.setVisibility(View.GONE);
            colorResource = ColorUtils.resolveThemeColor(context, R.attr.colorPrimary);
            imageResource = loc.getMissingFavoriteType().getIconId();

            this.itemView.setOnClickListener(this.clickListener);
            this.itemView.setClickable(true);
        }
        else if (loc != null && loc.getLocationType() != Placemark.LocationType.UNKNOWN) {
            this.button.setVisibility(View.VISIBLE);
            colorResource = ColorUtils.resolveThemeColor(context, R.attr.colorPrimary);
            imageResource = loc.getFavoriteType().getIconId();

            this.button.setText(R.string.edit);
            this.itemView.setOnClickListener(null);
            this.itemView.setClickable(false);
        }
        else {
            colorResource = ContextCompat.getColor(context, R.color.check_box_unchecked_tint);
            imageResource = R.drawable.pin_20;
            this.button.setVisibility(View.GONE);

            this.itemView.setOnClickListener(this.clickListener);
            this.itemView.setClickable(true);
            this.title.setTextColor(ContextCompat.getColor(context, R.color.secondary_text));
        }

        this.title.setText(item.getLabel());
        // The address line is shown only when the placemark has a non-empty address; otherwise it
        // is collapsed.
        if (loc != null && !TextUtils.isEmpty(loc.getAddress())) {
            this.address.setVisibility(View.VISIBLE);
            this.address.setText(loc.getAddress());
        }
        else {
            this.address.setVisibility(View.GONE);
        }

        // An icon id of -1 skips the image, and the previous drawable stays. The tint uses
        // SRC_ATOP, so only the icon's opaque pixels take the colour.
        if (imageResource != -1) {
            this.image.setImageResource(imageResource);
            this.image.getDrawable().setColorFilter(colorResource, PorterDuff.Mode.SRC_ATOP);
        }

    }

}
