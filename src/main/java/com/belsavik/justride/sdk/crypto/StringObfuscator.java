package com.belsavik.justride.sdk.crypto;

import com.belsavik.justride.sdk.helpers.Hex;
import com.belsavik.justride.sdk.platform.info.AndroidDeviceIdSupplier;

import java.nio.charset.StandardCharsets;

/**
 * Turns a storage name into an opaque one: the hex SHA-256 of the device id and the name. The
 * mapping is one way; the storage only ever needs to compute it again.
 */
public class StringObfuscator {

    private final AndroidDeviceIdSupplier deviceIdSupplier;
    private final DataDigesterSHA256.Factory dataDigesterFactory;
    private final Hex.Encoder hexEncoder;

    public StringObfuscator(final AndroidDeviceIdSupplier deviceIdSupplier,
                            final DataDigesterSHA256.Factory dataDigesterFactory,
                            final Hex.Encoder hexEncoder) {
        this.deviceIdSupplier = deviceIdSupplier;
        this.dataDigesterFactory = dataDigesterFactory;
        this.hexEncoder = hexEncoder;
    }

    public String obfuscate(final String name) {
        final byte[] input = (deviceIdSupplier.get() + ":" + name).getBytes(StandardCharsets.UTF_8);
        return hexEncoder.encode(dataDigesterFactory.create().digest(input));
    }
}
