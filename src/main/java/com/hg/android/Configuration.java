/*
 * Loads key=value settings from a raw resource into static state that the getters then read. init
 * finds the resource by name, and load parses it with java.util.Properties. load then replaces
 * both the settings and the set of enabled feature names, and the getters read those two fields.
 * Until init or load has run, both fields are empty and every getter returns null.
 */
package com.hg.android;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

/**
 * The product's settings, read once at start from the raw resource "configuration"
 * (res/raw/configuration.properties). Lines of that file:
 * <pre>
 *   key=value                    a config string
 *   features=name,name,...       the features that are on; every other feature is off
 *   feature.name.key=value       a string of the feature "name"
 * </pre>
 */
public class Configuration {

    /**
     * Replaced as a whole by load, never edited in place.
     */
    private static Properties settings = new Properties();
    private static Set<String> features = new HashSet<String>();

    public static void init(Context ctx) {
        // getIdentifier gives 0 when the resource is absent; openRawResource then throws
        // Resources.NotFoundException, an unchecked exception that the catch below does not take.
        int id = ctx.getResources().getIdentifier("configuration", "raw", ctx.getPackageName());
        try {
            InputStream in = ctx.getResources().openRawResource(id);
            try {
                load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new RuntimeException("configuration unreadable", e);
        }
    }

    static void load(InputStream in) throws IOException {
        Properties p = new Properties();
        p.load(in);
        settings = p;
        // Example: "a , b ,," splits into a, b and two trailing empty strings, which split drops;
        // a missing key gives "", which splits into a single empty string.
        features = new HashSet<String>(Arrays.asList(p.getProperty("features", "").trim().split("\\s*,\\s*")));
        // Removes the empty name left by an empty or missing list, or by a leading or doubled
        // comma.
        features.remove("");
    }

    /**
     * @return the feature's name when it is on, null when it is off
     */
    public static Object getFeature(String name) {
        // The name itself serves as the non-null marker, so callers test the result against null.
        return features.contains(name) ? name : null;
    }

    /**
     * @return the config string, or null when it is not set
     */
    public static String getConfigString(String key) {
        return settings.getProperty(key);
    }

    /**
     * @return the string of a feature that is on, or null when the feature is null, off or lacks
     *         the key
     */
    public static String getFeatureConfigString(String feature, String key) {
        if (getFeature(feature) == null)
            return null;
        // Example: feature "ads" and key "id" read the property "feature.ads.id".
        return settings.getProperty("feature." + feature + "." + key);
    }
}
