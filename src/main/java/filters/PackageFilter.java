package filters;

/**
 * Holds the package prefixes the app counts as its own, set once at startup by TransitApp.
 */
public final class PackageFilter {
    private static String[] allowedPackages = new String[0];

    private PackageFilter() {
    }

    public static void setAllowedPackages(String[] packages) {
        allowedPackages = packages.clone();
    }
}
