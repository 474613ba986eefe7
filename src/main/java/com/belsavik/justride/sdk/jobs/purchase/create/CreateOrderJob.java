/*
 * Creates a new order from a list of selection keys. The keys are looked up as products, the
 * filter drops unsupported ones, and the rest are indexed by product id. A new Order with no
 * selected products is recorded in the orders cache. The returned summary has a zero total, and
 * its id is the key later steps use to find the order.
 */
package com.belsavik.justride.sdk.jobs.purchase.create;

import com.belsavik.justride.sdk.internal.models.purchase.Order;
import com.belsavik.justride.sdk.internal.models.purchase.Product;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.brand_data.get.GetDestinationStationsUseCase;
import com.belsavik.justride.sdk.jobs.purchase.filter.FilterSupportedProductsFunction;
import com.belsavik.justride.sdk.jobs.purchase.get.ProductLookupJob;
import com.belsavik.justride.sdk.models.purchase.LineItem;
import com.belsavik.justride.sdk.models.purchase.OrderSummary;
import com.belsavik.justride.sdk.models.purchase.ProductSummary;
import com.belsavik.justride.sdk.models.ticket.Price;
import com.belsavik.justride.sdk.platform.crypto.PlatformUUIDGenerator;
import com.belsavik.justride.sdk.platform.time.CurrentTimeProvider;
import com.belsavik.justride.sdk.state.OrdersCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Starts an empty order offering the products the selection keys give, and keeps it in the
 * orders cache under a new id.
 */
public class CreateOrderJob {

    private final CurrentTimeProvider currentTimeProvider;
    private final OrdersCache ordersCache;
    private final ProductLookupJob.Factory productLookupJobFactory;
    private final ProductSummary.Factory productSummaryFactory;
    private final FilterSupportedProductsFunction filterSupportedProductsFunction;
    private final GetDestinationStationsUseCase.Factory getDestinationStationsUseCaseFactory;
    private final PlatformUUIDGenerator uuidGenerator;

    public CreateOrderJob(final CurrentTimeProvider currentTimeProvider,
                          final OrdersCache ordersCache,
                          final ProductLookupJob.Factory productLookupJobFactory,
                          final ProductSummary.Factory productSummaryFactory,
                          final FilterSupportedProductsFunction filterSupportedProductsFunction,
                          final GetDestinationStationsUseCase.Factory getDestinationStationsUseCaseFactory,
                          final PlatformUUIDGenerator uuidGenerator) {
        this.currentTimeProvider = currentTimeProvider;
        this.ordersCache = ordersCache;
        this.productLookupJobFactory = productLookupJobFactory;
        this.productSummaryFactory = productSummaryFactory;
        this.filterSupportedProductsFunction = filterSupportedProductsFunction;
        this.getDestinationStationsUseCaseFactory = getDestinationStationsUseCaseFactory;
        this.uuidGenerator = uuidGenerator;
    }

    public JobResult<OrderSummary> createOrder(final List<String> selectionKeys) {
        // A lookup failure is returned with its failure unchanged, and nothing is cached.
        final JobResult<List<Product>> lookup = productLookupJobFactory.create(selectionKeys).execute();
        if (lookup.hasFailed()) {
            return new JobResult<>(null, lookup.getFailure());
        }
        final List<Product> supported = filterSupportedProductsFunction.apply(lookup.getSuccess());
        // A LinkedHashMap keeps products in the filtered list's order, so the summary lists them
        // that way. If two products share an id, the later one replaces the earlier but keeps its
        // position.
        final Map<Integer, Product> available = new LinkedHashMap<>();
        for (final Product product : supported) {
            available.put(product.getId(), product);
        }
        // This is counted against the filtered list, not the map. With 5 products looked up and 3
        // kept, 2 are reported unsupported.
        final int unsupported = lookup.getSuccess().size() - supported.size();
        final Order order = new Order.Builder()
                .setOrderId(uuidGenerator.generateUUID())
                .setAvailableProducts(available)
                .setSelectedProducts(new HashMap<Integer, Integer>())
                .setSelectionKeys(selectionKeys)
                .setStartTimeStamp(currentTimeProvider.provide())
                .setUnsupportedProductsCount(unsupported)
                .build();
        // The order is cached before the summary is built, so it can be found by its id as soon as
        // this method returns.
        ordersCache.addOrder(order);
        // Currency comes from the first supported product only. With none supported it is null,
        // and the total becomes a null-currency price of 0.
        final String currency = supported.isEmpty() ? null : supported.get(0).getPrice().getCurrencyCode();
        return new JobResult<>(new OrderSummary.Builder()
                .setOrderId(order.getOrderId())
                .setProducts(productSummaryFactory.create(available.values()))
                .setTotalPrice(new Price(currency, 0))
                .setLineItems(new ArrayList<LineItem>())
                .setUnsupportedProductsCount(unsupported)
                .build(), null);
    }
}
