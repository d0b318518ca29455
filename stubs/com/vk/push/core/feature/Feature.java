// Stand-in for the VK push SDK's com.vk.push.core.feature.Feature (bundled in the RuStore push SDK; not served by
// any registry): the code uses its three kinds as types only.
package com.vk.push.core.feature;

public abstract class Feature {
    public abstract static class BooleanFeature extends Feature {
    }

    public abstract static class IntFeature extends Feature {
    }

    public abstract static class StringFeature extends Feature {
    }
}
