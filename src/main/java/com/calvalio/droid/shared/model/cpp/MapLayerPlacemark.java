/*
 * Holds one map marker with its display, booking and cell details, and builds reserved-vehicle
 * markers from several booking inputs. The long constructor splits flat arguments into annotation,
 * model and cell info objects. Each static factory starts from the empty constructor and fills in,
 * through setters, the id, a model info with booking id, actions and reservation end, an
 * annotation info with layouts, title, colours and icon, and a position. Factory-built markers get
 * their system identifier and riding zoom level only when setParent is called with a layer.
 * asPlacemark turns the marker into a plain Placemark.
 */
package com.calvalio.droid.shared.model.cpp;

import android.content.Context;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;
import com.calvalio.CAL.R;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;
import java.util.TimeZone;

import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.json.JSONObject;
import org.w3c.dom.Node;

import androidx.core.content.ContextCompat;

public class MapLayerPlacemark implements Serializable {
   public static final String JSON_VEHICLE = "vehicle";

   private static final long serialVersionUID = 561755019577128972L;

   /**
    * Sentinel handed to optString as the fallback when providerID is read a second time; a
    * provider id equal to it makes the marker use the plates as its id.
    */
   public static final String STRING_INVALID_PROVIDER_ID = "400";
   /**
    * Compared with String.valueOf(optInt("providerID", -1)), so a missing or non-numeric key
    * triggers that second read as a string.
    */
   public static final String INT_INVALID_PROVIDER_ID = "-1";

   @NonNull
   private String id;
   @NonNull
   private String name;
   @NonNull
   private LatLng position;
   /**
    * Things like colour, which icon etc
    */
   @NonNull
   private MapLayerAnnotationInfo annotationInfo;
   /**
    * Things like booking id, reserved until,
    */
   @Nullable
   private MapLayerModelInfo modelInfo;
   /**
    * Things like cell items and actions
    */
   @Nullable
   private MapLayerCellInfo cellInfo;
   /**
    * What system is this interacting with
    */
   @NonNull
   private SharingSystemIdentifier systemIdentifier;
   /**
    * Zoom level at which the annotation appears in riding mode.
    */
   private int ridingModeAnnotationZoomLevel = 15;
   /**
    * Changed only through setActionable; both constructors leave it false.
    */
   private boolean actionable;
   private boolean cached;
   private boolean supportFavorite;
   // this is time in milliseconds
   private long lastUpdate;
   /**
    * These two type codes are read only by asPlacemark and are ignored by equals, hashCode and
    * toString.
    */
   private int favoriteTypeInt;
   private int locationTypeInt;

   /**
    * Latitude and longitude become the position; display arguments go to a new
    * MapLayerAnnotationInfo, booking arguments to MapLayerModelInfo, and cell id and items to
    * MapLayerCellInfo. The same actions argument is given to both model and cell info. Unlike the
    * factories, it sets the system identifier from the identifier string and keeps the riding zoom
    * default of 15.
    */
   public MapLayerPlacemark(@NonNull String id, @NonNull String name, double latitude, double longitude, @NonNull String title, @Nullable String subtitle, double offset,
                            @NonNull String icon, @NonNull Colors color, @Nullable Colors iconColor, double centerOffsetY, @Nullable Colors subTitleColors,
                            int layoutTypes, int selectedLayoutTypes, @Nullable String iconSelected, @Nullable String bookingId, @Nullable String modelId,
                            @Nullable String modelName, long reservedUntil, @Nullable MapLayerAction[] actions, @Nullable String cellId,
                            @Nullable MapLayerCellItem[] items, @NonNull String identifier, double annotationZoomLevel, boolean supportFavorite,
                            boolean cached, long lastUpdate, @Nullable String detailAnnotation, int favoriteTypeInt, int locationTypeInt) {
      super();
      this.id = id;
      this.name = name;
      this.position = new LatLng(latitude, longitude);
      this.annotationInfo = new MapLayerAnnotationInfo(title, subtitle, offset, icon, color, iconColor, centerOffsetY, subTitleColors, layoutTypes, selectedLayoutTypes, iconSelected, annotationZoomLevel, detailAnnotation);
      this.modelInfo = new MapLayerModelInfo(bookingId, modelId, modelName, reservedUntil, actions);
      this.cellInfo = new MapLayerCellInfo(cellId, items, actions);
      this.systemIdentifier = SharingSystemIdentifier.fromJSON(identifier);
      this.supportFavorite = supportFavorite;
      this.cached = cached;
      // The argument is in seconds and is scaled to the milliseconds the field holds, so 5 becomes
      // 5000.
      this.lastUpdate = lastUpdate * 1000L;
      this.favoriteTypeInt = favoriteTypeInt;
      this.locationTypeInt = locationTypeInt;
   }

