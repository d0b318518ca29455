/*
 * Contract for turning an input of type T into a Rule through convert.
 */
package app.map;

public interface RuleConverter<T> {
    Rule convert(T input);
}
