/*
 * Holds one list of country-only locales for each ISO country code except "ZZ", built once when
 * the class loads and sorted by display name. A country's index in that list is the same as its
 * position in getCountriesNames, so an index from a names list can be turned back into a code and
 * the other way round. Unknown codes give a null index and, for names, a localized "unknown" text
 * that includes the code.
 */
package com.brasavo.smarty.sdk;

import android.content.Context;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// This is "something" like Android Resources for ISO country codes.
class UserProfileCountryResourcesProvider {

    private Context context;

    /**
     * Static and set once in the initializer, so every instance shares the same order.
     */
    private static List<Locale> countriesLocales;

    private final static Logger logger = LoggerFactory.getLogger(UserProfileCountryResourcesProvider.class);

    static {
        List<Locale> locales = new ArrayList<>();
        String[] countryCodes = Locale.getISOCountries();
        for (String country : countryCodes) {
            // "ZZ" country code refers to an unknown country or region.
            if(!country.equals("ZZ")) {
                // A locale with an empty language and only a country, used just to get the
                // country's display name.
                Locale locale = new Locale("", country);
                locales.add(locale);
            }
        }

        // PRIMARY strength ignores case and accents when comparing names; the sort uses the
        // default locale at class load time.
        final Collator coll = Collator.getInstance(Locale.getDefault());
        coll.setStrength(Collator.PRIMARY);

        Collections.sort(locales, new Comparator<Locale>() {
            @Override
            public int compare(Locale lhs, Locale rhs) {
                return coll.compare(lhs.getDisplayCountry(), rhs.getDisplayCountry());
            }
        });
        countriesLocales = locales;
    }

    public UserProfileCountryResourcesProvider(Context context) {
        this.context = context;
    }

    /**
     * Names come out in list order, so position i matches index i of getCountryIdxByCountryCode
     * and getCountryCodeByIdx.
     */
    List<String> getCountriesNames() {
        List<String> countriesNames = new ArrayList<>();
        for(Locale locale : countriesLocales) {
            countriesNames.add(locale.getDisplayCountry());
        }
        return countriesNames;
    }

    /**
     * Linear search over the sorted list; returns null for a null code, and logs and returns null
     * for a code that is not in it.
     */
    Integer getCountryIdxByCountryCode(String countryCode) {
        Integer countryIdx = null;
        if(countryCode != null) {
            for(int i = 0; i < countriesLocales.size(); i++) {
                Locale l = countriesLocales.get(i);
                if (countryCode.equals(l.getCountry())) {
                    countryIdx = i;
                    break;
                }
            }

            // We accept valid country codes only, because we can't get a country name by it.
            if (countryIdx == null) {
                logger.warn("Unknown country code. countryCode: {}", countryCode);
            }
        }
        return countryIdx;
    }

    /**
     * Returns null for null or out-of-range indexes; for a list of n countries only 0 to n-1 are
     * accepted.
     */
    String getCountryCodeByIdx(Integer countryIdx) {
        String countryCode = null;
        if(countryIdx != null) {
            if(countryIdx >= 0 && countryIdx < countriesLocales.size()) {
                countryCode = countriesLocales.get(countryIdx).getCountry();
            } else {
                // We accept valid country ids only, because we can't get a country name or code by it.
                logger.warn("Invalid country idx. countryIdx: {}", countryIdx);
            }
        }
        return countryCode;
    }

    /**
     * Null in gives null out; a code that is not in the list gives the localized "unknown" string
     * with the code filled in.
     */
    String getCountryNameByCountryCode(String countryCode) {
        String name = null;
        if(countryCode != null) {
            Integer idx = getCountryIdxByCountryCode(countryCode);
            if(idx == null) {
                // Unknown countries get a localized text that includes the country code.
                name = context.getString(R.string.smarty__user_profile__text_country_unknown, countryCode);
            } else {
                name = countriesLocales.get(idx).getDisplayCountry();
            }
        }

        return name;
    }

    public String getCountryName(String country) {
        return getCountryNameByCountryCode(country);
    }
}
