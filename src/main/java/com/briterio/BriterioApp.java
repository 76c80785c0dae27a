/*
 * Boots the application and coordinates its lifecycle, background data sync and deep-link routing.
 * onCreate builds the analytics environment, registers crash and debug logging with
 * ServiceProvider, initialises identity providers, data connectors and every module listed in
 * BuildConfig.AVAILABLE_MODULES, and installs a shared Picasso instance. Foreground entry and
 * silent pushes call refresh, which syncs the edition on a worker thread and then starts one
 * thread per data provider. Modules are enabled when they are listed in BuildConfig and not
 * disabled in Modules. open and getIntent offer each uri to base navigation, modules, data
 * connectors and identity providers in a fixed order.
 */
package com.briterio;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import co.novemberfive.android.serviceprovider.core.ServiceProvider;
import co.novemberfive.android.serviceprovider.core.crashlogging.CrashLoggingService;
import co.novemberfive.android.serviceprovider.core.logging.DefaultLoggingService;
import co.novemberfive.android.serviceprovider.core.logging.ListLoggingService;
import co.novemberfive.android.serviceprovider.core.logging.LoggingService;
import co.novemberfive.android.serviceprovider.firebase.crashlytics.FirebaseCrashlyticsService;
import co.novemberfive.dexter.Dexter;

import com.briterio.albums.model.provider.AlbumDataProvider;
import com.briterio.app.AppExtensions;
import com.briterio.base.CoreApp;
import com.briterio.base.IModule;
import com.briterio.base.INavigationManager;
import com.briterio.base.Modules;
import com.briterio.base.analytics.Analytics;
import com.briterio.base.analytics.BriterioAnalyticsEnvironment;
import com.briterio.base.model.api.Api;
import com.briterio.base.model.database.DatabaseStorage;
import com.briterio.base.model.provider.ApiMetadataDataProvider;
import com.briterio.base.model.provider.DataProviders;
import com.briterio.base.navigation.TemplateStorage;
import com.briterio.base.tabs.MainActivity;
import com.briterio.base.view.CoreActivity;
import com.briterio.base.view.CoreFragment;
import com.briterio.cards.model.provider.CardDataProvider;
import com.briterio.dataconnector.DataConnector;
import com.briterio.dataconnector.DataConnectorManager;
import com.briterio.edition.model.database.entity.Edition;
import com.briterio.edition.model.provider.EditionDataProvider;
import com.briterio.fullmap.model.provider.MapOptionsProvider;
import com.briterio.identityprovider.IdentityProvider;
import com.briterio.identityprovider.IdentityProviderManager;
import com.briterio.notification.provider.PushNotificationDataProvider;
import com.briterio.performers.model.provider.ArtistDataProvider;
import com.briterio.performers.model.provider.FavoritesDataProvider;
import com.briterio.performers.model.provider.StageDataProvider;
import com.briterio.playlist.model.provider.PlaylistDataProvider;
import com.briterio.pois.model.provider.PoiDataProvider;
import com.briterio.practical.model.provider.PracticalDataProvider;
import com.briterio.regions.model.provider.RegionDataProvider;
import com.briterio.sponsors.model.provider.SponsorsDataProvider;
import com.briterio.tickettypes.provider.TicketTypesDataProvider;
import com.briterio.toa.TranslationsOverAirService;
import com.briterio.user.model.provider.UserProfileProvider;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import dev.b3nedikt.restring.Restring;

import dexternetwork.DexterOkHttp3Adapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.OkHttpClient;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;

public class BriterioApp extends CoreApp {

    /**
     * Used both as the SharedPreferences file name and as the key inside it that stores the
     * per-install user id.
     */
    public static final String KEY_UUID = "BriterioUUID";

