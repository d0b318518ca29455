/*
 * Holds the resumption state of FeatureManagerImpl's string-feature lookup. When resumed,
 * invokeSuspend stores the incoming value in result, sets the sign bit of state and calls
 * getFeatureValue again with this continuation, passing back whatever that call returns.
 */
package app.features;

import com.vk.push.core.feature.Feature;
import com.vk.push.core.feature.FeatureManagerImpl;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class StringFeatureContinuation extends ContinuationImpl {
    public Object result;
    public int state;
    public final FeatureManagerImpl featureManager;
    public Feature.StringFeature feature;
    public FeatureManagerImpl manager;

    public StringFeatureContinuation(FeatureManagerImpl featureManagerImpl, Continuation continuation) {
        super(continuation);
        this.featureManager = featureManagerImpl;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.state |= Integer.MIN_VALUE;
        return this.featureManager.getFeatureValue((Feature.StringFeature) null, this);
    }
}
