/*
 * Describes a rideshare trip by id, product, origin and destination.
 */
package com.calvalio.droid.shared.model.cpp.riding

import com.calvalio.droid.shared.model.cpp.Placemark
import com.calvalio.droid.shared.model.cpp.RidesharePaymentMethod
import com.calvalio.droid.shared.model.cpp.RideshareProduct

class RideshareTrip(
        val id: Long,
        rideshareProduct: RideshareProduct,
        paymentMethod: RidesharePaymentMethod?,
        val origin: Placemark,
        val destination: Placemark,
        rupeeAmount: Int) {

    /**
     * The only mutable property: it starts as the constructor's product and can be reassigned
     * later.
     */
    var product: RideshareProduct = rideshareProduct

}
