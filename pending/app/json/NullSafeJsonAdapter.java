/*
 * Wraps a delegate r_2 so that a JSON null maps to Java null and back, handing only non-null
 * values to the delegate in either direction.
 */
package app.json;

import pa.c0_2;
import pa.r_2;
import pa.v_2;
import pa.w_2;

public final class NullSafeJsonAdapter extends r_2 {
    public final r_2 delegate;

    public NullSafeJsonAdapter(r_2 jsonAdapter) {
        this.delegate = jsonAdapter;
    }

    @Override
    public Object fromJson(w_2 reader) {
        if (reader.M() == v_2.NULL) {
            // consume the null token
            reader.K();
            return null;
        }
        return this.delegate.fromJson(reader);
    }

    @Override
    public void toJson(c0_2 writer, Object obj) {
        if (obj == null) {
            // A null object is written with writer.z(), so the delegate is never called with null.
            writer.z();
        } else {
            this.delegate.toJson(writer, obj);
        }
    }

    public String toString() {
        return this.delegate + ".nullSafe()";
    }
}