   /**
    * Returns null when context or object is null, otherwise a marker with one cancel action. A
    * reservedUntil of 0 means the end is derived from the object's Date value plus 30 minutes.
    */
   @Nullable
   public static MapLayerPlacemark CreateAutomobileVehicle(@NonNull Context context, @NonNull JSONObject object, @ColorInt int color, long reservedUntil) {
      if (context != null && object != null) {
         MapLayerPlacemark placemark = new MapLayerPlacemark();
         placemark.setId(object.optString("Id"));
         MapLayerModelInfo modelInfo = new MapLayerModelInfo();
         modelInfo.setBookingId(object.optString("bookingId"));
         placemark.setModelInfo(modelInfo);
         MapLayerAction[] actions = new MapLayerAction[1];
         actions[0] = MapLayerAction.createCancelBooking(context);
         modelInfo.setActions(actions);
         MapLayerAnnotationInfo annotationInfo = new MapLayerAnnotationInfo();
         annotationInfo.getSupportedLayouts().add(MapLayerAnnotationInfo.LayoutType.RESERVE);
         annotationInfo.getSupportedLayouts().add(MapLayerAnnotationInfo.LayoutType.PIN);
         annotationInfo.setTitle("Auto-mobile: " + object.optString("Name"));
         annotationInfo.setCenterOffsetY(-24);
         annotationInfo.setColor(new Colors(color, color));
         annotationInfo.setIconColor(new Colors(ContextCompat.getColor(context, R.color.white)));
         // Only a ModelName of leaf, in any letter case, gets the leaf pin; anything else,
         // including a missing name, gets the car pin.
         if ("leaf".equalsIgnoreCase(object.optString("ModelName"))) {
            annotationInfo.setIcon("pin-icon-leaf");
         } else {
            annotationInfo.setIcon("pin-icon-car");
         }
         placemark.setAnnotationInfo(annotationInfo);
         if (reservedUntil == 0L) {
            String untilUTC = object.optString("Date");
            if (untilUTC != null) {
               long date;
               try {
                  // Drops the first seven and last three characters and parses the rest as
                  // milliseconds. A value of ten characters or fewer, or with non-digits in that
                  // range, throws, and the catch uses the current time instead.
                  String timestamp = untilUTC.substring(7, untilUTC.length() - 3);
                  date = Long.parseLong(timestamp);
               } catch (Exception e) {
                  date = System.currentTimeMillis();
               }
               // 1800000 ms is 30 minutes, so a parsed 1000 gives 1801000.
               reservedUntil = date + 1800000L;
            }
         }
         modelInfo.setReservedUntil(reservedUntil);
         // Position is set only when a Position object exists; otherwise it stays unset. A missing
         // Lat or Lon reads as NaN from optDouble.
         JSONObject positionObj = object.optJSONObject("Position");
         if (positionObj != null) {
            double lat = positionObj.optDouble("Lat");
            double lon = positionObj.optDouble("Lon");
            placemark.setPosition(new LatLng(lat, lon));
         }
         return placemark;
      } else {
         return null;
      }
   }

