package app.servicealert;

import android.view.View;

/**
 * A click listener that carries the item it acts on: the caller sets the item, then the click
 * reads it with getItem(). Subclasses say what a click does.
 */
public class ActionCallback<T> implements View.OnClickListener {
    private T item;

    public T getItem() {
        return item;
    }

    public void setItem(T item) {
        this.item = item;
    }

    @Override
    public void onClick(View view) {
    }
}
