/*
 * Works out the device's country and language and reports them to Unity by calling
 * UnitySendMessage on the GameHelper object through reflection. It is a lazily created singleton.
 * Each public entry point stores its Activity in mActivity, which the private helpers read, so
 * those helpers only work after an entry point has set it. getCountryCode tries the locale first
 * and then telephony. If it may ask for location permission (only once, counted in a preference),
 * it requests it, registers itself for lifecycle callbacks and returns "2"; onActivityResumed then
 * finishes the lookup. The advertising ID is fetched on a background task and sent as "id;flag".
 */
package mygame.plugin.util;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import mygame.plugin.openad.AppOpenManager;

public class DeviceUtil implements Application.ActivityLifecycleCallbacks {
    /**
     * Created in getCountryCode before a permission request, or lazily in getCountryCodeCase3.
     */
    LocationManager locationManager;

    private static final String TAG = "mysdk";
    private static final int ALL_PERMISSIONS_RESULT = 1011;

    private static DeviceUtil Instance;
    /**
     * Set to 1 while a location-permission request is pending. onActivityResumed only reports a
     * country while it is 1 and resets it to 0.
     */
    private int statusGetCountrycode = 0;

    /**
     * These lists are reused across calls and cleared at the start of each permission request.
     */
    private ArrayList<String> permissionsToRequest = new ArrayList<>();
    private ArrayList<String> permissionsRejected = new ArrayList<>();
    private ArrayList<String> permissions = new ArrayList<>();

    private Activity mActivity;

    /**
     * Uses the first locale's country. If that is empty, it derives a code from the language, so
     * an unmapped language such as "en" comes back as "EN". Returns null on any exception.
     */
    private String detectLocaleCountry(Activity activity) {
        try {
            String lang = activity.getResources().getConfiguration().getLocales().get(0).getLanguage();
            String countryCode = activity.getResources().getConfiguration().getLocales().get(0).getCountry();
            if (countryCode == null || countryCode.length() == 0)
                countryCode = getCountryCodeFromLangCode(lang);
            return countryCode.toUpperCase();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the ISO code of the registered network, or null if the service call throws.
     */
    private String detectNetworkCountry(Activity activity) {
        try {
            TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getNetworkCountryIso();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the SIM provider's ISO code, or null if the service call throws.
     */
    private String detectSIMCountry(Activity activity) {
        try {
            TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getSimCountryIso();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }

    /**
     * Reads a system property through reflection and maps the parsed prefix to a code. An unknown
     * prefix, a null property or a missing class or method gives "".
     */
    private static String getCDMACountryIso() {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);

            String code = (String) get.invoke(c, "ro.cdma.home.operator.numeric");

            // first three digits are the mobile country code
            switch (Integer.parseInt(code.substring(0, 3))) {
                case 204:
                    return "NL";
                case 232:
                    return "AT";
                case 247:
                    return "LV";
                case 255:
                    return "UA";
                case 262:
                    return "DE";
                case 283:
                    return "AM";
                case 310:
                case 311:
                case 312:
                case 316:
                    return "US";
                case 330:
                    return "PR";
                case 414:
                    return "MM";
                case 434:
                    return "UZ";
                case 450:
                    return "KR";
                case 452:
                    return "VN";
                case 455:
                    return "MO";
                case 460:
                    return "CN";
                case 619:
                    return "SL";
                case 634:
                    return "SD";
                default:
                    break;
            }
        } catch (ClassNotFoundException ignored) {
        } catch (NoSuchMethodException ignored) {
        } catch (IllegalAccessException ignored) {
        } catch (InvocationTargetException ignored) {
        } catch (NullPointerException ignored) {
        }
        return "";
    }

    /**
     * With getLangCode false, a locale without a country returns "", so callers can try other
     * sources before guessing. With true, language "vi" and no country gives "VN".
     */
    private String getCountryCodeCase1(boolean getLangCode) {
        try {
            Log.d(TAG, "getCountryCode case1");
            String lang = mActivity.getResources().getConfiguration().getLocales().get(0).getLanguage();
            String countryCode = mActivity.getResources().getConfiguration().getLocales().get(0).getCountry();
            if (countryCode == null || countryCode.length() == 0) {
                if (getLangCode) {
                    Log.d(TAG, "getCountryCode case1 lang=" + lang);
                    countryCode = getCountryCodeFromLangCode(lang);
                }
            }
            Log.d(TAG, "getCountryCode case1=" + countryCode);
            return countryCode.toUpperCase();
        } catch (Exception e) {
            Log.d(TAG, "getCountryCode case1 ex=" + e.toString());
            e.printStackTrace();
        }
        Log.d(TAG, "getCountryCode case1 1");
        return "";
    }

    /**
     * The SIM country is preferred. Otherwise CDMA phones use the system property and the rest use
     * the network ISO. Only 2-letter results are accepted, e.g. SIM "us" gives "US".
     */
    private String getCountryCodeCase2() {
        try {
            Log.d(TAG, "getCountryCode case2");
            TelephonyManager tm = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                String networkCountry = tm.getSimCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) {
                    String code = networkCountry.toUpperCase();
                    Log.d(TAG, "getCountryCode case2=" + code);
                    return code;
                } else {
                    if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA)
                        networkCountry = getCDMACountryIso();
                    else
                        networkCountry = tm.getNetworkCountryIso();

                    if (networkCountry != null && networkCountry.length() == 2) {
                        String code = networkCountry.toUpperCase();
                        Log.d(TAG, "getCountryCode case2 1=" + code);
                        return code;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "getCountryCode case2 err=" + e.toString());
        }
        Log.d(TAG, "getCountryCode case2 2");
        return "";
    }

    /**
     * Geocodes the passive provider's last known location and takes the first address. A null
     * location, an empty address list or a geocoder failure all end in "".
     */
    private String getCountryCodeCase3() {
        try {
            Log.d(TAG, "getCountryCode case3");
            if (locationManager == null)
                locationManager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);

            Location loc = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            if (loc != null)
            {
                Geocoder gcd = new Geocoder(mActivity, Locale.getDefault());
                List<Address> addresses = gcd.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);

                String code = addresses.get(0).getCountryCode().toUpperCase();
                Log.d(TAG, "getCountryCode case3=" + code);
                return code;
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "getCountryCode case3 err=" + e.toString());
        }
        Log.d(TAG, "getCountryCode case3 1");
        return "";
    }