    @Override
    public void onCreate() {
        // The analytics environment is filled in and installed before super.onCreate runs, so
        // everything after that line that uses Analytics already sees the edition route and user
        // id.
        BriterioAnalyticsEnvironment environment = new BriterioAnalyticsEnvironment(this, false);
        environment.setAppVersion(BuildConfig.VERSION_NAME);

        EditionDataProvider editionDataProvider = DataProviders.from(this).get(EditionDataProvider.class);
        // The database is bound only when an edition was selected earlier and can be loaded;
        // otherwise the route identifier stays empty and the fallback below applies.
        if (editionDataProvider.hasSelectedEdition()) {
            Edition edition = editionDataProvider.getEdition();
            if (edition != null) {
                DatabaseStorage.select(edition, getCurrentLocale());
                // A selected edition with a null route_identifier stores "", which the isEmpty
                // check below replaces with the build's editionRouteIdentifier resource.
                environment.setSelectedEditionRouteIdentifier(edition.route_identifier != null ? edition.route_identifier : "");
            }
        }

        if(TextUtils.isEmpty(environment.getSelectedEditionRouteIdentifier())) {
            environment.setSelectedEditionRouteIdentifier(getString(R.string.editionRouteIdentifier));
        }

        // getGeneratedUUID creates and persists the id on first call, so the analytics user id and
        // the template variable below get the same value.
        environment.setAppUserId(getGeneratedUUID());

        Analytics.setAnalyticsEnvironment(environment);

        super.onCreate();

        // Exposes the install id to TemplateStorage as app_user_id; open passes every uri through
        // TemplateStorage.updateUri.
        TemplateStorage.Companion.sharedInstance(this).addTemplateVariable("app_user_id", getGeneratedUUID());

        // The crash service must be registered and started before setCrashlyticsCustomKeys, which
        // fetches it from ServiceProvider.
        ServiceProvider.register(CrashLoggingService.class, new FirebaseCrashlyticsService(this));
        ServiceProvider.get(CrashLoggingService.class).start();
        setCrashlyticsCustomKeys();

        // A list logging service lets more sinks be added later; DefaultLoggingService only gets
        // the debug flag, so its output is tied to BuildConfig.DEBUG.
        ListLoggingService loggingService = new ListLoggingService();
        loggingService.add(new DefaultLoggingService(BuildConfig.DEBUG));

        ServiceProvider.register(
                LoggingService.class,
                loggingService
        );

        // The Restring-wrapped context is passed to providers, connectors and most modules so
        // their string lookups go through Restring.
        Context context = Restring.wrapContext(this);

        IdentityProviderManager.initialize(context);
        DataConnectorManager.initialize(context);
        // Connectors get onAppLaunched right after initialisation, before any module is created.
        for(DataConnector connector: DataConnectorManager.instance.getDataConnectors()) {
            connector.onAppLaunched();
        }

        AppExtensions.INSTANCE.init(this);

        DataProviders.from(this).get(CardDataProvider.class).loadConfig(BuildConfig.CONFIG);

        // The facebookconnect module is created first and with the raw application rather than the
        // wrapped context; the loop below skips it so its onCreate runs only once.
        if(BuildConfig.AVAILABLE_MODULES.contains("com.briterio.facebookconnect")) {
            IModule moduleFeature = getModuleFeature("com.briterio.facebookconnect", IModule.class);
            if(moduleFeature != null) {
                moduleFeature.onCreate(this);
            }
        }

        // This startup loop does not consult Modules.moduleIsDisabled, unlike onCreateWithUi, so a
        // disabled module that exposes IModule still gets onCreate.
        for(String moduleId: BuildConfig.AVAILABLE_MODULES) {
            if ("com.briterio.facebookconnect".equals(moduleId)) continue;
            IModule moduleFeature = getModuleFeature(moduleId, IModule.class);
            if(moduleFeature != null) {
                moduleFeature.onCreate(context);
            }
        }

        // Picasso uses the API OkHttpClient, so image downloads go through the same client and
        // interceptors as API calls; setSingletonInstance throws if a Picasso singleton already
        // exists.
        Picasso.setSingletonInstance(new Picasso.Builder(this)
                        .downloader(new OkHttp3Downloader(Api.getOkHttpClient(this)))
                        .build());
    }

    @Override
    public int getBatteryLevel() {
        Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // -1 is the fallback passed to getIntExtra above, so either extra being absent makes the
        // whole result -1.
        if(level == -1 || scale == -1) {
            return -1;
        }

        // Integer percentage, e.g. level 45 of scale 50 gives 45*100/50 = 90; level 1 of scale 3
        // gives 33 because the division truncates.
        return level * 100 / scale;
    }

