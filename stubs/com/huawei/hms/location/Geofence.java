// Stand-in for Huawei HMS Location Kit's com.huawei.hms.location.Geofence (not served by any
// registry): only the members the app calls.
package com.huawei.hms.location;

public interface Geofence {
    int ENTER_GEOFENCE_CONVERSION = 1;
    int EXIT_GEOFENCE_CONVERSION = 2;
    long GEOFENCE_NEVER_EXPIRE = -1L;

    final class Builder {
        public Builder setUniqueId(String uniqueId) {
            return this;
        }

        public Builder setRoundArea(double latitude, double longitude, float radius) {
            return this;
        }

        public Builder setValidContinueTime(long validContinueTime) {
            return this;
        }

        public Builder setConversions(int conversions) {
            return this;
        }

        public Geofence build() {
            return new Geofence() {
            };
        }
    }
}