   /**
    * Returns null unless context, the booking and its nested vehicle object are all present. The
    * vin becomes the id and the booking id comes from the outer object. The marker gets an action
    * labelled with the unlock string ahead of the cancel action.
    */
   @Nullable
   public static MapLayerPlacemark CreateCar2GoVehicle(@NonNull Context context, @NonNull JSONObject bookingJSON, @ColorInt int color) {
      if (context != null && bookingJSON != null) {
         JSONObject vehicleJSON = bookingJSON.optJSONObject("vehicle");
         if (vehicleJSON != null) {
            MapLayerPlacemark placemark = new MapLayerPlacemark();
            placemark.setId(vehicleJSON.optString("vin"));
            MapLayerModelInfo modelInfo = new MapLayerModelInfo();
            modelInfo.setBookingId(bookingJSON.optString("bookingId"));
            placemark.setModelInfo(modelInfo);
            MapLayerAction[] actions = new MapLayerAction[2];
            actions[0] = new MapLayerAction(ActionType.OPEN_CAR2GO, context.getString(R.string.unlock_vehicle));
            actions[1] = MapLayerAction.createCancelBooking(context);
            modelInfo.setActions(actions);
            MapLayerAnnotationInfo annotationInfo = new MapLayerAnnotationInfo();
            annotationInfo.getSupportedLayouts().add(MapLayerAnnotationInfo.LayoutType.RESERVE);
            annotationInfo.getSupportedLayouts().add(MapLayerAnnotationInfo.LayoutType.PIN);
            // fuel is divided by 100 and truncated, so 8550 shows as 85%. A missing fuel reads as
            // NaN, which the int cast turns into 0%.
            annotationInfo.setTitle("car2go: " + (int) (vehicleJSON.optDouble("fuel") / 100.0D) + "%");
            annotationInfo.setCenterOffsetY(-24);
            annotationInfo.setColor(new Colors(color, color));
            annotationInfo.setIconColor(new Colors(ContextCompat.getColor(context, R.color.white)));
            annotationInfo.setIcon("pin-icon-fortwo");
            placemark.setAnnotationInfo(annotationInfo);
            // Without a reservationTime object, the reservation end keeps whatever
            // MapLayerModelInfo starts with; inside it, a missing timeInMillis reads as 0.
            JSONObject reservationTimeJSON = bookingJSON.optJSONObject("reservationTime");
            if (reservationTimeJSON != null) {
               long reservedUntil = reservationTimeJSON.optLong("timeInMillis");
               modelInfo.setReservedUntil(reservedUntil);
            }
            JSONObject positionJSON = vehicleJSON.optJSONObject("position");
            if (positionJSON != null) {
               double lat = positionJSON.optDouble("latitude");
               double lon = positionJSON.optDouble("longitude");
               placemark.setPosition(new LatLng(lat, lon));
            }
            return placemark;
         } else {
            return null;
         }
      } else {
         return null;
      }
   }

   /**
    * Works from plain values rather than JSON, so only a null context yields null. Every marker
    * gets the same fixed id, and a reservedUntil of 0 becomes now plus 1,800,000 ms, which is 30
    * minutes.
    */
   @Nullable
   public static MapLayerPlacemark CreateCommunautoVehicle(@NonNull Context context, @ColorInt int color, double lat, double lng, @NonNull String bookingId, long reservedUntil) {
      if (context == null) {
         return null;
      }
      MapLayerPlacemark placemark = new MapLayerPlacemark();
      placemark.setId("RESERVED_COMMUNAUTO");
      placemark.setPosition(new LatLng(lat, lng));
      MapLayerModelInfo modelInfo = new MapLayerModelInfo();
      modelInfo.setBookingId(bookingId);
      placemark.setModelInfo(modelInfo);
      MapLayerAction[] actions = new MapLayerAction[1];
      actions[0] = MapLayerAction.createCancelBooking(context);
      modelInfo.setActions(actions);
      MapLayerAnnotationInfo annotationInfo = new MapLayerAnnotationInfo();
      annotationInfo.getSupportedLayouts().add(MapLayerAnnotationInfo.LayoutType.RESERVE);
      annotationInfo.getSupportedLayouts().add(MapLayerAnnotationInfo.LayoutType.PIN);
      annotationInfo.setTitle("Communauto");
      annotationInfo.setCenterOffsetY(-24);
      annotationInfo.setColor(new Colors(color, color));
      annotationInfo.setIconColor(new Colors(ContextCompat.getColor(context, R.color.white)));
      annotationInfo.setIcon("pin-icon-communauto");
      placemark.setAnnotationInfo(annotationInfo);
      if (reservedUntil == 0L) {
         reservedUntil = System.currentTimeMillis() + 30L * 60L * 1000L;
      }
      modelInfo.setReservedUntil(reservedUntil);
      return placemark;
   }

