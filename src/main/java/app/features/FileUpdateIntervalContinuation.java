/*
 * Resumption state for FeatureManagerImpl's file update interval lookup. invokeSuspend records the
 * incoming result, sets the top bit of state and re-enters the lookup through
 * access$getFileUpdateInterval with this continuation, returning whatever it returns.
 */
package app.features;

import com.vk.push.core.feature.FeatureManagerImpl;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FileUpdateIntervalContinuation extends ContinuationImpl {
    public Object result;
    public int state;
    public final FeatureManagerImpl featureManager;

    public FileUpdateIntervalContinuation(FeatureManagerImpl featureManagerImpl, Continuation continuation) {
        super(continuation);
        this.featureManager = featureManagerImpl;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.state |= Integer.MIN_VALUE;
        return FeatureManagerImpl.access$getFileUpdateInterval(this.featureManager, this);
    }
}
