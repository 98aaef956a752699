/*
 * Tracks the device location and turns each new fix into a saved "current address". onCreate
 * builds the location client and registers providerReceiver. Each non-null fix from a(Location) is
 * stored in lastLocation and passed to FetchAddressIntentService, together with a
 * LocationResultReceiver. The receiver either saves the address text it gets back or falls back to
 * fetchAddress, a network geocode whose JSON reply onAddressSuccess hands to resolveAddress. A
 * saved address is followed by a broadcast on the service action and a call to
 * notifyAddressChanged, and geocode failures send that action with DETECT_LOCATION set to false.
 */
package com.eldatro.weatherlive.pro.service;

import a.b.g_2;
import a.b.h_2;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.ResultReceiver;

import com.a.a.o;
import com.a.a.t;
import com.google.android.gms.common.api.f;
import com.google.android.gms.common.b_2;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.e;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.eldatro.weatherlive.pro.network.AddressRequestType;
import com.eldatro.weatherlive.pro.network.AddressResultListener;
import com.eldatro.weatherlive.pro.network.GeocodeTask;
import com.eldatro.weatherlive.pro.network.GeocodeUrlBuilder;
import com.eldatro.weatherlive.pro.utils.AppUtils;
import com.eldatro.weatherlive.pro.utils.LocationStorage;
import com.eldatro.weatherlive.pro.database.PreferenceHelper;
import com.eldatro.weatherlive.pro.models.CurrentLocation.AddressLocation;
import com.eldatro.weatherlive.pro.models.CurrentLocation.Components;
import com.eldatro.weatherlive.pro.models.CurrentLocation.CurrentLocation;
import com.eldatro.weatherlive.pro.models.Event;
import com.eldatro.weatherlive.pro.models.GeoPlace;
import com.eldatro.weatherlive.pro.models.Location.Address;
import com.eldatro.weatherlive.pro.models.Location.Geometry;
import com.utility.DebugLog;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class LocationService extends Service implements o.a_2, f.b, f.c, e, AddressResultListener {
    /**
     * Holds the most recent non-null fix. It stays null until the first fix, and
     * startFetchService, LocationResultReceiver and resolveAddress all read it.
     */
    protected Location lastLocation;
    private f apiClient;
    private LocationResultReceiver resultReceiver;
    /**
     * Set to true by startAddressFetch and cleared only in LocationResultReceiver.onReceiveResult.
     * While it is true, each a(Bundle) call starts the fetch again.
     */
    protected boolean addressRequestPending = false;

    private Handler handler = new Handler();
    /**
     * 3 * 60 * 1000 = 180000 ms, or three minutes. It serves as both the handler delay between
     * interval ticks and the interval value given to the LocationRequest.
     */
    private static final long LOCATION_UPDATE_INTERVAL = 3 * 60 * 1000;
    private Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // a(Bundle) returns early while this is still null.
        this.context = LocationService.this;
        // A Handler built without a Looper binds to the thread running onCreate, so
        // onReceiveResult is delivered on that thread.
        resultReceiver = new LocationResultReceiver(new Handler());
        connectApiClient();
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(providerReceiver, new IntentFilter("android.location.PROVIDERS_CHANGED"));
    }

    protected synchronized void connectApiClient() {
        try {
            // The client is built only when this check returns 0. Otherwise apiClient stays null,
            // and restartLocationUpdates retries on the next start command.
            if (com.google.android.gms.common.g.a().a(context) == 0) {
                apiClient = new f.a_2(context)
                        .a((f.b) this) // connectionlistener
                        .a((f.c) this) // onconnectionfailedlitener
                        .a(com.google.android.gms.location.f.a) // add api
                        .b();
            }
        } catch (Exception e) {
            // Any exception while building sends the service action broadcast with no
            // DETECT_LOCATION extra.
            sendBroadcast(new Intent("com.eldatro.weatherlive.proBROADCAST_LOCATION_SERVICE_ACTION"));
        }
    }

    /**
     * Called from onStartCommand, from a screen-on interval tick and from providerReceiver when
     * GPS is enabled. It first builds the client if needed, then calls b() on it.
     */
    private void restartLocationUpdates() {
        stopLocationUpdates();
        if (apiClient == null)
            connectApiClient();
        if (apiClient != null)
            apiClient.b();
    }

    private void stopLocationUpdates() {
        if (apiClient != null && apiClient.d())
            apiClient.c();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        restartLocationUpdates();
        // START_STICKY asks the system to recreate the service after killing it. The recreated
        // call may bring a null intent, which this method never reads.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
       // Undoes the registration made in onCreate.
       unregisterReceiver(providerReceiver);
        stopLocationUpdates();
        if (handler != null) {
            // Drops any pending tick, so no restart runs after the service is gone.
            handler.removeCallbacks(intervalRunnable);
        }
        super.onDestroy();
    }

    /**
     * Does nothing while context is null. Only when both location permissions are granted does it
     * schedule the next interval tick and register a LocationRequest with this service as the
     * listener. A fetch that is still pending from an earlier startAddressFetch is started again
     * whether or not permission is granted. Any exception is swallowed.
     */
    @Override
    public void a(Bundle bundle) {
        if(context == null)
            return;
        try {
            if (hasLocationPermission(context)) {
                scheduleIntervalUpdate();
                // The request receives PRIORITY_HIGH_ACCURACY, the 180000 ms interval, 30000 ms
                // and 1.
                LocationRequest mLocationRequest = LocationRequest.a();
                mLocationRequest.a(LocationRequest.PRIORITY_HIGH_ACCURACY);
                mLocationRequest.a(LOCATION_UPDATE_INTERVAL);
                mLocationRequest.c(30 * 1000L);
                mLocationRequest.b(1);
                com.google.android.gms.location.f.b.a(apiClient, mLocationRequest, this);
            } else {
                DebugLog.loge("Location permission not granted");
            }
            if (addressRequestPending) {
                startAddressFetch();
            }
        } catch (Exception e) {}
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean hasLocationPermission(Context pContext) {
        int ACCESS_FINE_LOCATION = android.support.v4.a.a_2.b(pContext, Manifest.permission.ACCESS_FINE_LOCATION);
        int ACCESS_COARSE_LOCATION = android.support.v4.a.a_2.b(pContext, Manifest.permission.ACCESS_COARSE_LOCATION);
        return (ACCESS_FINE_LOCATION == PackageManager.PERMISSION_GRANTED) &&
                (ACCESS_COARSE_LOCATION == PackageManager.PERMISSION_GRANTED);
    }

    @Override
    public void a(int i) {
        apiClient.b();
    }

    /**
     * Sends the plain service action broadcast, without the DETECT_LOCATION extra that
     * notifyLocationUnavailable adds.
     */
    @Override
    public void a(b_2 connectionResult) {
        stopLocationUpdates();
        sendBroadcast(new Intent("com.eldatro.weatherlive.proBROADCAST_LOCATION_SERVICE_ACTION"));
    }

    /**
     * A null location is ignored. Each non-null one replaces lastLocation and starts a new address
     * fetch.
     */
    @Override
    public void a(Location location) {
        if (location != null) {
            DebugLog.logd("\n----\nlatitude: " + location.getLatitude() + "\nlongitude: " + location.getLongitude() + "\n----");
            lastLocation = location;
            startAddressFetch();
        }
    }

    /**
     * One instance is kept in a field so that removeCallbacks in scheduleIntervalUpdate and
     * onDestroy can match it.
     */
    private Runnable intervalRunnable = () -> onIntervalTick();

    private void scheduleIntervalUpdate() {
        if (handler == null) {
            handler = new Handler();
        }
        // Removing before posting means repeated calls leave at most one pending tick instead of
        // stacking them.
        handler.removeCallbacks(intervalRunnable);
        handler.postDelayed(intervalRunnable, LOCATION_UPDATE_INTERVAL);
    }

    /**
     * When the screen is on, updates are restarted, and the next tick is scheduled again only by
     * a(Bundle). When the screen is off, the tick just re-arms for another 180000 ms, so checking
     * continues while the screen stays off.
     */
    private void onIntervalTick() {
        if (AppUtils.isScreenOn(this)) {
            DebugLog.loge("Screen is ON -> update location");
            restartLocationUpdates();
        } else {
            DebugLog.loge("Screen is OFF -> do nothing -> start interval delay");
            scheduleIntervalUpdate();
        }
    }

    /**
     * Re-try getting address
     */
    private void retryAddressFetch() {
        // A retry needs a fix to look up.
        if (lastLocation != null) {
            startAddressFetch();
        }
    }

    /**
     * Reacts to every providers-changed broadcast. If GPS is on, it restarts updates. Otherwise it
     * re-runs the address fetch for the last known fix.
     */
    BroadcastReceiver providerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
                if (isGpsEnabled()) {
                    restartLocationUpdates();
                    return;
                }
                retryAddressFetch();
        }
    };

    /**
     * Any exception, such as a missing LocationManager, is reported as false.
     */
    public boolean isGpsEnabled() {
        boolean isGpsEnabled;
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }catch (Exception ex){
            isGpsEnabled = false;
        }
        return isGpsEnabled;
    }

    /**
     * Network geocode fallback tagged ADDRESS_DETAILS, whose reply arrives in onAddressSuccess or
     * onAddressError. With no network it returns silently and sends no failure broadcast.
     * Exceptions are swallowed.
     */
    private void fetchAddress(double lat, double lng) {
        try {
            if (AppUtils.isNetworkAvailable(this)) {
                DebugLog.loge("");
                String address_url = GeocodeUrlBuilder.getAddressUrl(lat, lng);
                new GeocodeTask().request(address_url, "GET_ADDRESS_FROM_LAT_LNG", true, this, AddressRequestType.ADDRESS_DETAILS);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void a(t volleyError) {
        notifyLocationUnavailable();
    }

    @SuppressLint("CheckResult")
    @Override
    public void onAddressSuccess(AddressRequestType requestType, String responseString, String formattedAdress) {
        // Only ADDRESS_DETAILS replies with a non-empty body are processed. Any other reply is
        // dropped without a broadcast.
        if ((requestType == AddressRequestType.ADDRESS_DETAILS) && (responseString != null) && (!responseString.isEmpty())) {
            // resolveAddress receives the emitter. A result value goes to acceptResult, and an
            // error goes to onAddressFailure, which sends the failure broadcast.
            g_2.a(emitter -> resolveAddress(responseString, emitter))
                    .b(a.b.i.a_2.b())
                    .a(a.b.a.b.a_2.a())
                    .a(result -> acceptResult(result),
                            error -> onAddressFailure(error));
        }
    }

    /**
     * A null parse or an empty result list hands the emitter a NullPointerException. Otherwise it
     * uses the first result and saves two records: an Address under KEY_OBJECT_ADDRESS and a
     * GeoPlace through LocationStorage.
     */
    private void resolveAddress(String responseString, h_2 emitter) throws Exception {
        CurrentLocation location = parseLocation(responseString);
        if (location == null || location.getResults().isEmpty()) {
            emitter.a(new NullPointerException(""));
            emitter.J_();
        } else {
            try {
                // Read once, so both saved records hold the same fix.
                Location fix = lastLocation;
                String addressFull = location.getResults().get(0).getFormatted_address();
                String addressShort = formatAddress(location.getResults().get(0));
                // When the full address is turned off, both records carry the short form. For
                // example, a result formatted as "Main St, Springfield, Ohio, United States" would
                // be saved as "Ohio, United States".
                if (!AppUtils.isShowFullAddress(context)) {
                    addressFull = addressShort;
                }
                Address address = new Address();
                // If fix is null, getLatitude throws a NullPointerException, and the catch below
                // passes it to the emitter.
                Geometry geometry = new Geometry(new com.eldatro.weatherlive.pro.models.Location.Location(fix.getLatitude(), fix.getLongitude()));
                address.setFormatted_address(addressFull);
                address.setGeometry(geometry);
                address.isCurrentAddress = true;
                PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", context);
                notifyAddressChanged();
                sendBroadcast(new Intent("com.eldatro.weatherlive.proBROADCAST_LOCATION_SERVICE_ACTION"));
                // "#.####" keeps at most four decimals and drops trailing zeros, so 51.507351
                // becomes "51.5074" and 2.5 stays "2.5". The decimal separator follows the default
                // locale.
                DecimalFormat df = new DecimalFormat("#.####");
                GeoPlace place = new GeoPlace();
                place.latitude = df.format(fix.getLatitude());
                place.longitude = df.format(fix.getLongitude());
                place.full_address_name = addressFull;
                place.short_address_name = addressShort;
                LocationStorage.savePlace(this, place);
                emitter.a(true);
                emitter.J_();
            } catch (Exception e) {
                DebugLog.loge(e);
                emitter.a(e);
                emitter.J_();
            }
        }
    }

    /**
     * The success value is ignored, because resolveAddress has already saved and broadcast
     * everything.
     */
    private static void acceptResult(Object result) throws Exception {

    }

    private void onAddressFailure(Throwable error) throws Exception {
        notifyLocationUnavailable();
    }

    /**
     * A null entry gives "". For components [locality "Springfield", administrative_area_level_1
     * "Ohio", country "United States"], the loop skips the locality and returns "Ohio, United
     * States".
     */
    private String formatAddress(AddressLocation addressLocation) {
        if (addressLocation == null) {
            return "";
        }
        try {
            StringBuilder formattedAddress = new StringBuilder();
            ArrayList<Components> components = addressLocation.address_components;
            // Region then country, e.g. "Region, Country". With no region component the result is
            // "Country". With neither it is "". Only an exception falls back to the formatted
            // address.
            for (int i = 0; i < components.size(); i++) {
                if (components.get(i).types.contains("administrative_area_level_1"))
                    formattedAddress.append(components.get(i).long_name);
                if (components.get(i).types.contains("country"))
                    formattedAddress.append(formattedAddress.length() > 0 ? ", " : "").append(components.get(i).long_name);
            }
            return formattedAddress.toString().trim();
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return addressLocation.getFormatted_address();
    }

    @Override
    public void onAddressError(AddressRequestType requestType, int errorResponseCode, String errorResponseMessage) {
        // Errors for other request types are ignored.
        if (requestType == AddressRequestType.ADDRESS_DETAILS) {
            notifyLocationUnavailable();
        }
    }

    /**
     * DETECT_LOCATION false lets receivers tell this failure apart from the success broadcast,
     * which carries no extra.
     */
    private void notifyLocationUnavailable(){
        Intent localBroadcast = new Intent("com.eldatro.weatherlive.proBROADCAST_LOCATION_SERVICE_ACTION");
        localBroadcast.putExtra("DETECT_LOCATION", false);
        sendBroadcast(localBroadcast);
    }

    /**
     * Parses in two steps: text to JsonObject, then JsonObject to CurrentLocation. Any parse error
     * yields null, which resolveAddress treats the same as an empty result list.
     */
    private CurrentLocation parseLocation(String responseString) {
        CurrentLocation currentLocation = null;
        try {
            Gson gson = new Gson();
            JsonObject jsonObject = gson.fromJson(responseString, JsonObject.class);
            currentLocation = gson.fromJson(jsonObject, new TypeToken<CurrentLocation>() {}.getType());
        } catch (Exception e) {
        }
        return currentLocation;
    }

    /**
     * Receives the reply from FetchAddressIntentService, carried in the RECEIVER extra set by
     * startFetchService.
     */
    class LocationResultReceiver extends ResultReceiver {
        LocationResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // The flag is cleared first, so a later a(Bundle) call does not start the same fetch
            // again.
            addressRequestPending = false;
            String mAddressOutput = resultData.getString("com.eldatro.weatherlive.pro.RESULT_DATA_KEY");
            if (lastLocation != null) {
                // Result code 0 with non-empty text is saved directly. Code 0 with empty text, or
                // any other code, falls back to fetchAddress. With no lastLocation, nothing
                // happens beyond clearing the flag.
                if (resultCode == 0) {
                    if(mAddressOutput != null && !mAddressOutput.isEmpty()) {
                        Address address = new Address();
                        address.setFormatted_address(mAddressOutput);
                        address.isCurrentAddress = true;
                        address.setGeometry(new Geometry(new com.eldatro.weatherlive.pro.models.Location.Location(lastLocation.getLatitude(), lastLocation.getLongitude())));
                        PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", context);
                        Intent brocast_intent = new Intent("com.eldatro.weatherlive.proBROADCAST_LOCATION_SERVICE_ACTION");
                        sendBroadcast(brocast_intent);
                        LocationService.this.notifyAddressChanged();
                    }
                    else {
                        fetchAddress(lastLocation.getLatitude(), lastLocation.getLongitude());
                    }
                } else {
                    DebugLog.loge("ERROR: " + mAddressOutput);
                    fetchAddress(lastLocation.getLatitude(), lastLocation.getLongitude());
                }
            }
        }
    }

    /**
     * The flag is raised before launching, so if no reply clears it, the next a(Bundle) call
     * launches the fetch again.
     */
    public void startAddressFetch() {
        addressRequestPending = true;
        startFetchService();
    }

    /**
     * Passes resultReceiver and lastLocation as extras. A failure to start the service is
     * swallowed, and addressRequestPending stays true.
     */
    protected void startFetchService() {
        try {
            Intent intent = new Intent(LocationService.this, FetchAddressIntentService.class);
            intent.putExtra("com.eldatro.weatherlive.pro.RECEIVER", resultReceiver);
            intent.putExtra("com.eldatro.weatherlive.pro.LOCATION_DATA_EXTRA", lastLocation);
            context.startService(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Runs AppUtils.handleAddressChanged, restarts the ongoing notification service only when it
     * is enabled and the SDK is below API 26, and posts CURRENT_ADDRESS_CHANGED on the default
     * EventBus.
     */
    public void notifyAddressChanged() {
        DebugLog.loge("");
        AppUtils.handleAddressChanged(context);
        if(AppUtils.isOngoingNotificationEnabled(LocationService.this) && Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            OngoingNotificationService.start(context, new Intent());
        EventBus.getDefault().post(Event.CURRENT_ADDRESS_CHANGED);
    }
}
