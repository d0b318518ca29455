/*
 * Wraps a delegate JsonAdapter so that a JSON null maps to Java null and back, handing only non-null
 * values to the delegate in either direction.
 */
package app.json;

import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import java.io.IOException;

public final class NullSafeJsonAdapter extends JsonAdapter {
    public final JsonAdapter delegate;

    public NullSafeJsonAdapter(JsonAdapter jsonAdapter) {
        this.delegate = jsonAdapter;
    }

    @Override
    public Object fromJson(JsonReader reader) throws IOException {
        if (reader.peek() == JsonReader.Token.NULL) {
            // consume the null token
            reader.nextNull();
            return null;
        }
        return this.delegate.fromJson(reader);
    }

    @Override
    public void toJson(JsonWriter writer, Object obj) throws IOException {
        if (obj == null) {
            // A null object is written with writer.nullValue(), so the delegate is never called with null.
            writer.nullValue();
        } else {
            this.delegate.toJson(writer, obj);
        }
    }

    public String toString() {
        return this.delegate + ".nullSafe()";
    }
}
