/*
 * Holds the purchase-facing view of one product as a value object, and its nested Factory builds
 * these values from internal Product records. The Factory copies most Product fields straight
 * across. It turns the product's station ids into Station objects by asking a StationsRepository
 * for each id, and it reduces the optional transaction fee to a single boolean. Equality and
 * hashing cover all sixteen fields, so two summaries built from the same product data and the same
 * repository results compare equal. The Factory keeps only the repository it was given, and each
 * create call builds fresh lists.
 */
package com.belsavik.justride.sdk.models.purchase;

import com.belsavik.justride.sdk.helpers.CollectionUtils;
import com.belsavik.justride.sdk.helpers.ImmutableLists;
import com.belsavik.justride.sdk.internal.models.brand_data.StationInternal;
import com.belsavik.justride.sdk.internal.models.purchase.Product;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.brand_data.StationsRepository;
import com.belsavik.justride.sdk.models.brand_data.Station;
import com.belsavik.justride.sdk.models.common.TextBlock;
import com.belsavik.justride.sdk.models.ticket.Price;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

public class ProductSummary {

    private final boolean accountRequired;
    private final String fareType;
    private final TextBlock helpText;
    private final Integer productId;
    private final Integer maxQuantity;
    private final String name;
    private final Price price;
    private final TextBlock purchaseDisclaimer;
    private final String externalProductReference;
    private final String journeyId;
    /**
     * Holds resolved Station objects, not ids. A station whose lookup failed at build time is left
     * out rather than stored as null, so this list can be shorter than the product's id list.
     */
    private final List<Station> availableViaStations;
    private final String subBrandId;
    private final String productStrapline;
    private final List<String> ticketSymbols;
    private final List<Integer> transportModes;
    /**
     * True only when the source product had a transaction fee above zero; Factory.create derives
     * it.
     */
    private final boolean mayHaveTransactionFee;

    public ProductSummary(
            boolean accountRequired,
            String fareType,
            TextBlock helpText,
            Integer productId,
            Integer maxQuantity,
            String name,
            Price price,
            TextBlock purchaseDisclaimer,
            String externalProductReference,
            String journeyId,
            List<Station> availableViaStations,
            String subBrandId,
            String productStrapline,
            List<String> ticketSymbols,
            List<Integer> transportModes,
            boolean mayHaveTransactionFee) {
        this.accountRequired = accountRequired;
        this.fareType = fareType;
        this.helpText = helpText;
        this.productId = productId;
        this.maxQuantity = maxQuantity;
        this.name = name;
        this.price = price;
        this.purchaseDisclaimer = purchaseDisclaimer;
        this.externalProductReference = externalProductReference;
        this.journeyId = journeyId;
        this.availableViaStations = ImmutableLists.copyOf(availableViaStations);
        this.subBrandId = subBrandId;
        this.productStrapline = productStrapline;
        this.ticketSymbols = ImmutableLists.copyOf(ticketSymbols);
        this.transportModes = ImmutableLists.copyOf(transportModes);
        this.mayHaveTransactionFee = mayHaveTransactionFee;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final ProductSummary that = (ProductSummary) obj;
        // Compares every field. fareType, productId, maxQuantity, name, price,
        // externalProductReference, journeyId and the three lists are dereferenced directly, so
        // they are expected to be non-null. helpText, purchaseDisclaimer, subBrandId and
        // productStrapline go through Objects.equals and may be null.
        return accountRequired == that.accountRequired
                && mayHaveTransactionFee == that.mayHaveTransactionFee
                && fareType.equals(that.fareType)
                && Objects.equals(helpText, that.helpText)
                && productId.equals(that.productId)
                && maxQuantity.equals(that.maxQuantity)
                && name.equals(that.name)
                && price.equals(that.price)
                && Objects.equals(purchaseDisclaimer, that.purchaseDisclaimer)
                && externalProductReference.equals(that.externalProductReference)
                && journeyId.equals(that.journeyId)
                && availableViaStations.equals(that.availableViaStations)
                && Objects.equals(subBrandId, that.subBrandId)
                && Objects.equals(productStrapline, that.productStrapline)
                && ticketSymbols.equals(that.ticketSymbols)
                && transportModes.equals(that.transportModes);
    }

    public List<Station> getAvailableViaStations() {
        return ImmutableLists.copyOf(availableViaStations);
    }

