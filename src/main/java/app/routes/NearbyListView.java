/*
 * Contract for a view that takes one NearbyService value of type T and reports its item count.
 */
package app.routes;

import com.calvalio.droid.shared.model.cpp.NearbyService;

public interface NearbyListView<T extends NearbyService> {
    void setItems(T items);
    int getItemCount();
}