    @Override
    protected void onCreateWithUi() {
        super.onCreateWithUi();

        int batteryLevel = getBatteryLevel();
        // A launch is tracked only with a known battery level, unlike the foreground and
        // background events, which pass -1 through.
        if(batteryLevel >= 0) {
            Analytics.getAnalytics().trackAppLaunch(BuildConfig.VERSION_NAME, batteryLevel);
        }

        // Only enabled modules get onCreateWithUi, in AVAILABLE_MODULES order.
        for(String moduleId: BuildConfig.AVAILABLE_MODULES) {
            if(Modules.moduleIsDisabled(moduleId)) continue;

            IModule moduleFeature = getModuleFeature(moduleId, IModule.class);
            if(moduleFeature != null) {
                moduleFeature.onCreateWithUi(this);
            }
        }
    }

    @Override
    protected void onAppEnterForeground() {
        super.onAppEnterForeground();

        // Each return to the foreground forces a full sync; refresh returns at once and the work
        // continues on background threads.
        refresh(true);

        for(DataConnector connector: DataConnectorManager.instance.getDataConnectors()) {
            connector.onAppEnterForeground();
        }

        for(IdentityProvider identityProvider: IdentityProviderManager.instance.getIdentityProviders()) {
            identityProvider.onAppEnterForeground();
        }

        Analytics.getAnalytics().trackAppForeground(BuildConfig.VERSION_NAME, getBatteryLevel());
    }

    @Override
    protected void onAppLeaveForeground() {
        super.onAppLeaveForeground();

        for(DataConnector connector: DataConnectorManager.instance.getDataConnectors()) {
            connector.onAppLeaveForeground();
        }

        for(IdentityProvider identityProvider: IdentityProviderManager.instance.getIdentityProviders()) {
            identityProvider.onAppLeaveForeground();
        }

        // Background tracking is sent before the environment's own onAppLeaveForeground hook runs.
        Analytics.getAnalytics().trackAppBackground(BuildConfig.VERSION_NAME, getBatteryLevel());
        Analytics.getAnalyticsEnvironment().onAppLeaveForeground();

        DataProviders dataProviders = DataProviders.from(this);
        // The user profile is synced on every move to the background, after connectors and
        // identity providers have been notified.
        UserProfileProvider userProfileProvider = dataProviders.get(UserProfileProvider.class);
        userProfileProvider.syncUserProfile();
    }

    @Override
    public Class<? extends CoreActivity> getHomeActivityClass() {
        return MainActivity.class;
    }

    @Override
    public String getSnsApp() {
        return getString(R.string.gcmApplication);
    }

    @Override
    public String getSnsIdentityPoolID() {
        return getString(R.string.sns_identity_pool_id);
    }

    @Override
    public String getSnsSenderId() { return "YOUR_SNS_SENDER_ID"; }

    @Override
    public boolean isBeatswitchApp() {
        // Lowercases the dataOwner resource before comparing, so any capitalisation of the owner
        // name matches the lowercase literal.
        return TextUtils.equals(getString(R.string.dataOwner).toLowerCase(), "beatswitch");
    }

    @Override
    public void refresh(boolean forceSync) {
        ServiceProvider.get(LoggingService.class).log("sync start");
        final EditionDataProvider editionDataProvider = DataProviders.from(this).get(EditionDataProvider.class);

        // Push registration happens only when an SNS manager exists; it runs on the caller's
        // thread, before the sync thread starts.
        if (getAmazonSnsManager() != null) {
            registerPns();
        }

        // Edition sync and syncData share one thread, so every provider sync starts only after the
        // edition sync has returned and can see the selected edition.
        new Thread(
                () -> {
                    ServiceProvider.get(LoggingService.class).log("syncing edition");
                    editionDataProvider.sync();
                    ServiceProvider.get(LoggingService.class).log("syncing edition done!");
                    syncData(forceSync, editionDataProvider);
                }
        ).start();

        // Favorites load on the calling thread right away and do not wait for the edition or
        // lineup sync.
        DataProviders.from(this).get(FavoritesDataProvider.class).loadFavorites();
    }

