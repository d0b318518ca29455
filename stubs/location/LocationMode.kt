// Stand-in for the RuStore/VK WebView map SDK's location mode holder (not served by any registry):
// a click on the "my location" button switches between following the user and not.
package location

import mylocation.MyLocationBtnState

class LocationMode {
    var mode: LocationModeState = LocationModeState.NONE

    fun onMyLocationBtnEvent(state: MyLocationBtnState) {
        if (state == MyLocationBtnState.Clicked) {
            mode = if (mode == LocationModeState.NONE) LocationModeState.FOLLOW else LocationModeState.NONE
        }
    }
}