   /**
    * Returns null when context, booking or its vehicle object is missing. The id depends on the
    * resolved provider id: the 400 sentinel selects the plates, and any other value selects
    * virtualRentalID.
    */
   @Nullable
   public static MapLayerPlacemark CreateEveryrideVehicle(@NonNull Context context, @NonNull JSONObject booking, @ColorInt int color) {
      MapLayerPlacemark placemark = null;
      if (booking != null && context != null) {
         JSONObject vehicle = booking.optJSONObject("vehicle");
         if (vehicle != null) {
            placemark = new MapLayerPlacemark();
            // Traced: a numeric 7 gives "7" and the rental id; a numeric -1 is re-read as "-1" and
            // also gives the rental id; no key gives "400" and the plates, as does a numeric 400.
            String providerID = String.valueOf(vehicle.optInt("providerID", -1));
            if (INT_INVALID_PROVIDER_ID.equals(providerID)) {
               providerID = vehicle.optString("providerID", STRING_INVALID_PROVIDER_ID);
            }
            if (STRING_INVALID_PROVIDER_ID.equals(providerID)) {
               placemark.setId(vehicle.optString("plates"));
            } else {
               placemark.setId(vehicle.optString("virtualRentalID"));
            }
            MapLayerModelInfo modelInfo = new MapLayerModelInfo();
            modelInfo.setBookingId(booking.optString("bookingID"));
            // The resolved provider id, sentinel included, is stored as the model id.
            modelInfo.setModelId(providerID);
            placemark.setModelInfo(modelInfo);
            MapLayerAction[] actions = new MapLayerAction[1];
            actions[0] = MapLayerAction.createCancelBooking(context);
            modelInfo.setActions(actions);
            MapLayerAnnotationInfo annotationInfo = new MapLayerAnnotationInfo();
            annotationInfo.getSupportedLayouts().add(MapLayerAnnotationInfo.LayoutType.RESERVE);
            annotationInfo.getSupportedLayouts().add(MapLayerAnnotationInfo.LayoutType.PIN);
            annotationInfo.setTitle(context.getString(R.string.reserved_vehicle) + ": " + vehicle.optString("plates"));
            annotationInfo.setCenterOffsetY(-24);
            annotationInfo.setColor(new Colors(color, color));
            annotationInfo.setIconColor(new Colors(ContextCompat.getColor(context, R.color.white)));
            annotationInfo.setIcon("pin-icon-car");
            placemark.setAnnotationInfo(annotationInfo);
            // dateEnd is read as wall-clock time in the zone set on the next line. An empty or
            // unparsable value raises ParseException, and the default of now plus 30 minutes
            // stays.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            sdf.setTimeZone(TimeZone.getTimeZone("Europe/Rome"));
            long reservedUntil = System.currentTimeMillis() + 30L * 60L * 1000L;
            try {
               Date d = sdf.parse(booking.optString("dateEnd"));
               reservedUntil = d.getTime();
            } catch (ParseException e) {
            }
            modelInfo.setReservedUntil(reservedUntil);
            // Missing keys default to "0.0". If lat parses but lon throws, lon becomes 0. Either
            // coordinate being exactly 0.0 leaves the position unset.
            double lat = 0.0D;
            double lon;
            try {
               lat = Double.valueOf(vehicle.optString("geoLat", "0.0"));
               lon = Double.valueOf(vehicle.optString("geoLng", "0.0"));
            } catch (NumberFormatException err) {
               lon = 0.0D;
            }

            if (lat != 0.0D && lon != 0.0D) {
               placemark.setPosition(new LatLng(lat, lon));
            }
         }
      }

      return placemark;
   }

