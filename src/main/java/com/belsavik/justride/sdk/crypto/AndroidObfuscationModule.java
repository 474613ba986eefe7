package com.belsavik.justride.sdk.crypto;

import com.belsavik.justride.sdk.helpers.Hex;
import com.belsavik.justride.sdk.platform.info.AndroidDeviceIdSupplier;
import com.belsavik.justride.sdk.service_locator.ServiceLocator;
import com.belsavik.justride.sdk.service_locator.module.Binding;
import com.belsavik.justride.sdk.service_locator.module.Module;

import java.util.Map;

public class AndroidObfuscationModule extends Module {
    
    private DataDigesterSHA256.Factory dataDigester256Factory;
    private StringObfuscator stringObfuscator;
    
    private DataDigesterSHA256.Factory getDataDigester256Factory() {
        if (dataDigester256Factory == null) {
            dataDigester256Factory = new DataDigesterSHA256.Factory();
        }
        return dataDigester256Factory;
    }
    
    private StringObfuscator getStringObfuscator(final ServiceLocator serviceLocator) {
        if (stringObfuscator == null) {
            stringObfuscator = new StringObfuscator(
                    serviceLocator.get(AndroidDeviceIdSupplier.class),
                    getDataDigester256Factory(),
                    serviceLocator.get(Hex.Encoder.class));
        }
        return stringObfuscator;
    }
    
    @Override
    protected void populateDependencies(final ServiceLocator serviceLocator,
                                        final Map<Binding, Object> dependencies) {
        addToMap(dependencies, getDataDigester256Factory());
        addToMap(dependencies, getStringObfuscator(serviceLocator));
    }
}
