/*
 * Keeps what a suspended boolean-feature lookup in FeatureManagerImpl needs to continue.
 * invokeSuspend saves the value it is resumed with in result, raises the top bit of state, and
 * re-enters getFeatureValue with this same object, returning that call's result untouched.
 */
package app.features;

import com.vk.push.core.feature.Feature;
import com.vk.push.core.feature.FeatureManagerImpl;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class BooleanFeatureContinuation extends ContinuationImpl {
    public Object result;
    public int state;
    public final FeatureManagerImpl featureManager;
    public Feature.BooleanFeature feature;
    public FeatureManagerImpl manager;

    public BooleanFeatureContinuation(FeatureManagerImpl featureManagerImpl, Continuation continuation) {
        super(continuation);
        this.featureManager = featureManagerImpl;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.state |= Integer.MIN_VALUE;
        return this.featureManager.getFeatureValue((Feature.BooleanFeature) null, this);
    }
}
