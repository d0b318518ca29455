/*
 * Single-method callback that receives an arbitrary value together with a CompassView.
 */
package maps.compass;

import ru.pelraro.maps.sdk.views.CompassView;

public interface CompassCallback {
    void accept(Object value, CompassView compassView);
}
