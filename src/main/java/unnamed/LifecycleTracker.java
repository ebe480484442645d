/*
 * Lets callers receive activity lifecycle events by subclassing an adapter whose seven methods all
 * do nothing by default. The tracker turns the given context into its Application and creates a
 * registry only on API 14 or newer. On older devices, register returns false and release does
 * nothing. The registry wraps each adapter in a platform callback that forwards every event,
 * registers it with the Application and records it. release unregisters every recorded wrapper at
 * once, and no single adapter can be removed.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

/**
 * Utility class for tracking activity lifecycle onCreate, onDestroy, etc
 */
public class LifecycleTracker {
    /**
     * The cast throws ClassCastException if the application context is not an Application.
     */
    private final Application application;

    /**
     * Stays null below API 14, and both release and register check for that.
     */
    private LifecycleRegistry registry;

    public LifecycleTracker(Context context) {
        application = (Application) context.getApplicationContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            registry = new LifecycleRegistry(application);
        }
    }

    public void release() {
        if (registry != null) {
            registry.unregisterAll();
        }
    }

    /**
     * @param callbacks origin lifecycle callbacks
     * @return true if callbacks registered. this registry only supports unregistration for all callbacks or nothing.
     */
    public boolean register(LifecycleCallbacks callbacks) {
        // The short-circuit keeps the registry from being touched when it is null, so older
        // devices get false instead of an exception.
        return (registry != null) && registry.register(callbacks);
    }

    /**
     * Every method is empty, so a subclass overrides only the events it needs.
     */
    public static abstract class LifecycleCallbacks {

        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        public void onActivityDestroyed(Activity activity) {
        }

        public void onActivityPaused(Activity activity) {
        }

        public void onActivityResumed(Activity activity) {
        }

        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        public void onActivityStarted(Activity activity) {
        }

        public void onActivityStopped(Activity activity) {
        }

    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    static class LifecycleRegistry {
        private final Application application;
        /**
         * Holds the platform wrappers, not the callers' adapters. Each register call builds a new
         * wrapper, so registering one adapter twice adds two entries and delivers each event
         * twice.
         */
        private final Set<Application.ActivityLifecycleCallbacks> callbacks;

        LifecycleRegistry(Application application) {
            this.callbacks = new HashSet<Application.ActivityLifecycleCallbacks>();
            this.application = application;
        }

        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        private void unregisterAll() {
            // Unregisters each recorded wrapper.
            for (Application.ActivityLifecycleCallbacks callbacks : callbacks) {
                application.unregisterActivityLifecycleCallbacks(callbacks);
            }
        }

        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        private boolean register(final LifecycleCallbacks lifecycleCallbacks) {
            boolean registered = false;
            if (application != null) {
                Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {

                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                        lifecycleCallbacks.onActivityCreated(activity, savedInstanceState);
                    }

                    public void onActivityDestroyed(Activity activity) {
                        lifecycleCallbacks.onActivityDestroyed(activity);
                    }

                    public void onActivityPaused(Activity activity) {
                        lifecycleCallbacks.onActivityPaused(activity);
                    }

                    public void onActivityResumed(Activity activity) {
                        lifecycleCallbacks.onActivityResumed(activity);
                    }

                    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                        lifecycleCallbacks.onActivitySaveInstanceState(activity, outState);
                    }

                    public void onActivityStarted(Activity activity) {
                        lifecycleCallbacks.onActivityStarted(activity);
                    }

                    public void onActivityStopped(Activity activity) {
                        lifecycleCallbacks.onActivityStopped(activity);
                    }
                };

                // The wrapper is registered first and then recorded, so release can later
                // unregister the same instance.
                application.registerActivityLifecycleCallbacks(callbacks);
                this.callbacks.add(callbacks);
                registered = true;
            }
            return registered;
        }
    }
}
