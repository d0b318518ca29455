/*
 * A slot whose whole state is one volatile reference, read and written through STATE_UPDATER. null
 * means free and FlowUtils.ALLOCATED means claimed. tryAllocate claims only a free slot, and
 * release resets it to null and always returns EmptySlots.EMPTY, so freeing this slot never
 * resumes anyone.
 */
package app.flow;

import kotlin.coroutines.Continuation;
import slots.AbstractSlot;
import slots.EmptySlots;
import slots.SlotPoolBase;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class StateSlot extends AbstractSlot {
    public static final AtomicReferenceFieldUpdater STATE_UPDATER = AtomicReferenceFieldUpdater.newUpdater(StateSlot.class, Object.class, "_state");
    private volatile Object _state = null;

    @Override
    public final boolean tryAllocate(SlotPoolBase pool) {
        AtomicReferenceFieldUpdater atomicReferenceFieldUpdater = STATE_UPDATER;
        if (atomicReferenceFieldUpdater.get(this) != null) {
            return false;
        }
        atomicReferenceFieldUpdater.set(this, FlowUtils.ALLOCATED);
        return true;
    }

    @Override
    public final Continuation[] release(SlotPoolBase pool) {
        STATE_UPDATER.set(this, null);
        return EmptySlots.EMPTY;
    }
}
