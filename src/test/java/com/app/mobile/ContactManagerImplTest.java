package com.app.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.Relation;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ContactManagerImplTest.ShadowContactManager.class)
public class ContactManagerImplTest {
    static final List<String> calls = new ArrayList<>();

    /** The engine's contact object: what the test hands in (Get*) and what the app hands back (Set*, Add*). */
    @Implements(ContactManagerImpl.class)
    public static class ShadowContactManager {
        @Implementation protected static void SetFirstName(long p, String v, String n) { calls.add("first " + v); }
        @Implementation protected static void SetLastName(long p, String v, String n) { calls.add("last " + v); }
        @Implementation protected static void AddPhoneNumberI(long p, int type, String v, String n) { calls.add("phone " + type + " " + v); }
        @Implementation protected static void AddEmailS(long p, String label, String v, String n) { calls.add("email " + label + " " + v); }
        @Implementation protected static void SetPhoto(long p, byte[] v, String n) { calls.add("photo " + Arrays.toString(v)); }
        @Implementation protected static void InsertAccountToArray(long p, int i, String name, String type) { calls.add(i + " " + name + " " + type); }

        @Implementation protected static String GetFirstName(long id) { return "Ann"; }
        @Implementation protected static String GetLastName(long id) { return "Lee"; }
        @Implementation protected static long GetBirthday(long id) { return Long.MIN_VALUE; }
        @Implementation protected static long[] GetPhoneNumbers(long id) { return new long[]{11}; }
        @Implementation protected static String GetElementValue(long id) { return "+100"; }
        @Implementation protected static int GetElementTypeInteger(long id) { return 4; } // the engine's "mobile"
        @Implementation protected static int GetElementTypeSpec(long id) { return -1; }
        @Implementation protected static long[] GetEmails(long id) { return new long[0]; }
        @Implementation protected static long[] GetAddresses(long id) { return new long[0]; }
        @Implementation protected static long[] GetIMs(long id) { return new long[0]; }
        @Implementation protected static long[] GetURLs(long id) { return new long[0]; }
        @Implementation protected static long[] GetRelations(long id) { return new long[0]; }
        @Implementation protected static long[] GetEvents(long id) { return new long[0]; }
    }

    /** The contacts provider, with a few rows. */
    public static class FakeContacts extends ContentProvider {
        static final List<ContentValues> inserted = new ArrayList<>();
        static final List<String> deleted = new ArrayList<>();
        static boolean refuseData;

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        @Override public int delete(Uri uri, String s, String[] a) { deleted.add(uri.getLastPathSegment() + " " + a[0]); return 1; }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            if (refuseData && uri.equals(ContactsContract.Data.CONTENT_URI)) throw new IllegalStateException("no space");
            inserted.add(values);
            return Uri.withAppendedPath(uri, "7");
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(projection);
            if (uri.equals(ContactsContract.RawContacts.CONTENT_URI)) {
                if (selection != null && selection.startsWith("deleted")) { // live raw contacts
                    c.addRow(new Object[]{1L});
                    c.addRow(new Object[]{2L});
                } else if ("_id=?".equals(selection) && "7".equals(args[0])) { // raw contact 7, of contact 3
                    c.addRow(row(projection, "_id", 7L));
                } else if (selection == null) {                 // accounts of all raw contacts
                    c.addRow(new Object[]{"a@x", "com.google"});
                    c.addRow(new Object[]{"a@x", "com.google"});
                }
            } else if ("FIND1".equals(selection)) {
                for (long id : new long[]{1, 2, 2, 3}) c.addRow(new Object[]{id});
            } else if ("FIND2".equals(selection)) {
                c.addRow(new Object[]{2L});
            } else if (args != null && "5".equals(args[0])) { // data rows of raw contact 5
                c.addRow(row(projection, "mimetype", StructuredName.CONTENT_ITEM_TYPE, "data2", "Ann", "data3", "Lee"));
                c.addRow(row(projection, "mimetype", Phone.CONTENT_ITEM_TYPE, "data1", "+100", "data2", Phone.TYPE_MOBILE));
                c.addRow(row(projection, "mimetype", Email.CONTENT_ITEM_TYPE, "data1", "a@x", "data2", 0, "data3", "Club"));
                c.addRow(row(projection, "mimetype", Photo.CONTENT_ITEM_TYPE));
            } else if (args != null && "6".equals(args[0])) { // raw contact 6: a "referred by" relation, no label
                c.addRow(row(projection, "mimetype", Relation.CONTENT_ITEM_TYPE, "data1", "Bob", "data2", Relation.TYPE_REFERRED_BY));
            }
            return c;
        }

