/*
 * Marks one collector's position in a SlotPool. tryAllocate stamps the slot with the pool's
 * current head and keeps minHead at or below it; release clears the slot and returns whatever
 * continuations takeSlotsFrom yields for the old mark.
 */
package app.flow;

import kotlin.coroutines.Continuation;
import jobs.SlotOwnerRef;
import slots.AbstractSlot;
import slots.SlotPoolBase;

public final class PendingResumeSlot extends AbstractSlot {
    public SlotOwnerRef slotOwner;
    public long resumeMark = -1L;

    @Override
    public final boolean tryAllocate(SlotPoolBase pool) {
        long j;
        SlotPool slotPool = (SlotPool) pool;
        // A non-negative mark means the slot is held; only a slot left negative by release can be
        // taken.
        if (this.resumeMark >= 0) {
            return false;
        }
        j = slotPool.head;
        if (j < slotPool.minHead) {
            slotPool.minHead = j;
        }
        this.resumeMark = j;
        return true;
    }

    @Override
    public final Continuation[] release(SlotPoolBase pool) {
        SlotPool slotPool = (SlotPool) pool;
        long resumeMark = this.resumeMark;
        // Reset before handing over the old mark, so the slot reads as free again.
        this.resumeMark = -1L;
        this.slotOwner = null;
        return slotPool.takeSlotsFrom(resumeMark);
    }
}
