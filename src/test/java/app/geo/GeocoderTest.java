package app.geo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.location.Address;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GeocoderTest {
    @Test
    public void parseAddressesReadsDetailsAndThePinAsLongitudeThenLatitude() {
        Geocoder geocoder = new Geocoder(Robolectric.buildActivity(Activity.class).get());
        List<?> list = geocoder.parseAddresses("{\"results\":[{\"address_details\":{\"country\":\"Russia\","
                + "\"isocode\":\"RU\",\"region\":\"Moscow\",\"locality\":\"Moscow\",\"suburb\":\"Arbat\","
                + "\"street\":\"Arbat St\",\"building\":\"10\",\"postal_code\":\"119002\"},"
                + "\"pin\":[37.59,55.75]},{\"pin\":[\"30.31\",\"59.93\"]}]}");
        assertEquals(2, list.size());
        Address first = (Address) list.get(0);
        assertEquals("Russia", first.getCountryName());
        assertEquals("RU", first.getCountryCode());
        assertEquals("Moscow", first.getAdminArea());
        assertEquals("Moscow", first.getLocality());
        assertEquals("Arbat", first.getSubLocality());
        assertEquals("Arbat St", first.getThoroughfare());
        assertEquals("10", first.getSubThoroughfare());
        assertEquals("119002", first.getPostalCode());
        assertEquals(55.75, first.getLatitude(), 0);
        assertEquals(37.59, first.getLongitude(), 0);
        Address second = (Address) list.get(1);
        assertEquals(59.93, second.getLatitude(), 0);
        assertEquals(30.31, second.getLongitude(), 0);

        assertEquals(0, geocoder.parseAddresses("{\"results\":[]}").size());
        assertNull(geocoder.parseAddresses("{\"error\":\"bad key\"}"));
        assertNull(geocoder.parseAddresses(null));
    }
}
