/*
 * Maps ISO country codes to country names in the device's default language, built from every
 * locale the runtime offers.
 */
package com.fast.vpn.utils;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CountryNames {
    private static Map<String, String> countryNames = loadCountryNames();

    private static Map<String, String> loadCountryNames() {
        Map<String, String> names = new HashMap<String, String>();
        // Many locales share a country code, but getDisplayCountry uses the default locale, so
        // duplicates write the same name. Lookups need the upper-case code, e.g. "DE", and return
        // null for an unknown code.
        for (Locale locale : Locale.getAvailableLocales()) {
            String code = locale.getCountry();
            if (!TextUtils.isEmpty(code)) {
                names.put(code, locale.getDisplayCountry());
            }
        }
        return names;
    }

    public static String getCountryName(String code) {
        if (countryNames == null) {
            countryNames = loadCountryNames();
        }
        return countryNames.get(code);
    }
}
