// Stand-in for Huawei HMS Map Kit's com.huawei.hms.maps.SupportMapFragment (not served by any
// registry): only the member the app calls. Without HMS Core it shows nothing and never calls back.
package com.huawei.hms.maps;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {
    public void getMapAsync(OnMapReadyCallback callback) {
    }
}
