/*
 * Starts a StringBuilder holding the three parts in order, for callers that append more.
 */
package strings;

public final class StringConcat {
    private StringConcat() {
    }

    public static StringBuilder builder(String first, String second, String third) {
        return new StringBuilder(first).append(second).append(third);
    }
}
