/*
 * Resumption state for FeatureManagerImpl's issue-key blacklist save. invokeSuspend keeps the
 * value it is resumed with, marks state and re-enters the save through
 * access$saveIssueKeysBlacklist with this object.
 */
package app.features;

import com.vk.push.core.data.repository.IssueKeyBlackListRepository;
import com.vk.push.core.feature.FeatureManagerImpl;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SaveIssueKeysBlacklistContinuation extends ContinuationImpl {
    public Object result;
    public IssueKeyBlackListRepository repository;
    public int state;
    public final FeatureManagerImpl featureManager;

    public SaveIssueKeysBlacklistContinuation(FeatureManagerImpl featureManagerImpl, Continuation continuation) {
        super(continuation);
        this.featureManager = featureManagerImpl;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The top bit is ORed in, so the lower bits of state keep their value across the re-entry.
        this.state |= Integer.MIN_VALUE;
        return FeatureManagerImpl.access$saveIssueKeysBlacklist(this.featureManager, this);
    }
}
