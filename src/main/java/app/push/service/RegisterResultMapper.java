/*
 * Maps each RegisterForPushesResult ordinal to a case number: OK gives 1, ALREADY_REGISTERED gives
 * 2, and any other constant keeps the default 0.
 */
package app.push.service;

import com.vk.push.core.push.RegisterForPushesResult;

public abstract class RegisterResultMapper {
    // Maps RegisterForPushesResult ordinals to switch case labels.
    public static final int[] $SwitchMap$com$vk$push$core$push$RegisterForPushesResult;

    static {
        int[] mapping = new int[RegisterForPushesResult.values().length];
        // NoSuchFieldError is swallowed, so a constant that is absent at run time just leaves its
        // slot at 0.
        try {
            mapping[RegisterForPushesResult.OK.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[RegisterForPushesResult.ALREADY_REGISTERED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$vk$push$core$push$RegisterForPushesResult = mapping;
    }
}
