package com.app.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class EventImplTest {
    @Test
    public void recurrenceCodesMapToRRuleFrequencies() {
        assertNull(EventImpl.getRecurrenceFromInt(0));
        assertEquals("FREQ=DAILY", EventImpl.getRecurrenceFromInt(1));
        assertEquals("FREQ=WEEKLY", EventImpl.getRecurrenceFromInt(2));
        assertEquals("FREQ=MONTHLY", EventImpl.getRecurrenceFromInt(3));
        assertEquals("FREQ=YEARLY", EventImpl.getRecurrenceFromInt(4));
        assertNull(EventImpl.getRecurrenceFromInt(5));
    }
}
