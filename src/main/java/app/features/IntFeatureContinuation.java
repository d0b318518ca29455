/*
 * Carries a suspended int-feature lookup of FeatureManagerImpl. invokeSuspend records the resume
 * value in result, sets the top bit of state and re-enters getFeatureValue with this object, so
 * the lookup continues from its saved state and its result is returned directly.
 */
package app.features;

import com.vk.push.core.feature.Feature;
import com.vk.push.core.feature.FeatureManagerImpl;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class IntFeatureContinuation extends ContinuationImpl {
    public Object result;
    public int state;
    public final FeatureManagerImpl featureManager;
    public Feature.IntFeature feature;
    public FeatureManagerImpl manager;

    public IntFeatureContinuation(FeatureManagerImpl featureManagerImpl, Continuation continuation) {
        super(continuation);
        this.featureManager = featureManagerImpl;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.state |= Integer.MIN_VALUE;
        return this.featureManager.getFeatureValue((Feature.IntFeature) null, this);
    }
}
