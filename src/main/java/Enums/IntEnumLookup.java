package Enums;

// Values of int-coded enums: for a kind count n, the codes 1..n (notification channel kinds
// 1 Default, 2 EcsMessages, 3 EcsCalls).
public final class IntEnumLookup {
    public static int[] values(int count) {
        int[] values = new int[count];
        for (int i = 0; i < count; i++)
            values[i] = i + 1;
        return values;
    }

    // Ordinal of an int-coded enum value (codes start at 1).
    public static int ordinal(int value) {
        return value - 1;
    }
}
