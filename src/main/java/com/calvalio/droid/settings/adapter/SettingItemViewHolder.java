/*
 * A RecyclerView row for one setting item, with a checkbox, up to three text lines and an expand
 * arrow. Tapping the checkbox emits the item on itemSubject. Tapping the row either toggles the
 * arrow and emits the adapter position on positionSubject, for items with children, or emits the
 * item on itemSubject. bind must run before any tap, since it sets the item both listeners report.
 */
package com.calvalio.droid.settings.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.model.cpp.SettingItem;
import com.calvalio.droid.shared.util.DimensionUtils;
import com.calvalio.droid.shared.util.SmartStringFormatter;

import app.servicealert.ActionCallback;

import io.reactivex.subjects.Subject;

import androidx.core.content.ContextCompat;

public class SettingItemViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.setting_title)
    protected TextView title;
    @BindView(R.id.setting_title_desc)
    protected TextView titleDesc;
    @BindView(R.id.setting_subtitle)
    protected TextView subtitle;
    @BindView(R.id.setting_check)
    protected ImageView check;
    @BindView(R.id.setting_more)
    protected ImageView settingMore;

    private final ActionCallback<SettingItem> checkClickListener;
    private final ActionCallback<SettingItem> rowClickListener;
    /**
     * 20 dp converted to pixels once per holder, then used as the indent step.
     */
    private final int indentPx;

    public SettingItemViewHolder(View itemView, Subject<Integer> positionSubject, Subject<SettingItem> itemSubject) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        this.indentPx = DimensionUtils.dpToPixelsInt(20, itemView.getContext());

        this.checkClickListener = new ActionCallback<SettingItem>() {
            @Override
            public void onClick(View v) {
                itemSubject.onNext(this.getItem());
            }

        };

        this.check.setOnClickListener(this.checkClickListener);

        this.rowClickListener = new ActionCallback<SettingItem>() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, so it reflects any moves since the row was
                // bound.
                int position = SettingItemViewHolder.this.getAdapterPosition();

                // Items with children expand or collapse instead of being selected
                if (this.getItem().children.size() > 0) {
                    float startDegree, endDegree;
                    // The arrow image is chosen from the state before the toggle, then rotated 180
                    // degrees about its centre, -180 when enabled and +180 otherwise. Fill-after
                    // keeps the rotated pose until the next bind resets the image.
                    SettingItemViewHolder.this.settingMore.setImageResource((this.getItem().isEnabled()) ? R.drawable.arrow_up : R.drawable.arrow_down);
                    startDegree = 0F;
                    endDegree = this.getItem().isEnabled() ? -180F : 180F;

                    RotateAnimation rotate = new RotateAnimation(startDegree, endDegree, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, .5f);

                    rotate.setDuration(300);
                    rotate.setFillAfter(true);
                    rotate.setFillEnabled(true);

                    SettingItemViewHolder.this.settingMore.startAnimation(rotate);

                    positionSubject.onNext(position);
                }
                else {
                    itemSubject.onNext(this.getItem());
                }

            }

        };

        itemView.setClickable(true);
        itemView.setOnClickListener(this.rowClickListener);
    }

    /**
     * Every branch below sets margins, colours and visibility in both directions, because a
     * recycled holder still carries the previous item's values.
     */
    public void bind(SettingItem item) {
        SmartStringFormatter.setSmartText(item.getLabel(), this.title);
        SmartStringFormatter.setSmartText(item.getSubtitle(), this.titleDesc);
        SmartStringFormatter.setSmartText(item.getDescription(), this.subtitle);

        this.itemView.setTag(item.getIndent());
        this.subtitle.setVisibility(TextUtils.isEmpty(item.getDescription()) ? View.GONE : View.VISIBLE);

        // The left margin is indentPx times item.position; for example, position 2 gives a 40 dp
        // indent and 0 resets it to none.
        if (item.position > 0) {
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) this.itemView.getLayoutParams();
            params.setMargins(this.indentPx * (item.position), params.topMargin, params.rightMargin, params.bottomMargin);
            this.itemView.setLayoutParams(params);
        }
        else {
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) this.itemView.getLayoutParams();
            params.setMargins(0, params.topMargin, params.rightMargin, params.bottomMargin);
            this.itemView.setLayoutParams(params);
        }

        // Text stays the normal colour for Checked and SemiChecked. Any other mode shows the
        // disabled box and greys all three lines.
        int checkRes, color = ContextCompat.getColor(this.itemView.getContext(), R.color.text);
        SettingItem.CheckMode checkMode = item.checkMode;

        if (checkMode == SettingItem.CheckMode.Checked) {
            checkRes = R.drawable.checkbox_check;
        }
        else if (checkMode == SettingItem.CheckMode.SemiChecked) {
            checkRes = R.drawable.checkbox_partial;
        }
        else {
            checkRes = R.drawable.checkbox_disabled;
            color = ContextCompat.getColor(this.itemView.getContext(), R.color.secondary_text);
        }

        this.check.setImageResource(checkRes);

        this.title.setTextColor(color);
        this.titleDesc.setTextColor(color);
        this.subtitle.setTextColor(color);
        // Both listeners are pointed at the newly bound item, so taps never report an item from an
        // earlier bind.
        this.checkClickListener.setItem(item);
        this.rowClickListener.setItem(item);
        this.itemView.setContentDescription(SmartStringFormatter.getContentDescription(item.getAccessibilityLabel(), this.itemView.getContext()));

        // For expandable items the checkbox is announced separately with the item's hint, since a
        // row tap expands instead of selecting. For other items the checkbox is hidden from
        // accessibility and the row alone is announced.
        if (item.children.size() > 0) {
            this.settingMore.setVisibility(View.VISIBLE);
            this.settingMore.setImageResource(item.isEnabled() ? R.drawable.arrow_up : R.drawable.arrow_down);
            this.check.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            this.check.setContentDescription(SmartStringFormatter.getContentDescription(item.getHint(), this.itemView.getContext()));
        }
        else {
            this.settingMore.setVisibility(View.GONE);
            this.check.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }

    }

}
