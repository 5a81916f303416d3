/* Stand-in for one Remote Config value (see FirebaseRemoteConfig). */
package com.google.firebase.remoteconfig;

public interface FirebaseRemoteConfigValue {
    String asString();
}
