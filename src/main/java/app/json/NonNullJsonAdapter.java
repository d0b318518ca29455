/*
 * Wraps a delegate JsonAdapter so that null is refused in both directions. fromJson checks reader.peek()
 * against JsonReader.Token.NULL before delegating, and toJson throws for a null object instead of passing it
 * on.
 */
package app.json;

import com.squareup.moshi.JsonDataException;

import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import java.io.IOException;

public final class NonNullJsonAdapter extends JsonAdapter {
    public final JsonAdapter delegate;

    public NonNullJsonAdapter(JsonAdapter jsonAdapter) {
        this.delegate = jsonAdapter;
    }

    @Override
    public Object fromJson(JsonReader reader) throws IOException {
        if (reader.peek() != JsonReader.Token.NULL) {
            return this.delegate.fromJson(reader);
        }
        // The message includes reader.getPath(), and the delegate never sees the null token.
        throw new JsonDataException("Unexpected null at " + reader.getPath());
    }

    @Override
    public void toJson(JsonWriter writer, Object obj) throws IOException {
        if (obj != null) {
            this.delegate.toJson(writer, obj);
            return;
        }
        throw new JsonDataException("Unexpected null at " + writer.getPath());
    }

    public String toString() {
        return this.delegate + ".nonNull()";
    }
}
