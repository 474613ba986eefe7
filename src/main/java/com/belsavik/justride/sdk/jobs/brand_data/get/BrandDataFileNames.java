package com.belsavik.justride.sdk.jobs.brand_data.get;

/**
 * Names of the brand data files kept in the brand data folder.
 */
public final class BrandDataFileNames {

    private BrandDataFileNames() {
    }

    public static String getTicketFaceZipFileName() {
        return "ticket_faces.zip";
    }

    public static String getTicketFaceMetadataFileName() {
        return "ticket_faces_metadata.json";
    }

    /**
     * Where the ticket faces of a brand are unpacked, under the SDK's directory.
     */
    public static String getTicketFacesDirectory(final String pathToJustrideDirectory, final String brandId) {
        return pathToJustrideDirectory + "/ticket_faces/" + brandId;
    }
}
