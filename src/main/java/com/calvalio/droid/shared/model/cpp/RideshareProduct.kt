/*
 * Holds one ride-hailing product offer, filled either by JSON field binding through the
 * SerializedName fields or by the full constructor, which also receives a native handle. Colors
 * and currency are parsed lazily from their strings and cached in fields excluded from
 * serialization. A RidesharePromotion built from a discount and text drives promoPrice and
 * promoText. finalize releases the native handle through FinalizeDispatcher. Products are equal
 * when their product id and system identifier match.
 */
package com.calvalio.droid.shared.model.cpp

import android.graphics.Color
import android.text.TextUtils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.calvalio.droid.shared.util.FinalizeDispatcher
import com.calvalio.droid.shared.util.NumberFormatUtility
import math.MathUtils
import java.io.Serializable
import java.util.Currency

class RideshareProduct : Serializable {
    enum class Availability {
        Available,
        Error,
        Unavailable,
        Blocked
    }

    @Expose(serialize = false)
    @Transient
    var _ref: Long = 0
        private set

    @SerializedName("id")
    private lateinit var productId: String

    @SerializedName("system_identifier")
    private var systemIdentifier: SharingSystemIdentifier? = null

    @SerializedName("service_name")
    private lateinit var serviceName: String

    @SerializedName("name")
    private lateinit var name: String

    @SerializedName("wait")
    private var wait = 0

    @SerializedName("surge")
    private var surge = 0.0

    @SerializedName("price_low")
    private var priceLow = 0.0

    @SerializedName("price_high")
    private var priceHigh = 0.0

    @SerializedName("duration")
    private var duration = 0.0

    @SerializedName("distance")
    private var distance = 0.0

    @SerializedName("color")
    private var colorHex: String? = null

    @SerializedName("text_color")
    private var textColorHex: String? = null

    /**
     * Cache filled either by getColor from colorHex or directly by the full constructor.
     */
    @Expose(deserialize = false, serialize = false)
    private var colorObject: Colors? = null

    @Expose(deserialize = false, serialize = false)
    private var textColorObject: Colors? = null

    @SerializedName("logo_image_name")
    private var logoImageName: String? = null

    @SerializedName("icon_image_name")
    private var iconImageName: String? = null

    @SerializedName("surge_image_name")
    private var surgeImageName: String? = null

    @SerializedName("max_seats")
    private var maxSeats = 0

    @SerializedName("prompt_for_seats")
    private var shouldPromptSeatsCount = false

    @SerializedName("show_seats")
    private var showSeats = false

    @SerializedName("currency")
    private lateinit var currencyString: String

    /**
     * Cache for the parsed currency. It stays null when currencyString is empty or not a valid ISO
     * 4217 code.
     */
    @Expose(deserialize = false, serialize = false)
    private var currencyFormated: Currency? = null


    private var ridesharePromotion: RidesharePromotion? = null

    /**
     * The stored value wins; otherwise the getter computes the discount from the promotion on each
     * read, giving null when there is no promotion.
     */
    var promoPrice: String? = null
        get() = field ?: ridesharePromotion?.formatDiscountedPrice(priceLow, priceHigh)
        private set
    private lateinit var availability: Availability
    var wheelchairAccessibility: WheelchairAccessibilityType? = null
        private set
    private var blockedUrl: String? = null

    @SerializedName("package_name")
    private lateinit var packageName: String
    private var isMetered = false
    private var hasNearbyPromotion = false
    private lateinit var nearbyText: String
    private var hasETA = false
    var servicePickerProductViewModel: ServicePickerProductViewModel? = null

    constructor() {
        // ridesharePromotion is still null here, so promoPrice starts null and any later value
        // comes from the getter.
        promoPrice =
            if (this.ridesharePromotion == null) null else ridesharePromotion!!.formatDiscountedPrice(
                priceLow,
                priceHigh
            )
    }