    public String getExternalProductReference() {
        return externalProductReference;
    }

    public String getFareType() {
        return fareType;
    }

    public TextBlock getHelpText() {
        return helpText;
    }

    public String getJourneyId() {
        return journeyId;
    }

    public Integer getMaxQuantity() {
        return maxQuantity;
    }

    public String getName() {
        return name;
    }

    public Price getPrice() {
        return price;
    }

    public Integer getProductId() {
        return productId;
    }

    public String getProductStrapline() {
        return productStrapline;
    }

    public TextBlock getPurchaseDisclaimer() {
        return purchaseDisclaimer;
    }

    public String getSubBrandId() {
        return subBrandId;
    }

    public List<String> getTicketSymbols() {
        return ticketSymbols;
    }

    public List<Integer> getTransportModes() {
        return ImmutableLists.copyOf(transportModes);
    }

    @Override
    public int hashCode() {
        // Hashes the same sixteen fields that equals compares, so equal summaries always get equal
        // hash codes.
        return Objects
                .hash(
                        accountRequired,
                        fareType,
                        helpText,
                        productId,
                        maxQuantity,
                        name,
                        price,
                        purchaseDisclaimer,
                        externalProductReference,
                        journeyId,
                        availableViaStations,
                        subBrandId,
                        productStrapline,
                        ticketSymbols,
                        transportModes,
                        mayHaveTransactionFee);
    }

    public boolean isAccountRequired() {
        return accountRequired;
    }

    public boolean mayHaveTransactionFee() {
        return mayHaveTransactionFee;
    }

    /**
     * Converts internal Product records into ProductSummary values. The repository passed in
     * serves every station lookup, so its contents at call time decide which stations appear.
     */
    public static class Factory {

        private StationsRepository stationsRepository;

        public Factory(StationsRepository stationsRepository) {
            this.stationsRepository = stationsRepository;
        }

        public ProductSummary create(Product product) {
            // A null fee and a fee of 0 both give false; only a positive fee gives true, so a fee
            // of 50 yields true. The short-circuit && stops the comparison from unboxing a null
            // fee.
            boolean hasTransactionFee = product.getTransactionFee() != null
                    && product.getTransactionFee() > 0;
            // Arguments follow the constructor's parameter order exactly, so a reordering on
            // either side would silently swap same-typed values such as fareType and name, or the
            // two TextBlocks. Ticket symbols pass through unchanged, while transport modes go
            // through CollectionUtils.emptyIfNull first.
            return new ProductSummary(
                    product.isAccountRequired(),
                    product.getFareType(),
                    product.getHelpText(),
                    product.getId(),
                    product.getMaxQuantity(),
                    product.getName(),
                    product.getPrice(),
                    product.getPurchaseDisclaimer(),
                    product.getExternalProductReference(),
                    product.getJourneyId(),
                    convertStationList(product.getAvailableViaStationIds()),
                    product.getSubBrandId(),
                    product.getProductStrapline(),
                    product.getTicketSymbols(),
                    CollectionUtils.emptyIfNull(product.getTransportModes()),
                    hasTransactionFee);
        }

        public List<ProductSummary> create(Collection<Product> products) {
            // Presized to the input size, and a null collection throws here. Output order follows
            // the collection's iteration order, with one summary per product and duplicates kept.
            List<ProductSummary> productSummaries = new ArrayList<>(products.size());
            for (Product p: products) {
                productSummaries.add(create(p));
            }
            return productSummaries;
        }

        /**
         * Looks up each id one at a time and keeps only successful, non-null results, in id order.
         * For ids [3, 7, 9] where the lookup for 7 fails, the result holds the stations for 3 and
         * 9. The returned list is never null.
         */
        private List<Station> convertStationList(List<Integer> stationIds) {
            List<Station> stations = new ArrayList<>();
            for (Integer id : CollectionUtils.emptyIfNull(stationIds)) {
                JobResult<StationInternal> jobResult = stationsRepository.getStationInstantly(id);
                // A failed job or a success carrying no value skips that id rather than aborting
                // the whole conversion, so one missing station does not block the summary.
                if (jobResult.hasFailed()
                        || jobResult.getSuccess() == null) {
                    continue;
                }
                StationInternal stationInternal = jobResult.getSuccess();
                stations.add(stationInternal.getStation());
            }
            return stations;
        }
    }
}