    /**
     * Null becomes "", and the input is lowercased. Mapped languages switch to a country code
     * (e.g. "ZH" to "zh" to "cn"), and any other language is returned as is.
     */
    private static String getCountryCodeFromLangCode(String lang) {
        try {
            if (lang == null)
                lang = "";
            lang = lang.toLowerCase();
            switch (lang) {
                case "vi":
                    lang = "vn";
                    break;
                case "ar":
                    lang = "ae";
                    break;
                case "ca":
                    lang = "ad";
                    break;
                case "zh":
                case "zh-hans":
                    lang = "cn";
                    break;
                case "hy":
                    lang = "am";
                    break;
                case "sq":
                    lang = "al";
                    break;
                case "fa":
                    lang = "af";
                    break;
                case "ps":
                    lang = "af";
                    break;
            }
        } catch (Exception exception) {
        }

        return lang;
    }

    /**
     * Lazily creates the shared instance that is registered as a lifecycle callback.
     */
    public static DeviceUtil getInstance() {
        if (Instance == null)
            Instance = new DeviceUtil();
        return Instance;
    }

    /**
     * Checks against mActivity, so it must be set before this is called.
     */
    private boolean hasPermission(String permission) {
        return mActivity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Skipped if the activity is gone. A null info sends ";false".
     */
    private void onGetAdsIdentify(AdvertisingIdClient.Info adInfo) {
        if (mActivity != null && !mActivity.isDestroyed()) {
            Log.d(TAG, "onGetAdsIdentify call unity");
            String adId = "";
            boolean isLAT = false;
            if (adInfo != null) {
                adId = adInfo.getId();
                isLAT = adInfo.isLimitAdTrackingEnabled();
            }

            callUnity("GameHelper", "HandleGetAdsIdentify", adId + ";" + isLAT);
        }
    }

    /**
     * Sends only when AppOpenManager's instance and its unityActivity exist; otherwise it just
     * logs. UnitySendMessage is static, so invoke gets a null target.
     */
    private void callUnity(String className, String func, String msg) {
        Log.d(TAG, "callUnity className=" + className + ", func=" + func + ", param=" + msg);
        if (AppOpenManager.Instance != null && AppOpenManager.Instance.unityActivity != null && className != null && func != null) {
            try {
                Class.forName("com.unity3d.player.UnityPlayer").getMethod("UnitySendMessage", String.class, String.class, String.class).invoke(null, className, func, msg);
            } catch (Exception e) {
                Log.d(TAG, "callUnity er=" + e.toString());
            }
        } else {
            Log.d(TAG, "callUnity er 222222222");
        }
    }

    /**
     * Returns the subset of the wanted permissions that are not yet granted, keeping their order.
     */
    private ArrayList<String> permissionsToRequest(ArrayList<String> wantedPermissions) {
        ArrayList<String> result = new ArrayList<>();
        Iterator<String> iterator = wantedPermissions.iterator();

        while(iterator.hasNext()) {
            String perm = iterator.next();
            if (!this.hasPermission(perm)) {
                result.add(perm);
            }
        }

        return result;
    }

    /**
     * getAdvertisingIdInfo runs off the main thread. The result, or null on failure, is delivered
     * to onGetAdsIdentify on the main thread.
     */
    public void getAdsIdentify(Activity activity) {
        Log.d(TAG, "getAdsIdentify");
        mActivity = activity;
        new AsyncTask<Void, Void, AdvertisingIdClient.Info>() {
            @Override
            public AdvertisingIdClient.Info doInBackground(Void... voids) {
                AdvertisingIdClient.Info adInfo = null;
                try {
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mActivity);
                } catch (Exception exception) {

                }
                return adInfo;
            }

            @Override
            public void onPostExecute(AdvertisingIdClient.Info adInfo) {
                onGetAdsIdentify(adInfo);
            }
        }.execute();
    }

