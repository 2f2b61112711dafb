/*
 * Applies an optional override locale to a context's configuration; with no override set, the
 * context is returned as is. On Android N and later a new configuration context is returned. Older
 * versions update the existing resources in place and return the same context.
 */
package app.device;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;

public abstract class LocaleContextWrapper {

    protected static Locale overrideLocale = null;

    public static Context wrapContext(Context current_context){
        if(overrideLocale==null){
            return current_context;
        } else {
            Configuration config;
            Resources res = current_context.getResources();
            config = res.getConfiguration();

            int api = Build.VERSION.SDK_INT;
            config.setLocale(overrideLocale);

            if (api >= Build.VERSION_CODES.N) {
                return current_context.createConfigurationContext(config);
            } else {
                res.updateConfiguration(config, res.getDisplayMetrics());
                return current_context;
            }

        }
    }

}
