/*
 * Implements WildcardType with at most one lower bound and exactly one upper bound. Each bound is
 * kept as a single canonical Type field, and the getters wrap it back into an array. Equality goes
 * through p0_2.b against any WildcardType.
 */
package app.json;

import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.Objects;

import pa.p0_2;

public final class WildcardTypeImpl implements WildcardType {
    public final Type lowerBound;
    public final Type upperBound;

    public WildcardTypeImpl(Type[] upperBounds, Type[] lowerBounds) {
        // Counts are checked before anything else. More than one lower bound, or anything other
        // than exactly one upper bound, throws IllegalArgumentException with no message.
        if (lowerBounds.length > 1) {
            throw new IllegalArgumentException();
        }
        if (upperBounds.length != 1) {
            throw new IllegalArgumentException();
        }
        // a lower bound is only allowed together with Object as upper bound
        if (lowerBounds.length == 1) {
            Objects.requireNonNull(lowerBounds[0]);
            TypeUtil.checkType(lowerBounds[0]);
            if (upperBounds[0] != Object.class) {
                throw new IllegalArgumentException();
            }
            // For ? super X, the upper bound is fixed to Object.class. getUpperBounds then returns
            // {Object} and getLowerBounds returns {X}.
            this.lowerBound = TypeUtil.canonicalize(lowerBounds[0]);
            this.upperBound = Object.class;
            return;
        }
        // Without a lower bound, lowerBound stays null and getLowerBounds returns the shared
        // TypeUtil.EMPTY_TYPE_ARRAY.
        Objects.requireNonNull(upperBounds[0]);
        TypeUtil.checkType(upperBounds[0]);
        this.lowerBound = null;
        this.upperBound = TypeUtil.canonicalize(upperBounds[0]);
    }

    public boolean equals(Object obj) {
        return obj instanceof WildcardType && p0_2.b(this, (WildcardType) obj);
    }

    @Override // java.lang.reflect.WildcardType
    public Type[] getLowerBounds() {
        Type type = this.lowerBound;
        return type != null ? new Type[]{type} : TypeUtil.EMPTY_TYPE_ARRAY;
    }

    @Override // java.lang.reflect.WildcardType
    public Type[] getUpperBounds() {
        return new Type[]{this.upperBound};
    }

    public int hashCode() {
        Type type = this.lowerBound;
        // A missing lower bound contributes 1 rather than hash+31, so ? and ? super X hash
        // differently even though both have Object as upper bound.
        return (type != null ? type.hashCode() + 31 : 1) ^ (this.upperBound.hashCode() + 31);
    }

    public String toString() {
        if (this.lowerBound != null) {
            return "? super " + TypeUtil.typeToString(this.lowerBound);
        }
        Type type = this.upperBound;
        // An Object upper bound with no lower bound prints as ?. An upper bound of Number prints
        // as ? extends Number.
        if (type == Object.class) {
            return "?";
        }
        return "? extends " + TypeUtil.typeToString(type);
    }
}