    /**
     * Every path that returns a code also sends it to Unity, except the permission-request path.
     * That path returns "2" and delivers the code later from onActivityResumed.
     */
    public String getCountryCode(Activity activity, boolean requestPermission) {
        try {
            mActivity = activity;
            statusGetCountrycode = 0;
            // Passing false keeps a locale without a country from being guessed from the language
            // before telephony has been tried.
            String code = getCountryCodeCase1(false);
            if (code != null && code.length() > 0) {
                callUnity("GameHelper", "HandleGetCountryCode", code);
                return code;
            }

            code = getCountryCodeCase2();
            if (code != null && code.length() > 0) {
                callUnity("GameHelper", "HandleGetCountryCode", code);
                return code;
            }

            // A stored count of 1 or more means permission was already asked for once, so the
            // lookup falls back to the locale and language instead.
            int count = 0;
            if (requestPermission) {
                count = PreUtil.getInt(mActivity, "count_request_per", 0);
                if (count >= 1)
                    requestPermission = false;
            }

            if (!requestPermission) {
                code = getCountryCodeCase1(true);
                callUnity("GameHelper", "HandleGetCountryCode", code);
                return code;
            }

            permissions.clear();
            permissionsRejected.clear();
            permissionsToRequest.clear();
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);

            for (int i = 0; i < permissions.size(); i++) {
                if (!hasPermission(permissions.get(i)))
                    permissionsToRequest.add(permissions.get(i));
            }

            // The counter is bumped before asking, so the dialog is shown at most once across
            // runs. Registering for lifecycle callbacks lets the resume after the dialog pick up
            // the result.
            if (permissionsToRequest.size() > 0) {
                locationManager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
                PreUtil.setInt(mActivity, "count_request_per", count + 1);
                mActivity.requestPermissions(permissionsToRequest.toArray(new String[permissionsToRequest.size()]), ALL_PERMISSIONS_RESULT);
                mActivity.getApplication().registerActivityLifecycleCallbacks(this);
                statusGetCountrycode = 1;
                return "2";
            } else {
                // Permissions are already granted, so location is tried now, with the locale and
                // language as fallback.
                code = getCountryCodeCase3();
                if (code == null || code.length() == 0)
                    code = getCountryCodeCase1(true);
                callUnity("GameHelper", "HandleGetCountryCode", code);
                return code;
            }
        } catch (Exception e) {
            // Any exception still reports a locale-based code, so Unity always gets an answer.
            String code = getCountryCodeCase1(true);
            callUnity("GameHelper", "HandleGetCountryCode", code);
            return code;
        }
    }

    /**
     * Tries the SIM, then the network, then the locale. Results of one character or fewer count as
     * missing, and "vn" is the default, so when all sources are empty the result is "VN".
     */
    public String getDetectedCountry(Activity activity) {
        mActivity = activity;
        String code = detectSIMCountry(activity);
        if (code == null || code.length() <= 1)
            code = detectNetworkCountry(activity);
        if (code == null || code.length() <= 1)
            code = detectLocaleCountry(activity);
        if (code == null || code.length() <= 1)
            code = "vn";
        return code.toUpperCase();
    }

    /**
     * Returns the first locale's language in lower case, or "" on failure.
     */
    public String getLanguageCode(Activity activity) {
        try {
            Log.d(TAG, "getLanguageCode");
            mActivity = activity;
            String lang = mActivity.getResources().getConfiguration().getLocales().get(0).getLanguage();
            Log.d(TAG, "getLanguageCode=" + lang);
            return lang.toLowerCase();
        } catch (Exception e) {
            Log.d(TAG, "getLanguageCode ex=" + e.toString());
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns 1 if the SIM, network or locale country is vn, and 2 if only the language is vi.
     * Otherwise it returns 4 when the locale-derived code is missing and 0 when it is present.
     */
    public int isVn(Activity activity) {
        mActivity = activity;
        String code = detectSIMCountry(activity);
        if (code != null && (code.compareTo("vn") == 0 || code.compareTo("VN") == 0))
            return 1;
        code = detectNetworkCountry(activity);
        if (code != null && (code.compareTo("vn") == 0 || code.compareTo("VN") == 0))
            return 1;
        code = detectLocaleCountry(activity);
        if (code != null && (code.compareTo("vn") == 0 || code.compareTo("VN") == 0))
            return 1;
        String lang = getLanguageCode(activity);
        if (lang != null && (lang.compareTo("vi") == 0 || lang.compareTo("VI") == 0))
            return 2;
        // code here holds the locale result, the last value assigned above.
        if (code == null || code.length() <= 1)
            return 4;
        return 0;
    }


    /**
     * The other lifecycle callbacks do nothing; only onActivityResumed is used.
     */
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    public void onActivityStarted(Activity activity) {

    }

    /**
     * Unregisters first, so only one resume is handled per request, even if no request was
     * pending.
     */
    public void onActivityResumed(Activity activity) {
        try {
            Log.d(TAG, "onActivityResumed");
            mActivity.getApplication().unregisterActivityLifecycleCallbacks(this);

            if (statusGetCountrycode == 1) {
                String code;
                statusGetCountrycode = 0;
                // Any requested permission that is still not granted counts as rejected. If
                // nothing was rejected, location is tried.
                for (String perm : permissionsToRequest) {
                    if (!hasPermission(perm)) {
                        permissionsRejected.add(perm);
                    }
                }

                if (permissionsRejected.size() == 0) {
                    Log.d(TAG, "per ok");
                    code = getCountryCodeCase3();
                    if (code == null || code.length() == 0)
                        code = getCountryCodeCase1(true);
                } else {
                    code = getCountryCodeCase1(true);
                }
                callUnity("GameHelper", "HandleGetCountryCode", code);
            }
        } catch (Exception exception) {
            exception.printStackTrace();

            // Even after a failure, the callback is unregistered and a pending request still gets
            // a locale-based code.
            try {
                mActivity.getApplication().unregisterActivityLifecycleCallbacks(this);
            } catch (Exception ee) {

            }

            if (statusGetCountrycode == 1) {
                statusGetCountrycode = 0;
                callUnity("GameHelper", "HandleGetCountryCode", getCountryCodeCase1(true));
            }
        }
    }

    public void onActivityPaused(Activity activity) {

    }

    public void onActivityStopped(Activity activity) {

    }

    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    public void onActivityDestroyed(Activity activity) {

    }
}
