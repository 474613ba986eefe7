/*
 * Builds the offers lookup address and the form-encoded reservation request body, inserting the
 * given ids without escaping.
 */
package pogo;

public class PogoUrls {
  public static String reservationOffersUrl(String requestId) {
    return "https://fleet.invers.com/ws/blc/rest/8/v1/ReservationOffers?requestId=" + requestId;
  }

  public static String reservationRequestQuery(String customerId, String id) {
    return "cityId=11&reservationType=14&customerId=" + customerId + "&itemId=" + id;
  }
}
