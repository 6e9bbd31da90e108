/*
 * Maps a store code to the name of a service class, loads that class by reflection and calls its
 * static newService(IapConfiguration) to build the IapService. An unknown code fails at once with
 * IllegalArgumentException. A class or method that cannot be found or called surfaces as
 * IllegalStateException.
 */
package com.pridalio.android.iap;

import android.support.annotation.NonNull;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Creates the store service for a store code. Each store is its own module, found by name, whose
 * service class has the package-private factory {@code newService(IapConfiguration)}.
 */
final class IapServices {
    private static final Map<String, String> SERVICES = new HashMap<>();

    static {
        SERVICES.put("GG", "com.pridalio.android.iap.google.GoogleIapService");
        SERVICES.put("ONESTORE", "com.pridalio.android.iap.onestore.OneStoreIapService");
    }

    private IapServices() {
    }

    @NonNull
    static IapService newService(@NonNull IapConfiguration config) {
        // Lookup is exact and case-sensitive, so "GG" is found but "gg" is rejected.
        String className = SERVICES.get(config.getStoreCode());
        if (className == null) {
            throw new IllegalArgumentException("Store code(" + config.getStoreCode() + ") is not supported.");
        }
        try {
            Method newService = Class.forName(className).getDeclaredMethod("newService", IapConfiguration.class);
            newService.setAccessible(true);
            return (IapService) newService.invoke(null, config);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("The store module of " + config.getStoreCode() + " is missing.", e);
        }
    }
}
