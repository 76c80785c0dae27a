package com.briterio.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.pm.PackageInfoCompat;

import com.amazonaws.sns.AmazonSnsManager;
import com.briterio.base.analytics.Analytics;
import com.briterio.base.analytics.BriterioAnalyticsEnvironment;
import com.briterio.base.model.database.DatabaseStorage;
import com.briterio.base.navigation.UriBuilder;
import com.briterio.base.view.CoreActivity;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import dev.b3nedikt.restring.Restring;
import okhttp3.OkHttpClient;

/**
 * The app platform: module registry, deep links, push, and the hooks the app implements: {@link #onCreateWithUi()}
 * when the first activity is created, {@link #onAppEnterForeground()} and {@link #onAppLeaveForeground()} when the
 * number of started activities leaves or reaches 0, {@link #onUpgrade(int, int)} when the manifest's versionCode
 * differs from the stored one (old is 0 on the first run).
 */
public abstract class CoreApp extends Application {

    private static final String PREFS = "core";
    private static final String PREF_VERSION_CODE = "versionCode";
    private static final String PREF_PUSH_TOKEN = "pushToken";

    private final Map<String, Object> features = new HashMap<>();
    private AmazonSnsManager snsManager;
    private boolean uiCreated;
    private int startedActivities;
    private boolean changingConfigurations;

    public CoreApp() {
        // Robolectric makes an application per test: each starts without a selected content database.
        DatabaseStorage.clearSelection();
    }

    public static CoreApp from(Context context) {
        return context instanceof CoreApp ? (CoreApp) context : (CoreApp) context.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Restring.init(this);
        registerActivityLifecycleCallbacks(new LifecycleCallbacks());
        checkVersion();
    }

