/*
 * Wraps a delegate r_2 so that null is refused in both directions. fromJson checks reader.M()
 * against v_2.NULL before delegating, and toJson throws for a null object instead of passing it
 * on.
 */
package app.json;

import androidx.datastore.preferences.protobuf.j1_2;

import pa.c0_2;
import pa.r_2;
import pa.v_2;
import pa.w_2;

public final class NonNullJsonAdapter extends r_2 {
    public final r_2 delegate;

    public NonNullJsonAdapter(r_2 jsonAdapter) {
        this.delegate = jsonAdapter;
    }

    @Override
    public Object fromJson(w_2 reader) {
        if (reader.M() != v_2.NULL) {
            return this.delegate.fromJson(reader);
        }
        // The message includes reader.j(), and the delegate never sees the null token.
        throw new j1_2("Unexpected null at " + reader.j(), 11);
    }

    @Override
    public void toJson(c0_2 writer, Object obj) {
        if (obj != null) {
            this.delegate.toJson(writer, obj);
            return;
        }
        throw new j1_2("Unexpected null at " + writer.m(), 11);
    }

    public String toString() {
        return this.delegate + ".nonNull()";
    }
}
