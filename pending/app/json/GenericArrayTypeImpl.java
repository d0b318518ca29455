/*
 * Implements GenericArrayType around a component type that TypeUtil canonicalizes in the
 * constructor. Equality is checked with p0_2.b against any GenericArrayType, and the hash is the
 * component's hash alone.
 */
package app.json;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Type;

import pa.p0_2;

public final class GenericArrayTypeImpl implements GenericArrayType {
    public final Type componentType;

    public GenericArrayTypeImpl(Type type) {
        this.componentType = TypeUtil.canonicalize(type);
    }

    public boolean equals(Object obj) {
        return obj instanceof GenericArrayType && p0_2.b(this, (GenericArrayType) obj);
    }

    @Override // java.lang.reflect.GenericArrayType
    public Type getGenericComponentType() {
        return this.componentType;
    }

    public int hashCode() {
        return this.componentType.hashCode();
    }

    public String toString() {
        Type type = this.componentType;
        // For example, a component that prints as List<String> yields List<String>[].
        return TypeUtil.typeToString(type) + "[]";
    }
}