    void checkVersion() {
        int newVersion;
        try {
            newVersion = (int) PackageInfoCompat.getLongVersionCode(getPackageManager().getPackageInfo(getPackageName(), 0));
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
        int oldVersion = prefs.getInt(PREF_VERSION_CODE, 0);
        if (oldVersion != newVersion) {
            prefs.edit().putInt(PREF_VERSION_CODE, newVersion).apply();
            onUpgrade(oldVersion, newVersion);
        }
    }

    protected void onCreateWithUi() {
    }

    protected void onAppEnterForeground() {
    }

    protected void onAppLeaveForeground() {
    }

    protected void onUpgrade(int oldVersion, int newVersion) {
    }

    /** A silent push: its id, type and tags (a JSON array string, may be null). */
    protected abstract void handleSilentSync(String pushId, String type, String tags);

    /** Battery charge in percent, -1 when unknown. */
    public abstract int getBatteryLevel();

    public abstract Class<? extends CoreActivity> getHomeActivityClass();

    /** forceSync also syncs what was synced recently. */
    public abstract void refresh(boolean forceSync);

    public abstract String getGeneratedUUID();

    public abstract boolean hasModule(@NonNull String moduleId);

    /** Class names in com.briterio.dataconnector. */
    @NonNull
    public abstract String[] getDataConnectors();

    /** Class names in com.briterio.identityprovider. */
    @NonNull
    public abstract String[] getIdentityProviders();

    /** Opens a deep link: true when something handled it. */
    public abstract boolean open(Context context, Uri uri, Bundle extras);

    public abstract boolean isDebuggable();

    public abstract String getApiUrl();

    @NonNull
    public abstract String getFunctionApiUrl();

    public abstract String getSnsApp();

    public abstract String getSnsIdentityPoolID();

    public abstract String getSnsSenderId();

    public abstract boolean isBeatswitchApp();

    public abstract String getBeatswitchEventId();

    public abstract String getBeatswitchAccesToken();

    public abstract String getPelveVikApiKey();

    public abstract String getPelveVikApiToken();

    public abstract String getPelveVikApiSecret();

    public abstract boolean hasHeatmap();

    public abstract String getFacebookAppId();

    /** For the shared HTTP client (Api). */
    @NonNull
    public OkHttpClient.Builder addInterceptors(@NonNull OkHttpClient.Builder client) {
        return client;
    }

    /** The app's language, e.g. "en". */
    public String getCurrentLocale() {
        return Locale.getDefault().getLanguage();
    }

    /** A builder of the app's own links (scheme: setting uri_scheme). */
    public UriBuilder getUriBuilder() {
        return new UriBuilder(getString(R.string.uri_scheme));
    }

    public boolean open(Context context, Uri uri) {
        return open(context, uri, null);
    }

    /** The home activity, showing [uri]. */
    public Intent getIntent(Context context, Uri uri, Bundle extras) {
        Intent intent = new Intent(context, getHomeActivityClass()).setData(uri);
        if (extras != null) intent.putExtras(extras);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * A module's feature, created once: the class "&lt;moduleId&gt;.Module" for IModule,
     * ".NavigationManager" for INavigationManager, ".WidgetFactory" for WidgetFactory; null when the
     * module has none.
     */
    @Nullable
    public synchronized <T> T getModuleFeature(String moduleId, Class<T> type) {
        String name = moduleId + "." + (type == IModule.class ? "Module"
                : type == INavigationManager.class ? "NavigationManager" : type.getSimpleName());
        if (!features.containsKey(name)) {
            Object feature = null;
            try {
                Class<?> cls = Class.forName(name);
                if (type.isAssignableFrom(cls)) feature = cls.getDeclaredConstructor().newInstance();
            } catch (ClassNotFoundException e) {
                // The module has no such feature.
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create " + name, e);
            }
            features.put(name, feature);
        }
        Object feature = features.get(name);
        return type.isInstance(feature) ? type.cast(feature) : null;
    }

    /** Amazon SNS registration, null unless getSnsApp() and getSnsIdentityPoolID() are set. */
    @Nullable
    public synchronized AmazonSnsManager getAmazonSnsManager() {
        if (TextUtils.isEmpty(getSnsApp()) || TextUtils.isEmpty(getSnsIdentityPoolID())) return null;
        if (snsManager == null) {
            snsManager = new AmazonSnsManager(this, getSnsApp(), getSnsIdentityPoolID(), getSnsSenderId());
        }
        return snsManager;
    }

    /** Registers the stored push token with SNS; the token and endpoint go to the analytics environment. */
    public void registerPns() {
        AmazonSnsManager sns = getAmazonSnsManager();
        String token = getSharedPreferences(PREFS, MODE_PRIVATE).getString(PREF_PUSH_TOKEN, null);
        if (sns == null || token == null) return;
        String endpoint = sns.register(token);
        BriterioAnalyticsEnvironment environment = Analytics.getAnalyticsEnvironment();
        environment.setPushToken(token);
        environment.setPushArn(endpoint);
    }

    /** From PushReceiver: stored, then registered. */
    public void onPushTokenReceived(String token) {
        getSharedPreferences(PREFS, MODE_PRIVATE).edit().putString(PREF_PUSH_TOKEN, token).apply();
        registerPns();
    }

    /** From PushReceiver; the push host shows the visible ones. */
    public void onPushMessageReceived(String id, String type, String tags, boolean silent) {
        if (silent) handleSilentSync(id, type, tags);
    }

    private class LifecycleCallbacks implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
            if (!uiCreated) {
                uiCreated = true;
                onCreateWithUi();
            }
        }

        @Override
        public void onActivityStarted(@NonNull Activity activity) {
            if (startedActivities++ == 0 && !changingConfigurations) onAppEnterForeground();
            changingConfigurations = false;
        }

        // An activity recreated for a configuration change (e.g. rotation) does not leave the foreground.
        @Override
        public void onActivityStopped(@NonNull Activity activity) {
            changingConfigurations = activity.isChangingConfigurations();
            if (--startedActivities == 0 && !changingConfigurations) onAppLeaveForeground();
        }

        @Override
        public void onActivityResumed(@NonNull Activity activity) {
        }

        @Override
        public void onActivityPaused(@NonNull Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {
        }
    }
}
