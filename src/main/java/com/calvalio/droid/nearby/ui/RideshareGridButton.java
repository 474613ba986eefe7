/*
 * A GridView of rounded text cells where exactly one cell is marked selected at a time. setItems
 * loads labels with the first one selected and installs the grid's own click handling. On a tap,
 * the grid moves the selection, redraws the cells, and then forwards the tap to the listener given
 * through setOnItemClickListener. CellAdapter draws selected cells in the theme's primary colour
 * and the others in a faded tint.
 */
package com.calvalio.droid.nearby.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.util.ColorUtils;
import com.calvalio.droid.shared.util.DimensionUtils;

import java.util.ArrayList;

import androidx.core.content.ContextCompat;

public class RideshareGridButton extends GridView {
    /**
     * Each pair holds a cell label and whether that cell is selected.
     */
    private ArrayList<Pair<String, Boolean>> items;
    private CellAdapter adapter;
    private OnItemClickListener itemClickListener;

    public RideshareGridButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        items = new ArrayList<>();
        // Converts 13dp to pixels for the gap between columns. Columns stretch to fill the width.
        setHorizontalSpacing(DimensionUtils.dpToPixelsInt(13, getContext()));
        setStretchMode(STRETCH_COLUMN_WIDTH);
    }

    /**
     * android.util.Pair is immutable, so every entry is replaced with a fresh pair. Example: with
     * [A true, B false, C false], tapping position 2 gives [A false, B false, C true]. The outside
     * listener runs after the redraw.
     */
    private void onCellClick(AdapterView<?> parent, View view, int which, long id) {
        int i = 0;
        for (Pair<String, Boolean> item : items) {
            Pair<String, Boolean> pair = new Pair<>(item.first, false);
            if (i == which) {
                pair = new Pair<>(item.first, true);
            }
            items.set(i, pair);
            i++;
        }
        adapter.notifyDataSetInvalidated();
        if (itemClickListener != null) {
            itemClickListener.onItemClick(parent, view, which, id);
        }
    }

    public void setItems(String[] items, int selectedTextColor, int notTextSelectedColor) {
        boolean selected = true;
        for (String item : items) {
            this.items.add(new Pair<>(item, selected));
            selected = false;
        }

        // The selected colour becomes each cell's text colour, and the second colour tints the
        // background of newly created cells before getView applies the selection tint.
        adapter = new CellAdapter(selectedTextColor, notTextSelectedColor);
        setAdapter(adapter);
        // Registered through super, because this class's own override only stores a listener and
        // does not attach it to the grid.
        super.setOnItemClickListener((parent, view, position, id) -> onCellClick(parent, view, position, id));
    }

    /**
     * Stores the listener for onCellClick to call instead of attaching it directly, so the grid's
     * selection handling always runs first.
     */
    @Override
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    private class CellAdapter extends BaseAdapter {
        private int textColor;
        private int backgroundColor;

        public CellAdapter(int textColor, int backgroundColor) {
            this.textColor = textColor;
            this.backgroundColor = backgroundColor;
        }

        @Override
        public Pair<String, Boolean> getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0, so listeners receive 0 as the id.
            return 0;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            TextView textView;
            if (view == null) {
                int padding = getContext().getResources().getDimensionPixelSize(R.dimen.cell_content_padding);
                textView = new TextView(getContext());
                textView.setPadding(0, padding, 0, padding);
                textView.setTextSize(16);
                textView.setBackgroundResource(R.drawable.rounded_action_button);
                textView.getBackground().setColorFilter(backgroundColor, PorterDuff.Mode.SRC_ATOP);
                textView.setTextColor(textColor);
                textView.setGravity(Gravity.CENTER);
            } else {
                textView = (TextView) view;
            }
            Pair<String, Boolean> item = getItem(position);
            textView.setText(item.first);
            if (item.second) {
                int accentColor = ColorUtils.resolveThemeColor(getContext(), R.attr.colorPrimary);
                textView.getBackground().setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);
                textView.setTextColor(textColor);
            } else {
                int disabledTextColor = ContextCompat.getColor(getContext(), R.color.faded_text);
                // This local shadows the adapter's textColor field, so unselected cells use the
                // plain text colour resource.
                int textColor = ContextCompat.getColor(getContext(), R.color.text);
                textView.getBackground().setColorFilter(disabledTextColor, PorterDuff.Mode.SRC_ATOP);
                textView.setTextColor(textColor);
            }
            return textView;
        }
    }
}
