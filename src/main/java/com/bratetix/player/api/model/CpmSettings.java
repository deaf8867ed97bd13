/*
 * Holds settings read from JSON, each as a pair of strings, and copies them into a private
 * SharedPreferences file named settings.xml, where the static getters read them back by key.
 * saveToPreferences finds the pair fields by reflection, so a new Pair field is saved without
 * further code. A lookup needs the key carried inside the pair, not the field name.
 */
package com.bratetix.player.api.model;

import api.converter.PairConverter;

import android.content.Context;
import android.util.Pair;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.lang.reflect.Field;

@JsonObject
public class CpmSettings {

    @JsonField(typeConverter = PairConverter.class)
    Pair<String, String> urlHelp;

    @JsonField(typeConverter = PairConverter.class)
    Pair<String, String> urlPrivacy;

    @JsonField(typeConverter = PairConverter.class)
    Pair<String, String> urlDonatePage;

    @JsonField(typeConverter = PairConverter.class)
    Pair<String, String> urlLivestreamV2;

    @JsonField(typeConverter = PairConverter.class)
    Pair<String, String> urlLivestreamBumper;

    @JsonField(typeConverter = PairConverter.class)
    Pair<String, String> subscriptionRefreshIntervalSeconds;

    @JsonField(typeConverter = PairConverter.class)
    Pair<String, String> newItemDurationSeconds;

    @JsonField(typeConverter = PairConverter.class)
    Pair<String, String> matchDonateUrl;

    @JsonField(typeConverter = PairConverter.class)
    Pair<String, String> matchDonateButtonUrl;

    @JsonField(typeConverter = PairConverter.class)
    Pair<String, String> urlLoginPage;

    @JsonField(typeConverter = PairConverter.class)
    Pair<String, String> urlPledgeFreeStream;

    /**
     * this saves all settings to shared preferences
     */
    public void saveToPreferences(final Context context){
        // Only fields declared on the runtime class itself are returned, so fields of a superclass
        // are not saved.
        final Field[] declaredFields = this.getClass().getDeclaredFields();

        if(declaredFields != null) {
            for (Field f : declaredFields) {
                // The test passes for fields typed as Pair or any supertype of Pair; every field
                // here is Pair<String, String>.
                if (f != null && f.getType().isAssignableFrom(Pair.class)) {
                    try {
                        Pair<String, String> item = (Pair<String, String>) f.get(this);
                        // One edit and apply per field; the key and value come from the Pair, not
                        // from the field name. A setting missing from the response leaves its
                        // stored value as it is.
                        if (item != null) {
                            context.getSharedPreferences("settings.xml", Context.MODE_PRIVATE)
                                    .edit()
                                    .putString(item.first, item.second)
                                    .apply();
                        }
                    } catch (IllegalAccessException e) {
                        // IllegalAccessException is checked, so it is rethrown unchecked and the
                        // caller of saveToPreferences need not handle it.
                        throw new RuntimeException("You added an illegal field", e);
                    }

                }
            }
        }
    }

    public static String getStoredValue(final Context context, final String key){
        // Reads the same settings.xml file that saveToPreferences writes, and returns null when
        // nothing has been saved under the key.
        return context.getSharedPreferences("settings.xml", Context.MODE_PRIVATE).getString(key, null);
    }

    /**
     * return the stored value as integer or -1 if stored value doesnt exist or is not an int
     */
    public static int getStoredInt(final Context context, final String key){
        String value = getStoredValue(context, key);
        try {
            // Integer.parseInt throws NumberFormatException on null too, so a missing key also
            // ends in -1. "42" gives 42 and "4.5" gives -1, and a stored "-1" cannot be told apart
            // from a missing value.
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
