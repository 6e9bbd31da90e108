package com.pridalio.android;

import android.support.annotation.NonNull;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * <p>
 * A service zone is a service's class for serving differentiated domains.
 * </p>
 *
 * <pre>
 * &lt;meta-data
 *     android:name="com.pridalio.sdk.launching.ServiceZone"
 *     android:value="BETA" /&gt;
 * </pre>
 */
public class ServiceZone {
    /**
     * Must stay declared above ALPHA, BETA and REAL. Static fields initialize in source order, so
     * the constructors would find this map still null if it came after them.
     */
    private final static ConcurrentMap<String, ServiceZone> ZONES = new ConcurrentHashMap<>();

    /**
     * The service zone constant for somewhere in use in alpha state.
     */
    public static final ServiceZone ALPHA = new ServiceZone("ALPHA");

    /**
     * The service zone constant for somewhere in use in beta state.
     */
    public static final ServiceZone BETA = new ServiceZone("BETA");

    /**
     * The service zone constant for somewhere in use in real state.
     */
    public static final ServiceZone REAL = new ServiceZone("REAL");

    private final String zoneName;

    /**
     * Constructs a new ServiceZone from the given String.
     * Throws a exception if duplicate service are defined.
     *
     * @param name the given name of a new service zone.
     */
    private ServiceZone(@NonNull final String name) {
        zoneName = name;
        // Registration happens inside the constructor, so a second zone with an existing name
        // throws rather than replacing the first. The only instances are the three constants.
        if (ZONES.putIfAbsent(name, this) != null) {
            throw new IllegalStateException("Service zone " + name + " has already been defined.");
        }
    }

    /**
     * Returns a service zone name.
     *
     * @return The service zone name.
     */
    public String name() {
        return zoneName;
    }

    @Override
    public boolean equals(final Object obj) {
        // Zones are compared by name only. Because names are unique in ZONES, equal names mean the
        // same registered constant.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        if (this == obj) {
            return true;
        }

        final ServiceZone alter = (ServiceZone) obj;

        return zoneName.equals(alter.zoneName);
    }

    @Override
    public int hashCode() {
        return zoneName.hashCode();
    }

    @Override
    public String toString() {
        return zoneName;
    }

    /**
     * Returns the service zone with the given name, looked up in upper case.
     * If the given name is not a defined service zone, it returns the default service zone.
     *
     * @param name               the name of a service zone.
     * @param defaultServiceZone the default service zone to return when service zone is not defined for the given name.
     * @return The service zone with the given name or the default service zone if zone isn't found.
     */
    @NonNull
    public static ServiceZone toServiceZone(@NonNull final String name, @NonNull final ServiceZone defaultServiceZone) {
        // The argument is upper-cased but registered names are not, so "beta" finds BETA. A zone
        // must be registered in upper case to be found.
        final ServiceZone zone = ZONES.get(name.toUpperCase());
        return zone != null ? zone : defaultServiceZone;
    }

    /**
     * Returns the service zone with the specified name.
     *
     * @param name the name of a service zone to be returned.
     * @return The service zone with the specified name.
     */
    @NonNull
    public static ServiceZone valueOf(@NonNull final String name) {
        // Unlike toServiceZone, an unknown name throws instead of falling back to a default.
        final ServiceZone zone = ZONES.get(name.toUpperCase());
        if (zone == null) {
            throw new IllegalArgumentException("Unknown service zone constant [" + name + "].");
        }
        return zone;
    }
}
