/*
 * Builds a context whose resources resolve for a chosen language.
 */
package com.syrovik.samapp.Misc;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Gives activities a base context whose configuration uses the given language (and its layout
 * direction).
 */
public class MyContextWrapper extends ContextWrapper {

    public MyContextWrapper(Context base) {
        super(base);
    }

    public static ContextWrapper wrap(Context context, String language) {
        Locale locale = new Locale(language);
        // This also changes the process's default locale, so Locale.getDefault elsewhere follows
        // the chosen language.
        Locale.setDefault(locale);
        // A copy of the current configuration is changed, which leaves the passed context's own
        // configuration untouched.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        config.setLayoutDirection(locale);
        return new MyContextWrapper(context.createConfigurationContext(config));
    }
}
