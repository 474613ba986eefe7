/*
 * Identifies a sharing system by numeric system, parent and subsystem ids plus a service id
 * string, mapped to snake_case JSON keys through Gson. fromJSON and toJson convert to and from
 * that JSON, and equality rests only on systemId and serviceId.
 */
package com.calvalio.droid.shared.model.cpp;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

public class SharingSystemIdentifier {
    @SerializedName("system_id")
    private int systemId = -1;

    @SerializedName("parent_id")
    private int parentId = -1;

    @SerializedName("service_id")
    private String serviceId;

    // The subsystem a layer belongs to, -1 when none (like the ids above when missing from the JSON).
    @SerializedName("sub_system_id")
    private int subSystemId = -1;

    public SharingSystemIdentifier() {
    }

    /**
     * Any Throwable from parsing is logged to Crashlytics together with the raw input, and the
     * caller then gets an identifier with system and parent ids of -1, an empty service id, and
     * subsystem id -1 from its field initializer.
     */
    public static SharingSystemIdentifier fromJSON(String json) {
        try {
            return new GsonBuilder().create().fromJson(json, SharingSystemIdentifier.class);
        } catch (Throwable t) {
            final FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.log(json);
            crashlytics.recordException(t);
        }
        return new SharingSystemIdentifier(-1, -1, "");
    }

    public int getSystemId() {
        return systemId;
    }

    public int getParentId() {
        return parentId;
    }

    public int getSubSystemId() {
        return subSystemId;
    }

    public String getServiceId() {
        return serviceId;
    }

    /**
     * The system id: the number map layers, stats and the native core key a sharing system by.
     */
    public int getValue() {
        return systemId;
    }

    public String toJson() {
        return new GsonBuilder().create().toJson(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SharingSystemIdentifier that = (SharingSystemIdentifier) o;

        if (systemId != that.systemId) return false;
        // parentId and subSystemId are ignored, so identifiers with the same system and service
        // ids are equal even under different parents.
        return serviceId != null ? serviceId.equals(that.serviceId) : that.serviceId == null;
    }

    @Override
    public int hashCode() {
        int result = 31 + systemId;
        result = 31 * result + (serviceId != null ? serviceId.hashCode() : 0);
        return result;
    }

    public SharingSystemIdentifier(int systemId, int parentId, String serviceId) {
        this.systemId = systemId;
        this.parentId = parentId;
        this.serviceId = serviceId;
    }
}
