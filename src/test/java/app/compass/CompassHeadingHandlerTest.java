package app.compass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import adapter.GravityEvent;
import adapter.MagnetometerEvent;
import akcl.dev.grm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSensor;

import ru.pelraro.maps.sdk.views.CompassView;
import ru.pelraro.maps.sdk.views.MapView;

@RunWith(RobolectricTestRunner.class)
public class CompassHeadingHandlerTest {
    @Test
    public void theArrowTurnsToTheHeadingOnceGravityAndMagnetometerAreKnown() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.mapViewId, "@id/mapView").build();
        CompassView compass = new CompassView(activity, attrs);
        CompassHeadingHandler.INSTANCE.setLastMagnetometerEvent(MagnetometerEvent.None);
        CompassHeadingHandler.INSTANCE.setLastGravityEvent(GravityEvent.None);

        // Lying flat, top edge towards east: magnetic north lies to the device's left.
        CompassHeadingHandler.INSTANCE.handleEvent(new GravityEvent(new float[] {0f, 0f, 9.81f}), compass);
        assertEquals(0f, compass.getArrowView().getRotation(), 0);
        CompassHeadingHandler.INSTANCE.handleEvent(new MagnetometerEvent(new float[] {-30f, 0f, -40f}), compass);
        assertEquals(90f, compass.getArrowView().getRotation(), 0.01f);

        // Turned to face south: the top edge points away from north.
        CompassHeadingHandler.INSTANCE.handleEvent(new MagnetometerEvent(new float[] {0f, -30f, -40f}), compass);
        assertEquals(180f, compass.getArrowView().getRotation(), 0.01f);
    }

    @Test
    public void theCompassStopsItsSensorsWhenItLeavesTheScreen() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        FrameLayout screen = new FrameLayout(activity);
        MapView map = new MapView(activity, Robolectric.buildAttributeSet().build());
        map.setId(R.id.mapView);
        screen.addView(map);
        activity.setContentView(screen);
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.mapViewId, "@id/mapView").build();
        CompassView compass = new CompassView(activity, attrs);

        screen.addView(compass);
        assertTrue(shadowOf(sensors).hasListener(map.getDepsContainer().getCompassPresenter().getSensorsController().listener()));
        screen.removeView(compass);
        assertFalse(shadowOf(sensors).hasListener(map.getDepsContainer().getCompassPresenter().getSensorsController().listener()));
    }
}
