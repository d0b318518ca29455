/*
 * Immutable value object naming a field together with a property map. Two descriptors are equal
 * only when both the name and the map are equal, and hashCode is derived from the same two parts.
 * That makes descriptors usable as map keys.
 */
package app.codec;

import java.util.Collections;
import java.util.Map;

public final class FieldDescriptor {

	public final String name;
	public final Map properties;

	/**
	 * Both arguments must be non-null, because equals and hashCode dereference them.
	 */
	public FieldDescriptor(String name, Map properties) {
		this.name = name;
		this.properties = properties;
	}

	public static FieldDescriptor create(String name) {
		// Uses the shared immutable empty map, so every descriptor created this way compares equal
		// by name alone.
		return new FieldDescriptor(name, Collections.EMPTY_MAP);
	}

	public final boolean equals(Object other) {
		if (this == other) {
			return true;
		} else if (!(other instanceof FieldDescriptor)) {
			return false;
		} else {
			FieldDescriptor descriptor = (FieldDescriptor)other;
			return this.name.equals(descriptor.name) && this.properties.equals(descriptor.properties);
		}
	}

	public final int hashCode() {
		int nameHash = this.name.hashCode();
		// For name "a" (hash 97) and an empty map (hash 0) this gives 97 * 31 + 0 = 3007.
		return nameHash * 31 + this.properties.hashCode();
	}

	public final String toString() {
		// Only the map's values are printed; its keys are left out.
		return "FieldDescriptor{name=" + this.name + ", properties=" + this.properties.values() + "}";
	}
}
