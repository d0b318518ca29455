/*
 * Turns a free-text place query into Android Address objects through a remote geocoding search.
 * fetchJson builds an HTTPS GET request with a service key read from app metadata and returns the
 * response body as a string. parseAddresses then maps the JSON "results" array onto Address
 * fields, so the output of the first call is the input of the second. The key is kept in a static
 * field shared by every instance, and the locale captured at construction sets both the response
 * language and the locale of each Address.
 */
package app.geo;

import android.app.Activity;
import android.location.Address;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import metadata.MetaDataReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import strings.StringConcat;

public final class Geocoder {
    /**
     * fetchJson fills this in from metadata the first time it finds a value; while the metadata
     * entry is missing it stays null and is read again on every call.
     */
    public static String serviceToken;
    public static final byte[] readBuffer = new byte[1024];
    public final Activity activity;
    public final Locale locale;

    public Geocoder(Activity activity) {
        this.activity = activity;
        // Captured once, so a later change of the default locale does not affect an existing
        // instance.
        this.locale = Locale.getDefault();
    }

    public final String fetchJson(String query) throws IOException {
        if (Geocoder.serviceToken == null) {
            Geocoder.serviceToken = MetaDataReader.readString(activity, "ru.rustore.sdk.geo.SERVICE_TOKEN");
        }

        String token = Geocoder.serviceToken;
        if (token != null) {
            // The query is percent-encoded as UTF-8, so "Red Square" becomes q=Red+Square, and
            // limit=1 asks for at most one result.
            URL url = new URL(StringConcat.builder("https://geo.rustore.ru/api/search?api_key=", token, "&q=")
                    .append(URLEncoder.encode(query, "UTF-8"))
                    .append("&limit=1&fields=address_details,address,pin,type&lang=")
                    .append(this.locale.getLanguage()).toString());

            HttpsURLConnection connection = null;
            try {
                connection = (HttpsURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.setRequestMethod("GET");
                // Connecting and reading may each take up to 30000 ms, that is 30 seconds, before
                // the call throws.
                connection.setConnectTimeout(30000);
                connection.setReadTimeout(30000);

                // Any status other than 200 skips the body; control passes through the finally
                // block, which disconnects, and then reaches the IOException below.
                if (connection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                    try (InputStream input = connection.getInputStream()) {
                        // bytes are decoded only once complete, so characters split between reads stay intact
                        ByteArrayOutputStream response = new ByteArrayOutputStream();
                        byte[] buffer = new byte[1024];
                        int read;
                        do {
                            read = input.read(buffer);
                            if (read == -1) {
                                break;
                            }
                            response.write(buffer, 0, read);
                        } while (true);

                        // Decoded with the platform default charset, which is UTF-8 on Android.
                        return new String(response.toByteArray());
                    }
                }
            } finally {
                // Runs on the return path as well as when an exception escapes, so the connection
                // is released either way.
                if (connection != null) {
                    connection.disconnect();
                }

            }
        }

        // reached both without a token and on a non-200 response
        throw new IOException("Geocoder: No apikey for geocoding.");
    }



    /**
     * Returns null for null input. If the JSON is malformed or has no "results" array, the
     * exception is printed and null is returned. A failure partway through returns the addresses
     * built so far. Fields absent from a result are left unset on its Address.
     */
    public final ArrayList parseAddresses(String data) {
        if (data != null) {
            ArrayList<Address> addresses = null;
            try {
                JSONObject jsonObject = new JSONObject(data);
                JSONArray results  = jsonObject.getJSONArray("results");
                addresses = new ArrayList<>();

                for(int i = 0; i < results.length(); ++i) {
                    JSONObject result = results.getJSONObject(i);
                    Address address = new Address(this.locale);
                    if(result.has("address_details")) {
                        JSONObject details = result.getJSONObject( "address_details");
                        if(details.has("country")) {
                            address.setCountryName(details.getString("country"));
                        }

                        if(details.has("isocode")) {
                            address.setCountryCode(details.getString("isocode"));
                        }

                        if(details.has("region")) {
                            address.setAdminArea(details.getString("region"));
                        }

                        if(details.has("subregion")) {
                            address.setSubAdminArea(details.getString( "subregion"));
                        }

                        if(details.has("locality")) {
                            address.setLocality(details.getString( "locality"));
                        }

                        if(details.has("sublocality")) {
                            // When both keys are present, sublocality is used and suburb is
                            // ignored.
                            address.setSubLocality(details.getString("sublocality"));
                        } else if(details.has("suburb")) {
                            address.setSubLocality(details.getString( "suburb"));
                        }

                        if(details.has("street")) {
                            address.setThoroughfare(details.getString("street"));
                        }

                        if(details.has( "building")) {
                            address.setSubThoroughfare(details.getString( "building"));
                        }

                        if(details.has("postal_code")) {
                            address.setPostalCode(details.getString("postal_code"));
                        }
                    }

                    if(result.has("pin")) {
                        // pin is [longitude, latitude]
                        JSONArray pin = result.getJSONArray( "pin");
                        // toString accepts a coordinate sent as either a JSON number or a string:
                        // for [37.6, 55.7], longitude is 37.6 and latitude 55.7. A non-numeric
                        // value throws NumberFormatException, which the catch below does not
                        // handle.
                        double longitude = Double.parseDouble(pin.get(0).toString());
                        double latitude = Double.parseDouble(pin.get(1).toString());

                        address.setLatitude(latitude);
                        address.setLongitude(longitude);
                    }

                    addresses.add(address);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return addresses;
        }
        else {
            return null;
        }
    }
}
