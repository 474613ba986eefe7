package com.calvalio.droid.shared.model;

import com.calvalio.CAL.R;

/**
 * Why a nearby load gave no lines. The native core sends a code: 1 to values().length - 1 pick
 * values()[code - 1] (see NearbyResult), so the constants keep their order; MESSAGE stays last
 * because the app sets it itself and no code reaches it. titleId and messageId are string
 * resources, -1 when the error has none.
 */
public enum ErrorType {
    NO_INTERNET(R.string.error_type_no_internet_title, R.string.error_type_no_internet_message),
    TIMEOUT(R.string.error_type_timeout_title, R.string.error_type_timeout_message),
    SERVER_ERROR(R.string.error_type_server_error_title, R.string.error_type_server_error_message),
    NO_OFFLINE_DATA_ERROR(R.string.error_type_no_offline_data_title, R.string.error_type_no_offline_data_message),
    REGION_UNSUPPORTED(R.string.error_type_region_unsupported_title, R.string.error_type_region_unsupported_message),
    NO_NEARBY_LINES(R.string.error_type_no_nearby_lines_title, -1),
    REGION_IN_FLAGSHIP(R.string.region_in_flagship, R.string.tap_to_download),
    MESSAGE(R.string.error_type_message_title, -1);

    private final int titleId;
    private final int messageId;

    ErrorType(int titleId, int messageId) {
        this.titleId = titleId;
        this.messageId = messageId;
    }

    public int getTitleId() {
        return titleId;
    }

    public int getMessageId() {
        return messageId;
    }
}
