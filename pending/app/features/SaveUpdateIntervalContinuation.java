/*
 * Resumption state for FeatureManagerImpl's update interval save. invokeSuspend stores the resume
 * value, sets the top bit of state and re-enters the save through
 * _access$saveUpdateInterval_IoAF18A with this continuation.
 */
package app.features;

import results.ResultWrapper;

import com.vk.push.core.feature.FeatureManagerImpl;
import com.vk.push.core.filedatastore.FileDataSource;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

public final class SaveUpdateIntervalContinuation extends ContinuationImpl {
    public FileDataSource dataSource;
    public Object result;
    public int state;
    public final FeatureManagerImpl featureManager;

    public SaveUpdateIntervalContinuation(FeatureManagerImpl featureManagerImpl, Continuation continuation) {
        super(continuation);
        this.featureManager = featureManagerImpl;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.state |= Integer.MIN_VALUE;
        Object saveUpdateInterval = FeatureManagerImpl._access$saveUpdateInterval_IoAF18A(this.featureManager, this);
        // A suspension marker is passed back unchanged so the caller suspends too; any other value
        // is wrapped in a new ResultWrapper before it is returned.
        return saveUpdateInterval == CoroutineSingletons.COROUTINE_SUSPENDED ? saveUpdateInterval : new ResultWrapper(saveUpdateInterval);
    }
}
