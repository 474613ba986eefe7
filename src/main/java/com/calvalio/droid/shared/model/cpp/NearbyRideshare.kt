/*
 * Represents a rideshare entry among nearby services, as grouped categories of products backed by
 * a native object. It adds category selection, service-type decoding and availability checks.
 * Changes to favorite state and selected category go to native code through the reference from
 * get_ref(), and any returned state is copied back.
 */
package com.calvalio.droid.shared.model.cpp

import java.util.Arrays
import java.util.Objects

class  NearbyRideshare : NearbyService {

    /**
     * Can be reset by the currentCategory getter as well as by native updates.
     */
    var currentCategoryIndex: Int = 0
        private set
    var categories: Array<RideshareCategory> = arrayOf()
    var serviceType: ServiceType? = null

    /**
     * Builds a single-category entry from one product. The base constructor runs without native
     * arguments.
     */
    constructor(product: RideshareProduct) {
        categories = arrayOf(RideshareCategory(product))
    }

    /**
     * Constructor used with native values; the colors, favorite flag, rank and kind go to
     * NearbyService, and the fields below are set afterwards.
     */
    constructor(
        _id: Long,
        mentionedParentId: Long,
        categories: Array<RideshareCategory>,
        currentCategoryIndex: Int,
        serviceTypeCode: Int,
        backButtonHTMLColor: Colors?,
        iconHTMLColor: Colors?,
        spinningRaysColor: Colors?,
        buttonBackgroundHTMLColor: Colors?,
        buttonHTMLColor: Colors?,
        isFavorite: Boolean,
        bIsEnabled: Boolean,
        bottomGlossColor: Colors?,
        rank: Int,
        kind: Int
    ):
            super(_id, mentionedParentId, isFavorite, kind, backButtonHTMLColor, iconHTMLColor, spinningRaysColor, buttonBackgroundHTMLColor, buttonHTMLColor, true, bIsEnabled, bottomGlossColor, rank) {
        this.currentCategoryIndex = currentCategoryIndex
        this.categories = categories
        serviceType = ServiceType.fromCode(serviceTypeCode)
    }

    enum class ServiceType {
        RIDEHAIL,
        MICRO_TRANSIT,
        ALL;

        companion object {
            /**
             * The low bit is dropped before indexing. Codes 0 and 1 give RIDEHAIL, 2 and 3 give
             * MICRO_TRANSIT, 4 gives ALL, and 6 (value 3) or any negative code falls back to ALL.
             */
            fun fromCode(code: Int): ServiceType {
                val codeVal = code shr 1
                if (codeVal < 0 || codeVal >= ServiceType.values().size) {
                    return ALL
                } else {
                    return ServiceType.values()[codeVal]
                }
            }
        }
    }

    companion object {
        private const val serialVersionUID = 4976027467080049305L
    }

    /**
     * Requires the base fields to be equal as well as the index and the category contents,
     * compared element by element.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        if (!super.equals(other)) return false

        val that = other as NearbyRideshare
        if (this.currentCategoryIndex != that.currentCategoryIndex) return false
        return Arrays.equals(this.categories, that.categories)
    }

    /**
     * Hashes the array contents so that it agrees with the Arrays.equals check above.
     */
    override fun hashCode(): Int {
        var result = Objects.hash(super.hashCode(), currentCategoryIndex)
        result = 31 * result + Arrays.hashCode(categories)
        return result
    }

    /**
     * Returns null for no categories. A stored index past the end is reset to 0 as a side effect;
     * for example, with 3 categories and index 5 it returns the first category.
     */
    val currentCategory: RideshareCategory?
        get() {
            if (categories.isEmpty()) {
                return null
            }

            if (currentCategoryIndex >= categories.size) {
                currentCategoryIndex = 0
            }

            return categories[currentCategoryIndex]
        }

    /**
     * True only when products across all categories name at least two distinct service ids;
     * products without a SystemIdentifier are skipped.
     */
    val isMultiService: Boolean
        get() {
            val systemIds = HashSet<String>()
            for (category in categories) {
                for (product in category.products) {
                    val systemId = product.SystemIdentifier ?: continue
                    systemIds.add(systemId.serviceId)
                }
            }
            return systemIds.size > 1
        }

    /**
     * True when no product in any category is available, which includes the case with no
     * categories or no products.
     */
    val isALLBlocked: Boolean
        get() {
            for (category in categories) {
                for (product in category.products) {
                    if (product.isAvailable()) {
                        return false
                    }
                }
            }
            return true
        }

    /**
     * The native object is updated first, then the base class records the flag.
     */
    override fun setFavorite(isFavorite: Boolean) {
        setFavorite(get_ref(), isFavorite)
        super.setFavorite(isFavorite)
    }

    /**
     * Native code returns an updated copy whose index and categories are adopted. A null result
     * leaves this object unchanged.
     */
    fun setSelectedCategoryIndex(index: Int) {
        setSelectedCategoryIndex(get_ref(), index)?.let {
            currentCategoryIndex = it.currentCategoryIndex
            categories = it.categories
        }
    }

    private external fun setFavorite(ref: Long, isFavorite: Boolean)

    private external fun setSelectedCategoryIndex(ref: Long, index: Int): NearbyRideshare?

    override fun finalize() {
        super.finalize()
    }
}