   /**
    * Returns null if context, factory or node is null. Each value is read with a fresh XPath from
    * the factory. Failures on id or title are swallowed and leave that field unset, while date and
    * coordinate failures fall back to defaults.
    */
   @Nullable
   public static MapLayerPlacemark CreateEvoVehicle(@NonNull Context context, @NonNull XPathFactory factory, @NonNull Node vehicleNode, @ColorInt int color) {
      if (context != null && vehicleNode != null && factory != null) {
         MapLayerPlacemark placemark = new MapLayerPlacemark();

         try {
            // The expression starts with //, so XPath searches from the root of the node's
            // document rather than below vehicleNode. It takes the string value of the first match
            // in document order, and no match gives an empty string.
            placemark.setId(factory.newXPath().evaluate("//Vehicule/Id", vehicleNode));
         } catch (XPathExpressionException err) {
         }

         MapLayerModelInfo modelInfo = new MapLayerModelInfo();
         // The booking id is the vehicle id just read, so it is unset whenever that read failed.
         modelInfo.setBookingId(placemark.getId());
         placemark.setModelInfo(modelInfo);
         MapLayerAction[] actions = new MapLayerAction[1];
         actions[0] = MapLayerAction.createCancelBooking(context);
         modelInfo.setActions(actions);
         MapLayerAnnotationInfo annotationInfo = new MapLayerAnnotationInfo();
         annotationInfo.getSupportedLayouts().add(MapLayerAnnotationInfo.LayoutType.RESERVE);
         annotationInfo.getSupportedLayouts().add(MapLayerAnnotationInfo.LayoutType.PIN);

         try {
            annotationInfo.setTitle(context.getString(R.string.reserved_vehicle) + ": " + factory.newXPath().evaluate("//Vehicule/LicensePlate", vehicleNode));
         } catch (XPathExpressionException e) {
         }

         annotationInfo.setCenterOffsetY(-24);
         annotationInfo.setColor(new Colors(color, color));
         annotationInfo.setIconColor(new Colors(ContextCompat.getColor(context, R.color.white)));
         annotationInfo.setIcon("pin-icon-car");
         placemark.setAnnotationInfo(annotationInfo);
         // No time zone is set, so the Date text is read in the device's default zone. The broad
         // catch also covers XPath errors and an empty result, keeping the 30-minute default.
         SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
         long reservedUntil = System.currentTimeMillis() + 30L * 60L * 1000L;

         try {
            Date d = sdf.parse(factory.newXPath().evaluate("//Date", vehicleNode));
            reservedUntil = d.getTime();
         } catch (Exception e) {
         }

         modelInfo.setReservedUntil(reservedUntil);
         double lat = 0.0D;
         double lon;
         // An empty result makes parseDouble throw; lon then becomes 0 and the position is left
         // unset.
         try {
            lat = Double.parseDouble(factory.newXPath().evaluate("//Vehicule/Position/Lat", vehicleNode));
            lon = Double.parseDouble(factory.newXPath().evaluate("//Vehicule/Position/Lon", vehicleNode));
         } catch (Exception e) {
            lon = 0.0D;
         }

         if (lat != 0.0D && lon != 0.0D) {
            placemark.setPosition(new LatLng(lat, lon));
         }
         return placemark;
      } else {
         return null;
      }
   }

   /**
    * Never returns null and does no null checks, so context and all string arguments must be
    * non-null. An empty vehicleId is replaced by a fixed id. This factory supports RESERVE and
    * PIN_SELECTED and sets the layout types to RESERVE's type value.
    */
   @NonNull
   public static MapLayerPlacemark CreateFlexVehicle(@NonNull Context context, @ColorInt int color, double lat, double lng, @NonNull String bookingId, long reservedUntil, @NonNull String vehicleId, boolean tripStarted, @NonNull String modelId, @NonNull String plates) {
      MapLayerPlacemark placemark = new MapLayerPlacemark();
      placemark.setId(vehicleId.length() > 0 ? vehicleId : "RESERVED FLEX");
      placemark.setPosition(new LatLng(lat, lng));
      MapLayerModelInfo modelInfo = new MapLayerModelInfo();
      modelInfo.setBookingId(bookingId);
      modelInfo.setModelId(modelId);
      placemark.setModelInfo(modelInfo);
      MapLayerAnnotationInfo annotationInfo = new MapLayerAnnotationInfo();
      annotationInfo.getSupportedLayouts().add(MapLayerAnnotationInfo.LayoutType.RESERVE);
      annotationInfo.getSupportedLayouts().add(MapLayerAnnotationInfo.LayoutType.PIN_SELECTED);
      annotationInfo.setLayoutTypes(MapLayerAnnotationInfo.LayoutType.RESERVE.getType());
      annotationInfo.setTitle(context.getString(R.string.reserved_vehicle) + " " + plates);
      annotationInfo.setCenterOffsetY(-24);
      annotationInfo.setColor(new Colors(color, color));
      annotationInfo.setIconColor(new Colors(ContextCompat.getColor(context, R.color.white)));
      annotationInfo.setIcon("pin-icon-car");
      placemark.setAnnotationInfo(annotationInfo);
      // milliseconds
      if (reservedUntil == 0L) {
         reservedUntil = System.currentTimeMillis() + 30L * 60L * 1000L;
      }

      modelInfo.setReservedUntil(reservedUntil);
      MapLayerAction[] actions;
      // tripStarted true gives unlock then cancel; false gives a single lock action and is the
      // only branch that sets a subtitle.
      if (tripStarted) {
         actions = new MapLayerAction[2];
         actions[0] = MapLayerAction.createUnlockCar(context);
         actions[1] = MapLayerAction.createCancelBooking(context);
         modelInfo.setActions(actions);
      } else {
         actions = new MapLayerAction[1];
         actions[0] = MapLayerAction.createLockCar(context);
         modelInfo.setActions(actions);
         annotationInfo.setSubtitle(context.getString(R.string.trip_in_progress));
      }
      return placemark;
   }

