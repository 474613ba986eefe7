package app.servicealert;

import android.view.View;

/**
 * A long-click listener that carries the item of the row it is set on; subclasses say what a long
 * click does with it.
 */
public abstract class StopItemSelectionListener<T> implements View.OnLongClickListener {
    private T item;

    public T getItem() {
        return item;
    }

    public void setItem(T item) {
        this.item = item;
    }
}
