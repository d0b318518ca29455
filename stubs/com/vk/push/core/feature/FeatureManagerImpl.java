// Stand-in for the VK push SDK's com.vk.push.core.feature.FeatureManagerImpl (bundled in the RuStore push SDK;
// not served by any registry): only the suspend entry points the code re-enters, in their compiled
// form (a trailing Continuation, an Object result). Without the SDK no feature is known.
package com.vk.push.core.feature;

import kotlin.coroutines.Continuation;

public class FeatureManagerImpl {
    public Object getFeatureValue(Feature.BooleanFeature feature, Continuation continuation) {
        return null;
    }

    public Object getFeatureValue(Feature.IntFeature feature, Continuation continuation) {
        return null;
    }

    public Object getFeatureValue(Feature.StringFeature feature, Continuation continuation) {
        return null;
    }

    public static Object access$getFileUpdateInterval(FeatureManagerImpl manager, Continuation continuation) {
        return null;
    }

    public static Object access$saveIssueKeysBlacklist(FeatureManagerImpl manager, Continuation continuation) {
        return null;
    }
}
