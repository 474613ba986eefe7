/*
 * Lists a fixed set of third-party mobility apps, each with a display label and the Android
 * package name used to find it on the device. Whether an app is present is checked through the
 * PackageManager, either for one enum constant or for any package name passed to the static
 * helper.
 */
package com.calvalio.droid.shared.model.stats;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * Each constant's first argument is the label kept for display and reporting, and the second is
 * the application id that the installed check looks up.
 */
public enum InstalledApp {
    Password("1Password", "com.agilebits.onepassword"),
    Bcycle("Bcycle", "com.bcycle"),
    Bird("Bird", "co.bird.android"),
    BoltUsain("Bolt (Usain)", "com.micromobility.bolt"),
    Gruv("Gruv", "com.clevrmobility.android"),
    Communauto("Communauto", "com.communauto.reservauto"),
    DonkeyRepublic("Donkey Republic", "com.donkeyrepublic.bike.android"),
    Flamingo("Flamingo", "com.flamingoscooters.android"),
    Heetch("Heetch", "com.heetch"),
    HOPR("HOPR", "hopr.com.hopr"),
    JUMP("JUMP", "com.jumpmobility"),
    Lime("Lime", "com.limebike"),
    Lyft("Lyft", "me.lyft.android"),
    Marcel("Marcel", "com.classco.marcel"),
    OlaCabs("Ola Cabs", "com.olacabs.customer"),
    Onzo("Onzo", "com.bicycle.app"),
    Razor("Razor", "com.razor.razor"),
    Riide("Riide", "uk.riide"),
    Scoot("Scoot", "com.scootnetworks.scoot.scootandroidapp"),
    Skip("Skip", "com.waybots"),
    Spin("Spin", "pm.spin"),
    UBicycle("U-Bicycle", "com.yl.ubicycleintl"),
    Uber("Uber", "com.ubercab"),
    Via("Via", "via.rider"),
    Voi("Voi", "io.voiapp.voi"),
    Wheels("Wheels", "com.getwheelsapp.wheels"),
    Zipcar("Zipcar", "com.zc.android"),
    Kapten("Kapten", "fr.chauffeurprive"),
    TOTEM("TOTEM", "com.atrioom.totem_mobi"),
    GlovoGo("Glovo Go", "com.glovogo"),
    Helbiz("Helbiz", "com.helbiz.android"),
    Revel("Revel", "com.reveltransit"),
    nextbike("nextbike", "de.nextbike"),
    Mevo("Mevo", "com.vulog.quanorex.mevo"),
    YellowCab("YellowCab", "com.limolabs.vancouveryc"),
    RideKCDrop("RideKC (Drop)", "com.dropmobility.ridekc"),
    DRTOnDemand("DRT On Demand", "com.sparelabs.platform.rider.durham"),
    Roll("Roll", "com.roll_client"),
    Curb("Curb", "com.ridecharge.android.taximagic"),
    Link("Link", "com.superpedestrian.link"),
    MetroMicro("Metro Micro", "com.rideco.mtp"),
    Veoride("Veoride", "com.pgt.veoride"),
    Eva("Eva", "com.evaclient"),
    FREENOW("FREE NOW", "taxi.android.client"),
    FreeMove("Free2Move", "com.free2move.app"),
    GETOnDemanuad("GET On-Deman\u202aad", "get.microtransit"),
    EdmontonOnDemand("Edmonton On Demand", "edmonton.rider"),
    MiltonTransitOnDemand("Milton Transit OnDemand", "com.sparelabs.platform.rider.milton");

    private final String name;
    private final String packageName;

    private InstalledApp(String name, String packageName) {
        this.name = name;
        this.packageName = packageName;
    }

    public String getName() {
        return this.name;
    }

    public String getPackageName() {
        return this.packageName;
    }

    /**
     * Delegates to the static check with this constant's package name.
     */
    public boolean isInstalled(Context context) {
        return isInstalled(context, this.packageName);
    }

    /**
     * Treats an app as installed only when PackageManager returns a launch intent for the package,
     * so an installed package without a launcher entry counts as not installed. A null
     * PackageManager or a null or empty name returns false before any lookup is made, because the
     * && chain stops at the first false operand.
     */
    public static boolean isInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        return pm != null && !TextUtils.isEmpty(packageName) && pm.getLaunchIntentForPackage(packageName) != null;
    }
}
