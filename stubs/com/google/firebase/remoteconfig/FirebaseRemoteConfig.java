// Stand-in for Firebase Remote Config: MainActivity only declares a field of this type.
package com.google.firebase.remoteconfig;

/**
 * Has no getInstance or other members, unlike the library class.
 */
public final class FirebaseRemoteConfig {

    private FirebaseRemoteConfig() {
    }
}