    @Override
    protected void handleSilentSync(String pushId, String type, String tags) {

        // The push is tracked before tags are checked, so a push with null or malformed tags is
        // still recorded.
        Analytics.getAnalytics().trackPushNotificationReceived(pushId, "silent_push", "",
                (type == null) ? "" : type
        );

        if (tags == null) {
            return;
        }

        try {
            // tags must be a JSON array string, e.g. ["lineup","news"] gives the list [lineup,
            // news] and triggers syncLineup; optString turns non-string entries into strings, and
            // other tags are ignored.
            JSONArray pushTags = new JSONArray(tags);
            List<String> list = new ArrayList<>(pushTags.length());
            for (int i = 0; i < pushTags.length(); i++) {
                list.add(pushTags.optString(i));
            }

            if (list.contains("lineup")) {
                syncLineup();
            }
        } catch (JSONException e) {
            // Malformed JSON is reported to crash logging and nothing is synced.
            ServiceProvider.get(CrashLoggingService.class).logException(e);
        }
    }

    private void syncData(boolean forceSync, EditionDataProvider editionDataProvider) {
        // Without an enabled selectedition module the data always syncs; with it, sync waits until
        // an edition has been chosen.
        if (!hasModule("com.briterio.selectedition") || editionDataProvider.hasSelectedEdition()) {
            syncLineup();

            // Each provider sync below runs on its own unjoined thread, so they run concurrently,
            // finish in no fixed order, and this method returns before they finish.
            new Thread(
                    () -> {
                        ServiceProvider.get(LoggingService.class).log("syncing cards");
                        DataProviders.from(BriterioApp.this).get(CardDataProvider.class).sync(forceSync);
                        ServiceProvider.get(LoggingService.class).log("syncing cards done!");
                    }
            ).start();

            new Thread(
                    () -> {
                        ServiceProvider.get(LoggingService.class).log("syncing practical");
                        DataProviders.from(BriterioApp.this).get(PracticalDataProvider.class).sync();
                        ServiceProvider.get(LoggingService.class).log("syncing practical done!");
                    }
            ).start();

            new Thread(
                    () -> {
                        ServiceProvider.get(LoggingService.class).log("syncing sponsors");
                        DataProviders.from(BriterioApp.this).get(SponsorsDataProvider.class).sync();
                        ServiceProvider.get(LoggingService.class).log("syncing sponsors done!");
                    }
            ).start();

            // Points of interest and map options share one thread, so when both modules are
            // enabled the map options sync starts only after the POI sync returns.
            new Thread(
                    () -> {
                        if (hasModule("com.briterio.explore")) {
                            ServiceProvider.get(LoggingService.class).log("syncing pois");
                            DataProviders.from(BriterioApp.this).get(PoiDataProvider.class).sync();
                            ServiceProvider.get(LoggingService.class).log("syncing pois done!");
                        }

                        if (hasModule("com.briterio.fullmap")) {
                            ServiceProvider.get(LoggingService.class).log("syncing fullmap");
                            DataProviders.from(BriterioApp.this).get(MapOptionsProvider.class).sync();
                            ServiceProvider.get(LoggingService.class).log("syncing fullmap done!");
                        }
                    }
            ).start();

            new Thread(
                    () -> {
                        if (hasModule("com.briterio.musicplayer")) {
                            ServiceProvider.get(LoggingService.class).log("syncing playlist");
                            DataProviders.from(BriterioApp.this).get(PlaylistDataProvider.class).sync();
                            ServiceProvider.get(LoggingService.class).log("syncing playlist done!");
                        }
                    }
            ).start();

            new Thread(
                    () -> {
                        if (hasModule("com.briterio.ticketscanner")) {
                            ServiceProvider.get(LoggingService.class).log("syncing ticket types");
                            DataProviders.from(BriterioApp.this).get(TicketTypesDataProvider.class).sync();
                            ServiceProvider.get(LoggingService.class).log("syncing ticket types done!");
                        }
                    }
            ).start();

            new Thread(
                    () -> {
                        ServiceProvider.get(LoggingService.class).log("syncing albums");
                        DataProviders.from(BriterioApp.this).get(AlbumDataProvider.class).sync();
                        ServiceProvider.get(LoggingService.class).log("syncing albums done!");
                    }
            ).start();

            new Thread(
                    () -> {
                        ServiceProvider.get(LoggingService.class).log("syncing regions");
                        DataProviders.from(BriterioApp.this).get(RegionDataProvider.class).sync();
                        ServiceProvider.get(LoggingService.class).log("syncing regions done!");
                    }
            ).start();

            // Unlike the other module checks, this one runs on the calling thread, and no thread
            // is created when the module is off.
            if (hasModule("com.briterio.notificationcenter")) {
                new Thread(
                        () -> {
                            ServiceProvider.get(LoggingService.class).log("syncing push notifications");
                            DataProviders.from(BriterioApp.this).get(PushNotificationDataProvider.class).sync();
                            ServiceProvider.get(LoggingService.class).log("syncing push notifications done!");
                        }
                ).start();
            }

            // Connectors are asked to sync whenever the edition gate passes, after all the threads
            // above have been started.
            for(DataConnector dataConnector: DataConnectorManager.instance.getDataConnectors()) {
                dataConnector.requireSync();
            }
        }

        // Translation refresh runs even when the edition gate blocks the data sync.
        TranslationsOverAirService.INSTANCE.refresh();
    }

