package com.app.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** The engine's text field: UIEdit.create, doEditSync, setText and the notices UIEdit sends back. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UIEditTest.ShadowUIEditNative.class)
public class UIEditTest {
    /** The engine's side of UIEdit: accepts typed text except "!", records what it is told. */
    @Implements(className = "com.app.mobile.UIEdit", isInAndroidSdk = false)
    public static class ShadowUIEditNative extends ShadowTextView {
        static final List<String> notices = new ArrayList<>();
        static boolean canCopy;

        @Implementation
        protected static boolean NativeOnFilter(long view, String text, int dstart, int dend) {
            notices.add("filter " + text);
            return !text.equals("!");
        }

        @Implementation
        protected static void NativeOnTextChanged(long view, String text, int start, int end) {
            notices.add("changed " + view + " " + text);
        }

        // UIEdit passes the key's action before its key code
        @Implementation
        protected static boolean NativeOnKeyPressed(long view, int action, int keyCode, int metaState) {
            notices.add("key " + view + " " + keyCode + " " + action);
            return true;
        }

        @Implementation
        protected static void NativeOnFocusChanged(long view, boolean focused) {
            notices.add("focus " + focused);
        }

        @Implementation
        protected static boolean NativeCanCopy(long view) {
            return canCopy;
        }
    }

    private App app;

    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        app = Robolectric.buildActivity(App.class).get();
        App.sActivity = app;
        UIEdit.inflater = null;
        ShadowUIEditNative.notices.clear();
        ShadowUIEditNative.canCopy = false;
    }

    @After
    public void tearDown() {
        App.sActivity = null;
    }

    static UIEdit create(long handle) throws Exception {
        Method create = UIEdit.class.getDeclaredMethod("create", long.class);
        create.setAccessible(true);
        return (UIEdit) create.invoke(null, handle);
    }

    /** doEditSync as the engine calls it; -1 leaves keyboard, caps, autofill, completion and return key alone. */
    static void editSync(UIEdit edit, String text, boolean hasMaxLength, int maxLength, boolean hasEditable,
            boolean editable, boolean multiline, boolean password, String placeholder, int autoCaps, int autofill,
            int keyboard, int returnKey) {
        edit.doEditSync(false, 0, text, null, 0f, false, 0, false, 0, 0, hasMaxLength, maxLength,
                hasEditable, editable, true, multiline, true, password, placeholder, false, false, false, false,
                autoCaps, autofill, -1, -1, keyboard, returnKey);
    }

    @Test
    public void typedTextPassesTheEngineFilterAndTheMaxLength() throws Exception {
        UIEdit edit = create(42L);
        assertEquals(42L, edit.getNativeView());
        editSync(edit, null, true, 5, false, false, false, false, null, -1, -1, -1, -1);

        edit.getText().append("abc");
        edit.getText().append("!");
        edit.getText().append("defg");
        assertEquals("abcde", edit.getText().toString());
        assertTrue(ShadowUIEditNative.notices.contains("filter !"));
        assertTrue(ShadowUIEditNative.notices.contains("changed 42 abc"));
        assertTrue(ShadowUIEditNative.notices.contains("changed 42 de"));
    }

    @Test
    public void maxLengthNeverSplitsASurrogatePair() throws Exception {
        UIEdit edit = create(1L);
        editSync(edit, null, true, 3, false, false, false, false, null, -1, -1, -1, -1);
        edit.getText().append("ab\uD83D\uDE00");
        assertEquals("ab", edit.getText().toString());
    }

    @Test
    public void pastedLineOfASingleLineFieldLosesItsTrailingNewline() throws Exception {
        UIEdit edit = create(1L);
        editSync(edit, null, true, 10, false, false, false, false, null, -1, -1, -1, -1);
        edit.getText().append("abc\n");
        assertEquals("abc", edit.getText().toString());
        assertTrue(edit.pendingFlag);
    }

    @Test
    public void syncSetsKeyboardCapsReturnKeyAutofillHintAndText() throws Exception {
        UIEdit edit = create(1L);
        editSync(edit, "x@y.z", false, 0, false, false, false, false, "E-mail", 1, 16, 3, 6);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT, edit.getInputType());
        assertEquals(EditorInfo.IME_ACTION_DONE, edit.getImeOptions() & EditorInfo.IME_MASK_ACTION);
        assertArrayEquals(new String[] {"emailAddress"}, edit.getAutofillHints());
        assertEquals("E-mail", edit.getHint().toString());
        assertEquals("x@y.z", edit.getText().toString());
        assertTrue("the engine's own text is not reported back",
                ShadowUIEditNative.notices.stream().noneMatch(n -> n.startsWith("changed")));

        editSync(edit, null, false, 0, false, false, true, true, "", -1, -1, 5, -1);
        assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED
                | InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_MULTI_LINE, edit.getInputType());
        assertNull(edit.getHint());
    }

    @Test
    public void engineTextIsAppliedLaterWithItsSelectionAndNotReportedBack() throws Exception {
        UIEdit edit = create(1L);
        edit.setText("hello world", 6, 11);
        assertEquals("", edit.getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hello world", edit.getText().toString());
        assertEquals(6, edit.getSelectionStart());
        assertEquals(11, edit.getSelectionEnd());
        assertTrue(ShadowUIEditNative.notices.stream().noneMatch(n -> n.startsWith("changed")));

        edit.getText().append("!?");
        assertTrue("typing is reported again", ShadowUIEditNative.notices.contains("changed 1 !?"));
    }

    @Test
    public void enterOfASingleLineFieldGoesToTheEngine() throws Exception {
        UIEdit edit = create(9L);
        assertTrue(edit.onEditorAction(edit, EditorInfo.IME_ACTION_DONE, null));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("key 9 66 1"), ShadowUIEditNative.notices);

        editSync(edit, null, false, 0, false, false, true, false, null, -1, -1, -1, -1);
        assertFalse("a multi-line field keeps its Enter", edit.onEditorAction(edit, EditorInfo.IME_ACTION_DONE, null));
    }

    @Test
    public void copyShortcutNeedsTheEnginesConsent() throws Exception {
        UIEdit edit = create(1L);
        KeyEvent ctrlC = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_C, 0, KeyEvent.META_CTRL_ON);
        assertFalse(edit.onKeyShortcut(KeyEvent.KEYCODE_C, ctrlC));
    }

    @Test
    public void editableFieldTakesFocusWithKeyboardAndGivesItBack() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UIView root = new UIView(app);
        UIEdit edit = create(3L);
        root.doSyncChildren(new IView[] {edit});
        app.contentView = root;
        host.setContentView(root);
        InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);

        editSync(edit, null, false, 0, true, true, false, false, null, -1, -1, -1, -1);
        assertTrue(edit.isFocused());
        assertTrue(shadowOf(imm).isSoftInputVisible());
        assertTrue(ShadowUIEditNative.notices.contains("focus true"));

        editSync(edit, null, false, 0, true, false, false, false, null, -1, -1, -1, -1);
        assertFalse(edit.isFocused());
        assertTrue(ShadowUIEditNative.notices.contains("focus false"));
    }
}