   /**
    * Returns null when context, booking or its item object is missing. The marker id comes from
    * the booking's id and the booking id from the item's id.
    */
   @Nullable
   public static MapLayerPlacemark CreatePogoVehicle(@NonNull Context context, @NonNull JSONObject booking, @ColorInt int color) {
      MapLayerPlacemark placemark = null;
      if (context != null && booking != null) {
         JSONObject vehicleJSON = booking.optJSONObject("item");
         if (vehicleJSON != null) {
            placemark = new MapLayerPlacemark();
            placemark.setId(booking.optString("id"));
            MapLayerModelInfo modelInfo = new MapLayerModelInfo();
            modelInfo.setBookingId(vehicleJSON.optString("id"));
            placemark.setModelInfo(modelInfo);
            MapLayerAction[] actions = new MapLayerAction[1];
            actions[0] = MapLayerAction.createCancelBooking(context);
            modelInfo.setActions(actions);
            MapLayerAnnotationInfo annotationInfo = new MapLayerAnnotationInfo();
            annotationInfo.getSupportedLayouts().add(MapLayerAnnotationInfo.LayoutType.RESERVE);
            annotationInfo.getSupportedLayouts().add(MapLayerAnnotationInfo.LayoutType.PIN);
            annotationInfo.setTitle(context.getString(R.string.reserved_vehicle) + ": " + vehicleJSON.optString("licencePlate"));
            annotationInfo.setCenterOffsetY(-24);
            annotationInfo.setColor(new Colors(color, color));
            annotationInfo.setIconColor(new Colors(ContextCompat.getColor(context, R.color.white)));
            annotationInfo.setIcon("pin-icon-car");
            placemark.setAnnotationInfo(annotationInfo);
            // untilUtc is parsed as UTC; an empty or unparsable value keeps the 30-minute default.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            long reservedUntil = System.currentTimeMillis() + 30L * 60L * 1000L;
            try {
               Date d = sdf.parse(booking.optString("untilUtc"));
               reservedUntil = d.getTime();
            } catch (Exception e) {
            }
            modelInfo.setReservedUntil(reservedUntil);
            // Position comes from the item's latestTripEndPosition and is set only when that
            // object exists.
            JSONObject positionJSON = vehicleJSON.optJSONObject("latestTripEndPosition");
            if (positionJSON != null) {
               double lat = positionJSON.optDouble("latitude");
               double lon = positionJSON.optDouble("longitude");
               placemark.setPosition(new LatLng(lat, lon));
            }
         }
      }

      return placemark;
   }

   /**
    * position must be set, because its latitude and longitude are read directly; name and the two
    * type codes pass through unchanged.
    */
   public Placemark asPlacemark() {
      return new Placemark(this.name, this.position.latitude, this.position.longitude, this.favoriteTypeInt, this.locationTypeInt);
   }

   /**
    * Only the same concrete class can be equal. lastUpdate and the two type codes are not
    * compared, so markers that differ only there count as equal.
    */
   public boolean equals(Object o) {
      if (this == o) {
         return true;
      } else if (o != null && this.getClass() == o.getClass()) {
         MapLayerPlacemark that = (MapLayerPlacemark)o;
         if (this.ridingModeAnnotationZoomLevel != that.ridingModeAnnotationZoomLevel) {
            return false;
         } else if (this.actionable != that.actionable) {
            return false;
         } else if (this.cached != that.cached) {
            return false;
         } else if (this.supportFavorite != that.supportFavorite) {
            return false;
         } else if (!Objects.equals(this.id, that.id)) {
            return false;
         } else if (!Objects.equals(this.name, that.name)) {
            return false;
         } else if (!Objects.equals(this.position, that.position)) {
            return false;
         } else if (!Objects.equals(this.annotationInfo, that.annotationInfo)) {
            return false;
         } else if (!Objects.equals(this.modelInfo, that.modelInfo)) {
            return false;
         } else if (!Objects.equals(this.cellInfo, that.cellInfo)) {
            return false;
         } else {
            return Objects.equals(this.systemIdentifier, that.systemIdentifier);
         }
      } else {
         return false;
      }
   }