    /**
     * Artists and stages sync on two independent threads; this is also the only sync a silent push
     * with a "lineup" tag triggers.
     */
    private void syncLineup() {
        new Thread(
                () -> {
                    ServiceProvider.get(LoggingService.class).log("syncing artists");
                    DataProviders.from(BriterioApp.this).get(ArtistDataProvider.class).sync();
                    ServiceProvider.get(LoggingService.class).log("syncing artists done!");
                }
        ).start();

        new Thread(
                () -> {
                    ServiceProvider.get(LoggingService.class).log("syncing stages");
                    DataProviders.from(BriterioApp.this).get(StageDataProvider.class).sync();
                    ServiceProvider.get(LoggingService.class).log("syncing stages done!");
                }
        ).start();
    }

    @Override
    public String getGeneratedUUID() {
        SharedPreferences prefs = getSharedPreferences(KEY_UUID, Context.MODE_PRIVATE);
        String uuid = prefs.getString(KEY_UUID, null);
        // An empty stored value is treated as missing and replaced. apply writes to disk
        // asynchronously, but later reads in the same process already see the new id.
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_UUID, uuid).apply();
        }

        return uuid;
    }

    @NonNull
    @Override
    public OkHttpClient.Builder addInterceptors(@NonNull OkHttpClient.Builder client) {
        // Any build type whose lowercase name contains "release" counts as release, e.g.
        // "stagingRelease"; only other build types get network monitoring.
        boolean isReleaseBuild = BuildConfig.BUILD_TYPE.toLowerCase().contains("release");
        if (!isReleaseBuild) {
            Map<String, Object> dexterConfig = new HashMap<>();
            // The monitoring library receives the same builder instance, so its hooks land on the
            // client that super.addInterceptors then extends and returns.
            dexterConfig.put("okhttp3builder", client);

            Dexter.configure("co.novemberfive.dexter.networkmonitor", dexterConfig);

            DexterOkHttp3Adapter.monitor(client);
        }

        return super.addInterceptors(client);
    }

    @Override
    public boolean hasModule(@NotNull String moduleId) {
        // Listing in AVAILABLE_MODULES is not enough. For example "com.briterio.georegions" is
        // available but not explicit, so this returns false for it.
        return BuildConfig.EXPLICIT_MODULES.contains(moduleId) && !Modules.moduleIsDisabled(moduleId);
    }

    @NotNull
    @Override
    public String[] getDataConnectors() {
        return BuildConfig.DATA_CONNECTORS;
    }

    @NotNull
    @Override
    public String[] getIdentityProviders() {
        return BuildConfig.IDENTITY_PROVIDERS;
    }

    @Override
    public boolean open(Context context, Uri uri, Bundle extras) {
        // A non-Activity ContextWrapper is unwrapped one level to its base context; activities are
        // kept so navigation can start from them.
        if(context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        // Template variables such as app_user_id are applied before any handler sees the uri.
        uri = TemplateStorage.Companion.sharedInstance(context).updateUri(uri);

        // The base module's navigation manager gets the first chance; true from it ends the
        // search.
        INavigationManager navigationManager = getModuleFeature("com.briterio.base", INavigationManager.class);
        if(navigationManager != null) {

            if(navigationManager.handle(context, uri, extras)) {
                return true;
            }
        }

        // For each enabled module, its IModule.open is tried before its own navigation manager's
        // handle, so a module that returns a fragment wins for that uri.
        for(String moduleId: BuildConfig.AVAILABLE_MODULES) {
            if(Modules.moduleIsDisabled(moduleId)) continue;

            INavigationManager manager = getModuleFeature(moduleId, INavigationManager.class);
            IModule module = getModuleFeature(moduleId, IModule.class);
            if(module != null) {
                CoreFragment fragment = module.open(context, uri, extras);
                if(fragment != null) {

                    // Inside MainActivity the fragment is shown directly; from any other context
                    // MainActivity is brought up with the uri as data, and the created fragment
                    // instance is not passed along.
                    if (context instanceof MainActivity) {
                        MainActivity mainActivity = (MainActivity) context;
                        mainActivity.open(fragment, uri);
                    } else {
                        Intent intent = new Intent(context, MainActivity.class);
                        // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity in the task
                        // and removes activities above it instead of stacking a new one.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.setData(uri);
                        context.startActivity(intent);
                    }
                    return true;
                }
            }

            if(manager != null && manager.handle(context, uri, extras)) {
                return true;
            }
        }

        // Data connectors and then identity providers are tried only when no module or navigation
        // manager took the uri; false means no handler accepted it.
        for(DataConnector dataConnector: DataConnectorManager.Companion.getInstance().getDataConnectors()) {
            if(dataConnector.canHandleDeepLink(context, uri, extras)) {
                return true;
            }
        }

        for(IdentityProvider identityProvider: IdentityProviderManager.Companion.getInstance().getIdentityProviders()) {
            if(identityProvider.canHandleDeepLink(context, uri, extras)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public Intent getIntent(Context context, Uri uri, Bundle extras) {
        // Same unwrapping rule as open, but here the uri is not passed through TemplateStorage.
        if(context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }

        // Returns the first non-null intent from an enabled module's navigation manager, in
        // AVAILABLE_MODULES order, otherwise falls back to the base class.
        for(String moduleId: BuildConfig.AVAILABLE_MODULES) {
            if(Modules.moduleIsDisabled(moduleId)) continue;
            INavigationManager navigationManager = getModuleFeature(moduleId, INavigationManager.class);
            if(navigationManager != null) {
                Intent intent = navigationManager.getIntent(context, uri, extras);
                if(intent != null) {
                    return intent;
                }
            }
        }

        return super.getIntent(context, uri, extras);
    }

    @Override
    public boolean isDebuggable() {
        return BuildConfig.DEBUG;
    }

    @Override
    public String getApiUrl() {
        return getString(R.string.api_url_v6);
    }

    @NotNull
    @Override
    public String getFunctionApiUrl() {
        return getString(R.string.api_function_url);
    }

    @Override
    public String getBeatswitchEventId() {
        return getString(R.string.beatswitchEventId);
    }

    @Override
    public String getBeatswitchAccesToken() {
        // The token resource is returned with the HTTP "Bearer " prefix, ready for use as an
        // Authorization header value.
        return "Bearer " + getString(R.string.beatswitchAccessToken);
    }

    @Override
    public String getPelveVikApiKey() {
        // isEmpty also covers null, so these three getters return a non-null string, "" when the
        // resource is empty.
        String key = getString(R.string.pelveVikKey);
        return TextUtils.isEmpty(key) ? "" : key;
    }

    @Override
    public String getPelveVikApiToken() {
        String key = getString(R.string.pelveVikToken);
        return TextUtils.isEmpty(key) ? "" : key;
    }

    @Override
    public String getPelveVikApiSecret() {
        String key = getString(R.string.pelveVikSecret);
        return TextUtils.isEmpty(key) ? "" : key;
    }

    @Override
    public boolean hasHeatmap() {
        // Only the exact string "true" enables the heatmap; "True" or "1" give false.
        return "true".equals(getString(R.string.hasHeatmap));
    }

    @Override
    public String getFacebookAppId() {
        return getString(R.string.facebookAppId);
    }

    @Override
    protected void onUpgrade(int oldVersion, int newVersion) {
        super.onUpgrade(oldVersion, newVersion);

        // Any increase in version clears the cached API metadata, even when the major version is
        // unchanged.
        if(oldVersion < newVersion) {
            DataProviders.from(this).get(ApiMetadataDataProvider.class).deleteAll();
        }

        SharedPreferences prefs = getSharedPreferences("app", Context.MODE_PRIVATE);
        // appVersionName is written only in the major-version branch below, so this is the version
        // name recorded at the last major change, or "" before the first one.
        String prevAppVersionName = prefs.getString("appVersionName", "");

        Analytics.getAnalytics().trackAppVersionUpdated(BuildConfig.VERSION_NAME, prevAppVersionName);

        // The stored major version defaults to -1, so the first run after install always takes the
        // wipe branch.
        int gdprCompliantMajorVersion = prefs.getInt("oldMajorVersion", -1);
        int gdprCompliantAppMajorVersion = 0;
        try {
            // The major version is the part before the first dot, split by regex so the dot is
            // escaped, e.g. "2023.0.0" gives 2023; if parsing fails it stays 0.
            gdprCompliantAppMajorVersion = Integer.parseInt(BuildConfig.VERSION_NAME.split("\\.")[0]);
        } catch(Exception ex) {}

        // A new major version wipes the locally cached data
        if(gdprCompliantMajorVersion < gdprCompliantAppMajorVersion) {
            // The new major version is stored before the deletes, so a given major version
            // triggers the wipe only once, e.g. a stored 2023 with app major 2023 skips it.
            prefs.edit()
                    .putInt("oldMajorVersion", gdprCompliantAppMajorVersion)
                    .putString("appVersionName", BuildConfig.VERSION_NAME)
                    .apply();

            DataProviders.from(this).get(ApiMetadataDataProvider.class).deleteAll();
            DataProviders.from(this).get(ArtistDataProvider.class).deleteAll();
            DataProviders.from(this).get(PoiDataProvider.class).deleteAll();
            DataProviders.from(this).get(PracticalDataProvider.class).deleteAll();
            DataProviders.from(this).get(CardDataProvider.class).deleteAll();
            DataProviders.from(this).get(TicketTypesDataProvider.class).deleteAll();
        }
    }

    private void setCrashlyticsCustomKeys() {
        CrashLoggingService crashLoggingService = ServiceProvider.get(CrashLoggingService.class);
        crashLoggingService.set("app_version", BuildConfig.VERSION_NAME);
        // Build type is capitalised and appended to the flavor, e.g. "prod" and "release" give
        // "prodRelease".
        crashLoggingService.set("build_configuration", BuildConfig.FLAVOR
                + BuildConfig.BUILD_TYPE.substring(0, 1).toUpperCase() + BuildConfig.BUILD_TYPE.substring(1));
        crashLoggingService.set("event_route_identifier", getString(R.string.festivalRouteIdentifier));
        crashLoggingService.set("edition_route_identifier", getString(R.string.editionRouteIdentifier));

        String appBuildInfo = getString(R.string.app_build_info);
        // The text between the last "(" and the last ")" becomes git_sha1, e.g. "1.4 (a1b2c3)"
        // gives "a1b2c3"; if either bracket is missing or they are out of order, the key is not
        // set.
        int startBuildInfo = appBuildInfo.lastIndexOf("(");
        int endBuildInfo = appBuildInfo.lastIndexOf(")");

        if (startBuildInfo != -1 && endBuildInfo != -1 && startBuildInfo < endBuildInfo) {
            crashLoggingService.set("git_sha1",appBuildInfo.substring(startBuildInfo + 1, endBuildInfo));
        }

    }
}