    /**
     * Color.parseColor needs a leading '#', so "FF0000" becomes "#FF0000" while "#FF0000" passes
     * through unchanged.
     */
    private fun toHexColor(color: String?): String? {
        if (color == null) return null
        return if (color.startsWith("#")) color else "#$color"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RideshareProduct) return false
        // Identity is product id plus system identifier; hashCode uses the same two fields.
        if (productId != other.productId) return false
        return systemIdentifier == other.systemIdentifier
    }

    // Releases the native object backing this product
    protected fun finalize() {
        // Zeroing _ref after dispatch ensures the native object is released at most once.
        if (_ref != 0L) {
            FinalizeDispatcher.dispatchFinalize(_ref)
            _ref = 0
        }
    }

    fun getProductId(): String {
        return productId
    }

    val SystemIdentifier: SharingSystemIdentifier?
        get() = systemIdentifier

    fun getServiceName(): String {
        return serviceName
    }

    fun getName(): String {
        return name
    }

    fun getWait(): Int {
        return wait
    }

    fun getSurge(): Double {
        return surge
    }

    fun getPriceLow(): Double {
        return priceLow
    }

    fun getPriceHigh(): Double {
        return priceHigh
    }

    fun getDuration(): Double {
        return duration
    }

    fun getDistance(): Double {
        return distance
    }

    fun getColor(): Colors {
        // Parses and caches on first use, so "1A2B3C" becomes "#1A2B3C". An empty or null hex
        // falls back to white, and that fallback is rebuilt on every call without being cached.
        if (colorObject == null && !TextUtils.isEmpty(colorHex)) {
            colorObject = Colors(Color.parseColor(toHexColor(colorHex)))
        }
        return colorObject ?: Colors(Color.parseColor(toHexColor("#FFFFFF")))
    }

    fun getTextColor(): Colors {
        // Same lazy parse and white fallback as getColor, applied to the text color.
        if (textColorObject == null && !TextUtils.isEmpty(textColorHex)) {
            textColorObject = Colors(Color.parseColor(toHexColor(textColorHex)))
        }
        return textColorObject ?: Colors(Color.parseColor(toHexColor("#FFFFFF")))
    }

    fun getLogoImageName(): String? {
        return logoImageName
    }

    fun getIconImageName(): String? {
        return iconImageName
    }

    fun getSurgeImageName(): String? {
        return surgeImageName
    }

    fun getMaxSeats(): Int {
        return maxSeats
    }

    fun shouldPromptSeatsCount(): Boolean {
        return shouldPromptSeatsCount
    }

    fun showSeats(): Boolean {
        return showSeats
    }

    val currency: Currency?
        get() {
            // A bad code is reported to Crashlytics and left null, so each later read retries the
            // parse and reports again.
            if (currencyFormated == null) {
                if (!TextUtils.isEmpty(currencyString)) {
                    try {
                        currencyFormated = Currency.getInstance(currencyString)
                    } catch (ex: IllegalArgumentException) {
                        FirebaseCrashlytics.getInstance().recordException(ex)
                    }
                }
            }
            return currencyFormated
        }

    fun getRidesharePromotion(): RidesharePromotion? {
        return ridesharePromotion
    }

    val etaMinutes: Int
        get() = if (hasETA) {
            // With hasETA, wait is first divided by 60 using integer division, so 150 passes 2 to
            // ceilMinutes. Otherwise wait is returned unchanged.
            MathUtils.ceilMinutes(getWait() / 60)
        } else getWait()
    val price: String
        get() = if (currency != null) {
            if (priceLow > 0 && priceHigh > 0 && MathUtils.wholePart(priceLow)
                != MathUtils.wholePart(priceHigh)
            ) {
                NumberFormatUtility.formatPriceRangeWhole(
                    priceLow,
                    priceHigh,
                    currencyFormated!!
                )
            } else if (priceLow > 0) {
                NumberFormatUtility.formatCurrencyWholeFor(priceLow, currencyFormated!!)
            } else if (priceHigh > 0) {
                NumberFormatUtility.formatCurrencyWholeFor(priceHigh, currencyFormated!!)
            } else {
                ""
            }
        } else {
            ""
        }

    val promoText: String
        get() = if (ridesharePromotion == null) "" else ridesharePromotion!!.buildPromoText()

    fun getAvailability(): Availability {
        return availability
    }

    fun isAvailable(): Boolean {
        return availability == Availability.Available
    }

    fun getBlockedUrl(): String? {
        return blockedUrl
    }

    fun getPackageName(): String {
        return packageName
    }

    fun isMetered(): Boolean {
        return isMetered
    }

    fun hasNearbyPromotion(): Boolean {
        return hasNearbyPromotion
    }

    fun getNearbyText(): String {
        return nearbyText
    }

    fun getHasETA(): Boolean {
        return hasETA
    }
    override fun hashCode(): Int {
        val prime = 31
        var result = 1
        result = prime * result + productId.hashCode()
        result = prime * result + (systemIdentifier?.hashCode() ?: 0)
        return result
    }

    constructor(
        _ref: Long,
        productId: String,
        systemIdentifier: String,
        serviceName: String,
        name: String,
        wait: Int,
        surge: Double,
        priceLow: Double,
        priceHigh: Double,
        currency: String,
        duration: Double,
        distance: Double,
        color: Colors,
        textColor: Colors,
        maxSeats: Int,
        shouldPromptSeatsCount: Boolean,
        showSeats: Boolean,
        discountAmount: Double,
        promoText: String,
        availabilityIndex: Int,
        blockedUrl: String,
        logoImageName: String,
        iconImageName: String,
        surgeImageName: String,
        packageName: String,
        isMetered: Boolean,
        hasNearbyPromotion: Boolean,
        nearbyText: String,
        hasETA: Boolean,
        servicePickerProductViewModel: ServicePickerProductViewModel?,
        wheelchairAccessibilityIndex: Int
    ) {
        // A nonzero handle here makes finalize release the native object later.
        this._ref = _ref
        this.productId = productId
        // The identifier arrives as a JSON string and is parsed through
        // SharingSystemIdentifier.fromJSON.
        this.systemIdentifier = SharingSystemIdentifier.fromJSON(systemIdentifier)
        this.serviceName = serviceName
        this.name = name
        this.wait = wait
        this.surge = surge
        this.priceLow = priceLow
        this.priceHigh = priceHigh
        this.duration = duration
        this.distance = distance
        // Colors are given directly, so getColor and getTextColor never parse hex for products
        // built this way.
        colorObject = color
        textColorObject = textColor
        this.logoImageName = logoImageName
        this.iconImageName = iconImageName
        this.surgeImageName = surgeImageName
        this.maxSeats = maxSeats
        this.shouldPromptSeatsCount = shouldPromptSeatsCount
        this.showSeats = showSeats
        this.currencyString = currency
        // Parsed eagerly. On failure, currencyFormated stays null, which makes price empty and
        // disables the promotion's outputs.
        if (!TextUtils.isEmpty(currency)) {
            try {
                currencyFormated = Currency.getInstance(currency)
            } catch (ex: IllegalArgumentException) {
                FirebaseCrashlytics.getInstance().recordException(ex)
            }
        }
        // A promotion exists only when the discount is positive and the text is non-empty.
        if (discountAmount > 0 && promoText.length > 0) {
            ridesharePromotion = RidesharePromotion(discountAmount, promoText, currencyFormated)
        }
        // Must run after the prices and the promotion are set, since the discounted price is
        // computed from both.
        promoPrice =
            if (ridesharePromotion == null) null else ridesharePromotion!!.formatDiscountedPrice(
                this.priceLow,
                this.priceHigh
            )
        // availabilityIndex must be 0 to 3 (Available, Error, Unavailable, Blocked); any other
        // value throws.
        this.availability = Availability.values()[availabilityIndex]
        // -1 means no accessibility data, leaving the field null.
        if (wheelchairAccessibilityIndex != -1) {
            this.wheelchairAccessibility =
                WheelchairAccessibilityType.values()[wheelchairAccessibilityIndex]
        }
        this.blockedUrl = blockedUrl
        this.packageName = packageName
        this.isMetered = isMetered
        this.hasNearbyPromotion = hasNearbyPromotion
        this.nearbyText = nearbyText
        this.hasETA = hasETA
        this.servicePickerProductViewModel = servicePickerProductViewModel
    }

    companion object {
        private const val serialVersionUID = -8527148841993235753L
    }
}
