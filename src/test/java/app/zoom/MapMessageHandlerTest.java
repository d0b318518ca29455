package app.zoom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import app.map.BlankRule;
import app.map.ClosedRangeRule;
import app.map.DisabledRule;
import app.map.InactiveRule;
import app.map.MapMarker;
import app.map.Rule;
import app.map.ThresholdRule;
import app.map.TouchRule;
import app.map.EnabledValueRule;
import app.map.view.DependencyContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import ru.brisarex.geo.mapssdk.map.webview.JsonEvent;
import ru.brisarex.geo.mapssdk.map.webview.MapJsonEventConverter;

@RunWith(RobolectricTestRunner.class)
public class MapMessageHandlerTest {
    @Test
    public void thePagesJsonEventsReachSubscribersAsMapRules() throws Exception {
        MapMessageHandler bus = new MapMessageHandler(new MapJsonEventConverter(),
                DependencyContainer.moshi().adapter(JsonEvent.class), new Handler(Looper.getMainLooper()));
        List<Rule> rules = new ArrayList<>();
        bus.subscribe(rule -> {
            rules.add(rule);
            return kotlin.Unit.INSTANCE;
        });

        bus.postMessage("{\"type\":\"move\",\"userInitiated\":true,\"coords\":{\"lat\":55.75,\"lng\":37.61},"
                + "\"zoom\":12.5,\"bounds\":{\"_sw\":{\"lat\":55.7,\"lng\":37.5},\"_ne\":{\"lat\":55.8,\"lng\":37.7}},"
                + "\"extra\":1}");
        bus.postMessage("{\"type\":\"zoomEnd\",\"zoom\":14,\"scale\":2.5}");
        bus.postMessage("{\"type\":\"rotateEnd\",\"userInitiated\":true,\"bearing\":90}");
        bus.postMessage("{\"type\":\"touch\",\"userInitiated\":true,\"coords\":{\"lat\":1.5,\"lng\":2.5},\"uiCoords\":[100,200]}");
        bus.postMessage("{\"type\":\"clickOnMarker\",\"markerId\":\"m7\",\"coords\":{\"lat\":3,\"lng\":4}}");
        bus.postMessage("{\"type\":\"allResourcesLoaded\"}");
        bus.postMessage("{\"type\":\"load\"}");
        bus.postMessage("{}");
        assertTrue(rules.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(8, rules.size());
        ThresholdRule move = (ThresholdRule) rules.get(0);
        assertEquals(ThresholdRule.class, move.getClass());
        assertTrue(move.isActive());
        assertEquals(55.75, move.threshold, 0);
        assertEquals(37.61, move.minValue, 0);
        assertEquals(12.5, move.maxValue, 0);
        assertEquals(55.7, move.condition.getSouthwest().getLatitude(), 0);
        assertEquals(37.7, move.condition.getNortheast().getLongitude(), 0);

        ClosedRangeRule zoom = (ClosedRangeRule) rules.get(1);
        assertEquals(14, zoom.low, 0);
        assertEquals(2.5, zoom.high, 0);
        assertFalse(zoom.isActive());

        assertEquals(90, ((EnabledValueRule) rules.get(2)).value, 0);

        TouchRule touch = (TouchRule) rules.get(3);
        assertEquals(1.5, touch.latitude, 0);
        assertEquals(2.5, touch.longitude, 0);
        assertEquals(100, touch.point.getX(), 0);
        assertEquals(200, touch.point.getY(), 0);

        MapMarker marker = (MapMarker) rules.get(4);
        assertEquals("m7", marker.getMarkerId());
        assertEquals(4, marker.getLongitude(), 0);

        assertEquals(DisabledRule.class, rules.get(5).getClass());
        assertEquals(InactiveRule.class, rules.get(6).getClass());
        assertEquals(BlankRule.class, rules.get(7).getClass());
        assertEquals(BlankRule.class, bus.getCurrentRule().getClass());
    }
}