        /** Raw contact 5's full-size photo: three bytes. */
        @Override
        public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
            if (!"/raw_contacts/5/display_photo".equals(uri.getPath())) throw new FileNotFoundException(uri.toString());
            File photo = new File(getContext().getCacheDir(), "photo");
            try { Files.write(photo.toPath(), new byte[]{1, 2, 3}); } catch (IOException e) { throw new FileNotFoundException(); }
            return new AssetFileDescriptor(ParcelFileDescriptor.open(photo, ParcelFileDescriptor.MODE_READ_ONLY), 0, 3);
        }

        static Object[] row(String[] projection, Object... pairs) {
            Object[] row = new Object[projection.length];
            List<String> cols = Arrays.asList(projection);
            for (int i = 0; i < pairs.length; i += 2) {
                row[cols.indexOf(pairs[i])] = pairs[i + 1];
            }
            return row;
        }
    }

    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        App.sActivity = Robolectric.buildActivity(App.class).get();
        ContactManagerImpl.resolver = null;
        Robolectric.setupContentProvider(FakeContacts.class, ContactsContract.AUTHORITY);
        FakeContacts.inserted.clear();
        FakeContacts.deleted.clear();
        FakeContacts.refuseData = false;
        calls.clear();
    }

    @After
    public void tearDown() {
        App.sActivity = null;
        ContactManagerImpl.resolver = null;
    }

    @Test
    public void readsCountAndContactDataIntoTheEngine() {
        assertEquals(2, ContactManagerImpl.getContactsCount());
        assertEquals(true, ContactManagerImpl.getContactData(1, 5));
        assertEquals(Arrays.asList("first Ann", "last Lee", "phone 4 +100", "email Club a@x", "photo [1, 2, 3]"), calls);
    }

    @Test
    public void relationWithoutLabelIsRead() {
        assertEquals(true, ContactManagerImpl.getContactData(1, 6));
    }

    @Test
    public void findQueryGivesFirstSetMinusSecond() {
        assertArrayEquals(new long[]{1, 3}, ContactManagerImpl.doFindQuery("FIND1", "FIND2"));
        assertArrayEquals(new long[]{1, 2, 3}, ContactManagerImpl.doFindQuery("FIND1", ""));
    }

    @Test
    public void accountsAreListedOnceWithTheLocalOne() {
        shadowOf(AccountManager.get(App.sActivity)).addAccount(new Account("a@x", "com.google"));
        shadowOf(AccountManager.get(App.sActivity)).addAccount(new Account("b@y", "org.example"));
        ContactManagerImpl.getContactAccounts(1);
        assertEquals(Arrays.asList("0 a@x com.google", "1 b@y org.example", "2 localNameAccount localTypeAccount"), calls);
    }

    @Test
    public void addContactWritesRawContactAndItsDataRows() {
        assertEquals(7, ContactManagerImpl.addContact(1, "a@x", "com.google"));

        ContentValues raw = FakeContacts.inserted.get(0);
        assertEquals("a@x", raw.getAsString(ContactsContract.RawContacts.ACCOUNT_NAME));
        assertEquals("com.google", raw.getAsString(ContactsContract.RawContacts.ACCOUNT_TYPE));
        assertEquals(ContactsContract.RawContacts.AGGREGATION_MODE_DISABLED,
                (int) raw.getAsInteger(ContactsContract.RawContacts.AGGREGATION_MODE));

        // name, organization, nickname, note, one phone
        assertEquals(6, FakeContacts.inserted.size());
        ContentValues name = FakeContacts.inserted.get(1);
        assertEquals(7L, (long) name.getAsLong(ContactsContract.Data.RAW_CONTACT_ID));
        assertEquals("Ann", name.getAsString(StructuredName.GIVEN_NAME));
        assertEquals("Lee", name.getAsString(StructuredName.FAMILY_NAME));
        ContentValues phone = FakeContacts.inserted.get(5);
        assertEquals(Phone.CONTENT_ITEM_TYPE, phone.getAsString(Phone.MIMETYPE));
        assertEquals("+100", phone.getAsString(Phone.NUMBER));
        assertEquals(Phone.TYPE_MOBILE, (int) phone.getAsInteger(Phone.TYPE));
    }

    @Test
    public void aContactWhoseDataIsRefusedIsRemovedAndNotReportedAdded() {
        FakeContacts.refuseData = true;
        assertEquals(-1, ContactManagerImpl.addContact(1, "a@x", "com.google"));
        assertEquals(Arrays.asList("raw_contacts 7"), FakeContacts.deleted);
    }

    @Test
    public void updateContactRewritesTheRawContactsData() {
        // The engine passes the raw-contact id addContact returned (7); its aggregate contact is 3.
        ContactManagerImpl.updateContact(1, 7);
        assertEquals(Arrays.asList("data 7"), FakeContacts.deleted);
        assertEquals(5, FakeContacts.inserted.size());
        assertEquals(7L, (long) FakeContacts.inserted.get(0).getAsLong(ContactsContract.Data.RAW_CONTACT_ID));
    }
}
