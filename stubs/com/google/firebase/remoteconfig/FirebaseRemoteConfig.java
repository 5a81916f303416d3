/*
 * Stand-in for Firebase Remote Config (an online service, not rebuilt). fetch() reads the plain
 * properties file named by the system property "remoteconfig.file" (no or an empty property: an
 * empty config); activate() makes the fetched values the active ones.
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class FirebaseRemoteConfig {
    public static final String FILE_PROPERTY = "remoteconfig.file";
    private static FirebaseRemoteConfig instance;
    private Properties fetched = new Properties();
    private final Properties active = new Properties();

    public static FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }

    /**
     * The settings are ignored; Firebase applies their fetch timeout and minimum fetch interval.
     */
    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    /**
     * The interval is ignored, and the file is read at once on every call; Firebase fetches over
     * the network and throttles fetches inside the interval.
     */
    public Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        Properties values = new Properties();
        String file = System.getProperty(FILE_PROPERTY);
        if (file != null && !file.isEmpty()) {
            try (InputStreamReader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                values.load(in);
            } catch (IOException e) {
                return Tasks.forException(e);
            }
        }
        fetched = values;
        return Tasks.forResult(null);
    }

    public Task<Boolean> activate() {
        active.clear();
        active.putAll(fetched);
        return Tasks.forResult(true);
    }

    public Map<String, FirebaseRemoteConfigValue> getAll() {
        Map<String, FirebaseRemoteConfigValue> all = new HashMap<>();
        for (final String key : active.stringPropertyNames()) {
            all.put(key, new FirebaseRemoteConfigValue() {
                @Override
                public String asString() {
                    return active.getProperty(key);
                }
            });
        }
        return all;
    }

    public String getString(String key) {
        return active.getProperty(key, "");
    }

    public boolean getBoolean(String key) {
        String v = getString(key).trim().toLowerCase();
        return v.equals("true") || v.equals("1") || v.equals("yes") || v.equals("on");
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public double getDouble(String key) {
        try {
            return Double.parseDouble(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }
}
