package com.google.firebase.analytics.connector;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.util.VisibleForTesting;
import com.google.android.gms.measurement.AppMeasurement;
import com.google.firebase.analytics.connector.internal.zza;
import com.google.firebase.analytics.connector.internal.zzc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * {@link AnalyticsConnector} that validates events and user properties and passes them to {@code AppMeasurement}.
 */
public class AnalyticsConnectorImpl implements AnalyticsConnector {

    /**
     * Volatile so the double-checked locking in a(Context) never hands another thread a partly
     * constructed instance.
     */
    private static volatile AnalyticsConnector instance = null;

    private final AppMeasurement appMeasurement;

    @VisibleForTesting
    final Map<String, zza> listeners;

    /**
     * Constructs a new instance.
     *
     * @param appMeasurement a non-null instance of {@code AppMeasurement} to delegate logging to.
     */
    private AnalyticsConnectorImpl(AppMeasurement appMeasurement) {
        Preconditions.checkNotNull(appMeasurement);
        this.appMeasurement = appMeasurement;
        this.listeners = new ConcurrentHashMap<>();
    }

    /**
     * Returns the shared, lazily created instance.
     *
     * @param context context used to retrieve the {@code AppMeasurement} instance
     * @return a non-null instance of {@link AnalyticsConnector}
     */
    @KeepForSdk
    public static AnalyticsConnector a(Context context) {
        Preconditions.checkNotNull(context);
        // Both checks run on every call, but the context is only used by the call that creates the
        // instance; later contexts are ignored.
        Preconditions.checkNotNull(context.getApplicationContext());

        if (instance == null) {
            synchronized (AnalyticsConnector.class) {
                // Checked again under the lock so threads racing past the first check create only
                // one instance.
                if (instance == null) {
                    instance = new AnalyticsConnectorImpl(AppMeasurement.getInstance(context));
                }
            }
        }
        return instance;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @KeepForSdk
    public void a(String origin, String name, Bundle params) {
        // A null bundle becomes an empty one, so the checks and logEventInternal never receive
        // null.
        if (params == null) {
            params = new Bundle();
        }

        // Any failed check drops the event silently, with no exception.
        if (!zzc.a(origin)) {
            return;
        }
        if (!zzc.a(name, params)) {
            return;
        }
        if (!zzc.a(origin, name, params)) {
            return;
        }
        this.appMeasurement.logEventInternal(origin, name, params);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @KeepForSdk
    public void a(String origin, String name, Object value) {
        if (!zzc.a(origin)) {
            return;
        }
        if (!zzc.a(origin, name)) {
            return;
        }
        this.appMeasurement.setUserPropertyInternal(origin, name, value);
    }
}