   @Nullable
   public MapLayerAnnotationInfo getAnnotationInfo() {
      return this.annotationInfo;
   }

   @Nullable
   public MapLayerCellInfo getCellInfo() {
      return this.cellInfo;
   }

   @NonNull
   public String getId() {
      return this.id;
   }

   /**
    * In milliseconds when built by the long constructor; factory-built markers keep 0, since
    * nothing else sets it.
    */
   public long getLastUpdate() {
      return this.lastUpdate;
   }

   public double getLatitude() {
      return this.position.latitude;
   }

   public double getLongitude() {
      return this.position.longitude;
   }

   @Nullable
   public MapLayerModelInfo getModelInfo() {
      return this.modelInfo;
   }

   @NonNull
   public String getName() {
      return this.name;
   }

   @NonNull
   public LatLng getPosition() {
      return this.position;
   }

   public int getRidingModeAnnotationZoomLevel() {
      return this.ridingModeAnnotationZoomLevel;
   }

   @NonNull
   public SharingSystemIdentifier getSystemIdentifier() {
      return this.systemIdentifier;
   }

   /**
    * Uses only the id and system identifier, both of which equals compares, so equal markers hash
    * alike. A null id counts as 0, giving 961 plus the identifier's hash. systemIdentifier must be
    * non-null, which for factory-built markers means setParent has already run.
    */
   public int hashCode() {
      int result = 31 + (this.id != null ? this.id.hashCode() : 0);
      return 31 * result + this.systemIdentifier.hashCode();
   }

   public boolean isActionable() {
      return this.actionable;
   }

   public boolean isCached() {
      return this.cached;
   }

   public boolean isSupportFavorite() {
      return this.supportFavorite;
   }

   /**
    * Leaves the object fields unset, apart from the primitives and the zoom default of 15; the
    * factories fill the rest through setters.
    */
   public MapLayerPlacemark() {
   }

   public void setActionable(boolean actionable) {
      this.actionable = actionable;
   }

   public void setAnnotationInfo(@Nullable MapLayerAnnotationInfo annotationInfo) {
      this.annotationInfo = annotationInfo;
   }

   public void setId(@NonNull String id) {
      this.id = id;
   }

   public void setModelInfo(@Nullable MapLayerModelInfo modelInfo) {
      this.modelInfo = modelInfo;
   }

   public void setName(@NonNull String name) {
      this.name = name;
   }

   /**
    * Replaces the system identifier and the riding zoom level, including the default 15, with the
    * layer's values; mapLayer must be non-null.
    */
   public void setParent(MapLayer mapLayer) {
      this.systemIdentifier = mapLayer.getIdentifier();
      this.ridingModeAnnotationZoomLevel = mapLayer.getAnnotationZoomLevel();
   }

   public void setPosition(@NonNull LatLng position) {
      this.position = position;
   }

   public void setRidingModeAnnotationZoomLevel(int annotationZoomLevel) {
      this.ridingModeAnnotationZoomLevel = annotationZoomLevel;
   }

   /**
    * Prints the riding zoom level under the label annotationZoomLevel and leaves out the two type
    * codes.
    */
   public String toString() {
      return "MapLayerPlacemark{id='" + this.id + '\'' + ", name='" + this.name + '\'' + ", position=" + this.position + ", annotationInfo=" + this.annotationInfo + ", modelInfo=" + this.modelInfo + ", cellInfo=" + this.cellInfo + ", annotationZoomLevel=" + this.ridingModeAnnotationZoomLevel + ", systemIdentifier=" + this.systemIdentifier + ", actionable=" + this.actionable + ", cached=" + this.cached + ", supportFavorite=" + this.supportFavorite + ", lastUpdate=" + this.lastUpdate + '}';
   }
}
