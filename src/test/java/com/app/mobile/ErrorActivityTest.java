package com.app.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import akcl.dev.grm.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ErrorActivityTest {
    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @Test
    public void moreShowsTheStackAndCopyPutsItOnTheClipboard() {
        Intent intent = new Intent().putExtra("stack", "java.lang.IllegalStateException: boom");
        ErrorActivity activity = Robolectric.buildActivity(ErrorActivity.class, intent).setup().get();
        TextView text = activity.findViewById(R.id.error_text);
        View copy = activity.findViewById(R.id.error_btn_copy);
        assertEquals(activity.getString(R.string.error_text), text.getText().toString());
        assertEquals(View.GONE, copy.getVisibility());

        activity.findViewById(R.id.error_btn_more).performClick();
        assertEquals("java.lang.IllegalStateException: boom", text.getText().toString());
        assertEquals(View.VISIBLE, copy.getVisibility());

        copy.performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("java.lang.IllegalStateException: boom", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        activity.findViewById(R.id.error_btn_ok).performClick();
        assertTrue(activity.isFinishing());
    }
}
