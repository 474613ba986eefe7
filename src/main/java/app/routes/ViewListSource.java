package app.routes;

import java.util.List;

/**
 * A pager adapter whose pages come from a list that can be replaced: the views (or fragments) it
 * shows, and how many there are.
 */
public interface ViewListSource {
    void setViews(List<?> views);

    int getViewCount();
}
