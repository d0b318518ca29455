/*
 * Implements ParameterizedType. The constructor first checks the owner type against the raw
 * class's enclosing class, then canonicalizes the owner, the raw type and each argument through
 * TypeUtil. The argument array is cloned both on the way in and in getActualTypeArguments, so no
 * caller can change the stored array. Equality goes through p0_2.b against any ParameterizedType.
 */
package app.json;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Objects;
import java.util.Set;

import pa.p0_2;

public final class ParameterizedTypeBuilder implements ParameterizedType {
    public final Type ownerType;
    public final Type rawType;
    public final Type[] typeArguments;

    public ParameterizedTypeBuilder(Type ownerType, Type rawType, Type... typeArguments) {
        // The owner checks run only when the raw type is a Class; any other kind of raw type skips
        // them.
        if (rawType instanceof Class) {
            Class cls = (Class) rawType;
            Class<?> enclosingClass = cls.getEnclosingClass();
            // the owner type has to match the enclosing class of the raw type
            if (ownerType != null) {
                // A non-null owner is accepted only if the class has an enclosing class and
                // p0_2.d(owner) returns exactly that class. For example, passing any owner for a
                // top-level class throws here.
                if (enclosingClass == null || p0_2.d(ownerType) != enclosingClass) {
                    throw new IllegalArgumentException("unexpected owner type for " + rawType + ": " + ownerType);
                }
            } else if (enclosingClass != null) {
                throw new IllegalArgumentException("unexpected owner type for " + rawType + ": null");
            }
        }
        this.ownerType = ownerType == null ? null : TypeUtil.canonicalize(ownerType);
        this.rawType = TypeUtil.canonicalize(rawType);
        // Cloning leaves the caller's varargs array untouched while the loop below overwrites
        // entries with their canonical forms.
        this.typeArguments = (Type[]) typeArguments.clone();
        int index = 0;
        while (true) {
            Type[] args = this.typeArguments;
            if (index >= args.length) {
                return;
            }
            // Each argument must be non-null and pass TypeUtil.checkType before it is replaced in
            // place. A null argument throws NullPointerException and construction fails.
            Objects.requireNonNull(args[index]);
            TypeUtil.checkType(this.typeArguments[index]);
            Type[] canonicalArgs = this.typeArguments;
            canonicalArgs[index] = TypeUtil.canonicalize(canonicalArgs[index]);
            index++;
        }
    }

    public boolean equals(Object obj) {
        return obj instanceof ParameterizedType && p0_2.b(this, (ParameterizedType) obj);
    }

    @Override // java.lang.reflect.ParameterizedType
    public Type[] getActualTypeArguments() {
        return (Type[]) this.typeArguments.clone();
    }

    @Override // java.lang.reflect.ParameterizedType
    public Type getOwnerType() {
        return this.ownerType;
    }

    @Override // java.lang.reflect.ParameterizedType
    public Type getRawType() {
        return this.rawType;
    }

    public int hashCode() {
        // The hash XORs the argument-array hash, the raw type hash and the owner hash, using 0
        // when there is no owner.
        int result = Arrays.hashCode(this.typeArguments) ^ this.rawType.hashCode();
        Set set = TypeUtil.SHARED_SET;
        Type type = this.ownerType;
        return result ^ (type != null ? type.hashCode() : 0);
    }

    public String toString() {
        Type[] typeArgs = this.typeArguments;
        int length = typeArgs.length;
        // With no arguments, only the raw type is printed. Otherwise the result looks like
        // Map<String, Integer>, with ", " between arguments.
        if (length == 0) {
            Type type = this.rawType;
            return TypeUtil.typeToString(type);
        }
        // The builder reserves 30 characters per type; for example, two arguments reserve (2+1)*30
        // = 90.
        StringBuilder builder = new StringBuilder((length + 1) * 30);
        Type type2 = this.rawType;
        builder.append(TypeUtil.typeToString(type2));
        builder.append("<");
        builder.append(TypeUtil.typeToString(typeArgs[0]));
        for (int i = 1; i < typeArgs.length; i++) {
            builder.append(", ");
            builder.append(TypeUtil.typeToString(typeArgs[i]));
        }
        builder.append(">");
        return builder.toString();
    }
}
