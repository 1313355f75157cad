/*
 * Checks DeviceUtil's country, language and advertising-id lookups in a Robolectric activity. The
 * locale comes from qualifiers or the locale helper, the SIM country from the telephony shadow,
 * and the location from permissions, a last known fix and the FranceGeocoder shadow. What the
 * plug-in sends to the game is read from log entries under the Unity tag, which appear only while
 * the AppOpenManager built in setUp is in place.
 */
package mygame.plugin.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTelephonyManager;

import mygame.plugin.openad.AppOpenManager;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilTest {
    ActivityController<Activity> controller;
    Activity activity;
    DeviceUtil deviceUtil = DeviceUtil.getInstance();

    /** The device's geocoder: every fix lies in France. */
    @Implements(Geocoder.class)
    public static class FranceGeocoder {
        /**
         * Replaces Geocoder.getFromLocation only in tests whose Config lists this shadow; it
         * ignores the coordinates and maxResults and gives a lower-case code, so the upper-case FR
         * expected below comes from DeviceUtil.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.FRANCE);
            address.setCountryCode("fr");
            return Collections.singletonList(address);
        }
    }

    @Before
    public void setUp() {
        // setup drives the activity to resumed, and the controller is kept so a test can pause and
        // resume it.
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        // Not kept; withoutAppOpenManagerNothingReachesUnity shows that messages reach Unity only
        // while AppOpenManager.Instance is set.
        new AppOpenManager(activity);
    }

    /**
     * Every message logged under the Unity tag since the test began, in order.
     */
    List<String> unity() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
            messages.add(item.msg);
        return messages;
    }

    ShadowTelephonyManager telephony() {
        return shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
    }

    void locale(Locale locale) {
        Configuration configuration = activity.getResources().getConfiguration();
        configuration.setLocale(locale);
        // updateConfiguration applies the changed locale to the activity's resources, where the
        // lookups below see it.
        activity.getResources().updateConfiguration(configuration, activity.getResources().getDisplayMetrics());
    }

    @Test
    @Config(qualifiers = "vi-rVN")
    public void countryFromLocaleReachesUnity() {
        assertEquals("VN", deviceUtil.getCountryCode(activity, false));
        // The country is both returned and sent to the game as a GameHelper.HandleGetCountryCode
        // message.
        assertEquals(Collections.singletonList("GameHelper.HandleGetCountryCode(VN)"), unity());
    }

    @Test
    @Config(qualifiers = "vi")
    public void languageOrSimGivesCountryWhenLocaleHasNone() {
        // Locale "vi" has no region, so VN comes from the language; once the SIM says "us", the
        // SIM wins and the result is upper-cased.
        assertEquals("VN", deviceUtil.getCountryCode(activity, false));
        telephony().setSimCountryIso("us");
        assertEquals("US", deviceUtil.getCountryCode(activity, false));
    }

    @Test
    @Config(qualifiers = "en", shadows = FranceGeocoder.class)
    public void locationPermissionIsAskedOnceThenLocationGivesCountry() {
        // With no permission granted, the call returns "2", asks for fine and coarse location and
        // sends nothing yet.
        assertEquals("2", deviceUtil.getCountryCode(activity, true));
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals(Collections.emptyList(), unity());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.PASSIVE_PROVIDER);
        fix.setLatitude(48.85);
        fix.setLongitude(2.35);
        // Coordinates in Paris, though FranceGeocoder ignores them.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, fix);
        // After the pause and resume, the test expects FR, FranceGeocoder's "fr" upper-cased, to
        // reach Unity.
        controller.pause().resume();
        assertEquals(Collections.singletonList("GameHelper.HandleGetCountryCode(FR)"), unity());

        // Asked once already: the locale's language answers, with no location and no new request.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals("EN", deviceUtil.getCountryCode(activity, true));
    }

    @Test
    @Config(qualifiers = "vi-rVN")
    public void withoutAppOpenManagerNothingReachesUnity() {
        // The field is static and stays null for the rest of this test; the country is still
        // returned, and only the Unity message is dropped.
        AppOpenManager.Instance = null;
        assertEquals("VN", deviceUtil.getCountryCode(activity, false));
        assertEquals(Collections.emptyList(), unity());
    }

    @Test
    public void detectedCountryLanguageAndIsVn() {
        // With default qualifiers the locale is en-US, giving US, en and 0.
        assertEquals("US", deviceUtil.getDetectedCountry(activity));
        assertEquals("en", deviceUtil.getLanguageCode(activity));
        assertEquals(0, deviceUtil.isVn(activity));
        // Language vi with region US gives 2.
        locale(new Locale("vi", "US"));
        assertEquals(2, deviceUtil.isVn(activity));
        // With the root locale and no SIM country set, the detected country becomes VN and isVn
        // gives 4.
        locale(Locale.ROOT);
        assertEquals("VN", deviceUtil.getDetectedCountry(activity));
        assertEquals(4, deviceUtil.isVn(activity));
        // A vn SIM gives 1, and a fr SIM then makes the detected country FR, so the SIM is read
        // ahead of the locale here.
        telephony().setSimCountryIso("vn");
        assertEquals(1, deviceUtil.isVn(activity));
        telephony().setSimCountryIso("fr");
        assertEquals("FR", deviceUtil.getDetectedCountry(activity));
    }

    @Test
    public void adsIdentifyReachesUnity() throws InterruptedException {
        deviceUtil.getAdsIdentify(activity);
        // The id comes back asynchronously: up to 500 rounds of 10 ms, about 5 s, each draining
        // the main looper, until a Unity message appears.
        for (int i = 0; i < 500 && unity().isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The id is kept in SharedPreferences after the first call, so this call returns the same
        // id that was sent; ";false" is the limit-ad-tracking flag.
        String id = AdvertisingIdClient.getAdvertisingIdInfo(activity).getId();
        assertEquals(Collections.singletonList("GameHelper.HandleGetAdsIdentify(" + id + ";false)"), unity());
    }
}
