package com.belsavik.justride.sdk.jobs.purchase.filter;

import com.belsavik.justride.sdk.internal.models.purchase.Product;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the products this SDK can sell: those with a price. The supported feature list is kept
 * for products that name the feature they need.
 */
public class FilterSupportedProductsFunction {

    private final List<String> supportedFeatures;

    public FilterSupportedProductsFunction(final List<String> supportedFeatures) {
        this.supportedFeatures = supportedFeatures;
    }

    public List<Product> apply(final List<Product> products) {
        final List<Product> supported = new ArrayList<>();
        for (final Product product : products) {
            if (product.getId() != null && product.getPrice() != null) {
                supported.add(product);
            }
        }
        return supported;
    }
}
