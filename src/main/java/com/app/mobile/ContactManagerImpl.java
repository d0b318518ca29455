package com.app.mobile;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.location.Address;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.Relation;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;

import androidx.annotation.Keep;

import java.io.FileInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The lint rule silenced here flags SimpleDateFormat instances created without an explicit Locale,
 * which is how every formatter in this class is built.
 */
@SuppressLint("SimpleDateFormat")
class ContactManagerImpl {

    /**
     * Cached ContentResolver; it stays null until getResolver first runs, and is public, so code
     * outside the class can also assign it.
     */
    static public ContentResolver resolver;

    /**
     * Maps a field index, as passed to getFieldName, to a column name; it has 24 entries, so valid
     * indexes are 0 to 23. Different data kinds share the generic dataN columns, hence the
     * repeats: indexes 6, 9 and 12 to 20 all name data1, while 21 and 22 name the raw contact
     * account columns rather than a Data column.
     */
    static final public String[] fieldColumns = {"data2", "data5", "data3", "data7", "data8", "data9", "data1", "data4", "data6",
            "data1", "data5", "data4",
            "data1", "data1", "data1", "data1", "data1", "data1", "data1", "data1", "data1",
            "account_type", "account_name",
            "data15"
    };
    /**
     * Deduplicated list of columns that getContactData requests, filled once by the static
     * initializer; it must contain every column any switch case looks up by name, or
     * getColumnIndex returns -1 for that column.
     */
    static public String[] projection;
    /**
     * Position is the native phone type index, value the Phone.TYPE_* constant written to the
     * provider; getEmesTypeFromTable reads it forward and resolveTypeIndex searches it backward.
     * Index 0 and index 5 both hold 0, the provider's custom type, so on a later read they are
     * told apart only by the label written with them: "TypeUndefined" for 0 and "IPhone" for 5.
     */
    static final public int[] phoneTypes = {0,
            Phone.TYPE_WORK,
            Phone.TYPE_HOME,
            Phone.TYPE_OTHER,
            Phone.TYPE_MOBILE,
            0, // IPhone, stored with a custom label
            Phone.TYPE_MAIN,
            Phone.TYPE_FAX_HOME,
            Phone.TYPE_FAX_WORK,
            Phone.TYPE_OTHER_FAX,
            Phone.TYPE_WORK_MOBILE
    };
    /**
     * Same layout as phoneTypes for email: indexes 1 to 4 give work, home, mobile and other, and
     * index 0 is an undefined type that is stored as 0 with the label "TypeUndefined".
     */
    static final public int[] emailTypes = {0,
            Email.TYPE_WORK,
            Email.TYPE_HOME,
            Email.TYPE_MOBILE,
            Email.TYPE_OTHER
    };
    /**
     * Postal address types: indexes 1 to 3 give work, home and other; index 0 is the undefined
     * slot, stored as type 0.
     */
    static final public int[] postalTypes = {0,
            StructuredPostal.TYPE_WORK,
            StructuredPostal.TYPE_HOME,
            StructuredPostal.TYPE_OTHER
    };
    /**
     * IM types: indexes 1 to 3 give work, home and other; index 0 is the undefined slot, stored as
     * type 0.
     */
    static final public int[] imTypes = {0,
            Im.TYPE_WORK,
            Im.TYPE_HOME,
            Im.TYPE_OTHER
    };
    /**
     * Website types in native index order; for example index 3 is TYPE_HOMEPAGE, which has the
     * provider value 1, so index and provider value differ and must always go through this table.
     */
    static final public int[] urlTypes = {0,
            Website.TYPE_WORK,
            Website.TYPE_HOME,
            Website.TYPE_HOMEPAGE,
            Website.TYPE_OTHER,
            Website.TYPE_BLOG,
            Website.TYPE_PROFILE,
            Website.TYPE_FTP
    };
    /**
     * Relation types at indexes 1 to 13, 14 entries in all. The reader also uses index 14, one
     * past the end, for a custom label of "Other" or "Другой"; getEmesTypeFromTable turns 14 back
     * into 0 on write, and the writer stores 0 as a localized "Other" label.
     */
    static final public int[] relationTypes = {0,
            Relation.TYPE_MOTHER,
            Relation.TYPE_FATHER,
            Relation.TYPE_PARENT,
            Relation.TYPE_SISTER,
            Relation.TYPE_BROTHER,
            Relation.TYPE_CHILD,
            Relation.TYPE_FRIEND,
            Relation.TYPE_SPOUSE,
            Relation.TYPE_PARTNER,
            Relation.TYPE_MANAGER,
            Relation.TYPE_ASSISTANT,
            Relation.TYPE_DOMESTIC_PARTNER,
            Relation.TYPE_RELATIVE
    };
    /**
     * Position in this array equals the provider's Im.PROTOCOL_* number, AIM at 0 through
     * NETMEETING at 8, so the writer stores the matching position as the protocol and the reader
     * indexes the array with the stored number; any other name is stored with protocol -1 and
     * CUSTOM_PROTOCOL.
     */
    static final public String[] imProtocols = {"AIM", "MSN", "YAHOO", "SKYPE", "QQ", "GOOGLE TALK", "ICQ", "JABBER", "NETMEETING"};
    /**
     * Raw map from a Data MIME type to an IntValueHolder whose value selects the switch case in
     * getContactData; a MIME type missing from the map makes that row be skipped.
     */
    static final public HashMap mimeKinds;

    /**
     * Event date formats in the order the reader tries them, longest first. The writer takes index
     * 1 or 3 as the date part, and substring(10) of index 0, which is the " HH:mm:ss" tail, as an
     * optional time suffix.
     */
    static final public String[] datePatterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "--MM-dd HH:mm:ss", "--MM-dd"};

    /**
     * Labels for Event.TYPE_ANNIVERSARY (1) and Event.TYPE_OTHER (2) at positions 0 and 1, so a
     * label's position plus one is its provider type; used whenever the default language is not
     * Russian.
     */
    static final public String[] eventLabels = {"Anniversary", "Other"};
    /**
     * Russian counterparts, chosen when Locale.getDefault() reports "ru"; reading and writing must
     * run under the same language, since a label read from one list is not matched by the other.
     */
    static final public String[] eventLabelsRu = {"Юбилей", "Другой"};

    static {
        // Collects the columns each MIME kind reads, in getContactData's order of kinds. The kinds
        // alias the same generic dataN columns, so addUnique drops repeats and the result has 14
        // columns: mimetype, data2, data5, data3, data7, data8, data9, data6, data4, data1,
        // data15, data10, data14 and photo_id.
        ArrayList<String> arrColumns = new ArrayList<>();

        // data columns read back in getContactData
        ContactManagerImpl.addUnique("mimetype", arrColumns);
        ContactManagerImpl.addUnique("data2", arrColumns);
        ContactManagerImpl.addUnique("data5", arrColumns);
        ContactManagerImpl.addUnique("data3", arrColumns);
        ContactManagerImpl.addUnique("data7", arrColumns);
        ContactManagerImpl.addUnique("data8", arrColumns);
        ContactManagerImpl.addUnique("data9", arrColumns);
        ContactManagerImpl.addUnique("data6", arrColumns);
        ContactManagerImpl.addUnique("data4", arrColumns);
        ContactManagerImpl.addUnique("data1", arrColumns);
        ContactManagerImpl.addUnique("data1", arrColumns);
        ContactManagerImpl.addUnique("data5", arrColumns);
        ContactManagerImpl.addUnique("data4", arrColumns);
        ContactManagerImpl.addUnique("data1", arrColumns);
        ContactManagerImpl.addUnique("data15", arrColumns);
        ContactManagerImpl.addUnique("data3", arrColumns);
        ContactManagerImpl.addUnique("data2", arrColumns);
        ContactManagerImpl.addUnique("data1", arrColumns);
        ContactManagerImpl.addUnique("data3", arrColumns);
        ContactManagerImpl.addUnique("data2", arrColumns);
        ContactManagerImpl.addUnique("data1", arrColumns);
        ContactManagerImpl.addUnique("data7", arrColumns);
        ContactManagerImpl.addUnique("data8", arrColumns);
        ContactManagerImpl.addUnique("data9", arrColumns);
        ContactManagerImpl.addUnique("data10", arrColumns);
        ContactManagerImpl.addUnique("data4", arrColumns);
        ContactManagerImpl.addUnique("data3", arrColumns);
        ContactManagerImpl.addUnique("data2", arrColumns);
        ContactManagerImpl.addUnique("data3", arrColumns);
        ContactManagerImpl.addUnique("data2", arrColumns);
        ContactManagerImpl.addUnique("data1", arrColumns);
        ContactManagerImpl.addUnique("data5", arrColumns);
        ContactManagerImpl.addUnique("data3", arrColumns);
        ContactManagerImpl.addUnique("data2", arrColumns);
        ContactManagerImpl.addUnique("data1", arrColumns);
        ContactManagerImpl.addUnique("data2", arrColumns);
        ContactManagerImpl.addUnique("data1", arrColumns);
        ContactManagerImpl.addUnique("data3", arrColumns);
        ContactManagerImpl.addUnique("data3", arrColumns);
        ContactManagerImpl.addUnique("data2", arrColumns);
        ContactManagerImpl.addUnique("data1", arrColumns);
        ContactManagerImpl.addUnique("data14", arrColumns);
        ContactManagerImpl.addUnique("photo_id", arrColumns);

        // The list order fixes the cursor's column positions, but getContactData looks every
        // column up by name, so reordering the calls above changes nothing there.
        projection = arrColumns.toArray(new String[arrColumns.size()]);


        // Codes 3 to 11 follow the order of the first nine kinds in getContactData's selection,
        // with Website, Event and Relation at 0, 1 and 2; the codes only need to agree with the
        // switch cases.
        mimeKinds = new HashMap();
        mimeKinds.put(StructuredName.CONTENT_ITEM_TYPE, new IntValueHolder(3));
        mimeKinds.put(Nickname.CONTENT_ITEM_TYPE, new IntValueHolder(4));
        mimeKinds.put(Organization.CONTENT_ITEM_TYPE, new IntValueHolder(5));
        mimeKinds.put(Note.CONTENT_ITEM_TYPE, new IntValueHolder(6));
        mimeKinds.put(Photo.CONTENT_ITEM_TYPE, new IntValueHolder(7));
        mimeKinds.put(Phone.CONTENT_ITEM_TYPE, new IntValueHolder(8));
        mimeKinds.put(Email.CONTENT_ITEM_TYPE, new IntValueHolder(9));
        mimeKinds.put(StructuredPostal.CONTENT_ITEM_TYPE, new IntValueHolder(10));
        mimeKinds.put(Im.CONTENT_ITEM_TYPE, new IntValueHolder(11));
        mimeKinds.put(Website.CONTENT_ITEM_TYPE, new IntValueHolder(0));
        mimeKinds.put(Event.CONTENT_ITEM_TYPE, new IntValueHolder(1));
        mimeKinds.put(Relation.CONTENT_ITEM_TYPE, new IntValueHolder(2));
    }

    /**
     * Appends column only when it is not already present, keeping first-seen order; the linear
     * contains check runs a few dozen times, once, at class load.
     */
    public static void addUnique(String column, ArrayList<String> array) {
        if ( !array.contains(column) ) {
            array.add(column);
        }
    }

    /**
     * Native receiver for an account name and type pair; in this class only getLocalContactAccount
     * calls it.
     */
    private static native void SetAccountData(long require, String account_name, String account_type);

    /**
     * Receives the account of a single raw contact; getContactAccount calls it only when the raw
     * contact row exists.
     */
    private static native void SetContactAccount(long pointerRequire, String account_name, String account_type);
    /**
     * Receives one account per call, with type holding that account's 0-based position in the
     * deduplicated list.
     */
    private static native void InsertAccountToArray(long pointerRequire, int type, String account_name, String account_type);

    @Keep
    public static void getContactAccount(long pointerRequire, long contactID) {
        // Selects by raw contact _ID, which is unique, so only the first row is read.
        Cursor c = getResolver().query(
                ContactsContract.RawContacts.CONTENT_URI,
                new String[]{
                        ContactsContract.RawContacts.ACCOUNT_NAME,
                        ContactsContract.RawContacts.ACCOUNT_TYPE
                },
                ContactsContract.RawContacts._ID +"=?",
                new String[]{String.valueOf( contactID )},
                null
        );

        if ( c != null ) {
            if (c.moveToFirst()) {
                SetContactAccount(
                        pointerRequire,
                        c.getString(c.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_NAME)),
                        c.getString(c.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_TYPE))
                );
            }

            c.close();
        }
    }
    /**
     * Builds the account list from three sources in this order: the account of every raw contact
     * row, the accounts registered with AccountManager, and the fixed local pair. Duplicates are
     * dropped keeping the first occurrence, then each remaining entry is passed to native code
     * with its position, so raw-contact accounts come first and the local pair last unless an
     * earlier entry equals it.
     */
    @Keep
    public static void getContactAccounts(long pointerRequire) {
        ArrayList<AccountEntry> items = new ArrayList<>();
        // No selection is given, so every raw contact contributes one row; many rows share an
        // account, and the dedup below collapses them.
        Cursor c = getResolver().query(
                ContactsContract.RawContacts.CONTENT_URI,
                new String[]{
                        ContactsContract.RawContacts.ACCOUNT_NAME,
                        ContactsContract.RawContacts.ACCOUNT_TYPE
                },
                null,
                null,
                null
        );
        if ( c != null ) {
            if ( c.moveToFirst() ) {
                do {
                    String account_name = c.getString(c.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_NAME));
                    String account_type = c.getString(c.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_TYPE));
                    items.add(new AccountEntry(account_name, account_type));
                } while (c.moveToNext());
            }

            c.close();

        }
        // Adds the device's registered accounts even when no raw contact uses them yet.
        AccountManager manager = AccountManager.get(App.sActivity);
        Account[] accounts = manager.getAccounts();
        for (Account account : accounts) {
            items.add(new AccountEntry(account.name, account.type));
        }
        // The same pair that getLocalContactAccount reports, appended last so the list contains it
        // even on a device with no other accounts.
        items.add(new AccountEntry("localNameAccount", "localTypeAccount"));
        // Order-preserving dedup through List.contains, which relies on AccountEntry's equals to
        // recognise two entries as the same account.
        ArrayList<AccountEntry> items2 = new ArrayList<>();
        for ( AccountEntry item : items ) {
            if ( !items2.contains(item) ) {
                items2.add(item);
            }
        }
        // Index i is the entry's position in the deduplicated list, passed so native code can
        // place each account.
        for ( int i = 0; i < items2.size(); ++i ) {
            AccountEntry item = items2.get(i);
            InsertAccountToArray(pointerRequire, i, item.accountName, item.accountType);
        }
    }

    /**
     * Inverts a type table, turning a provider TYPE value and label back into a native index. Type
     * 0, the provider's custom type, gives 5 for a phone labelled "IPhone", 0 for the label
     * "TypeUndefined", and -1 for any other label, which callers treat as free text. A nonzero
     * type is searched from index 1 and gives its position, or -111 if absent. Example:
     * Phone.TYPE_MOBILE (2) in phoneTypes gives 4; Phone.TYPE_PAGER (6) is not listed and gives
     * -111.
     */
    static public int resolveTypeIndex(int type, String label, int[] types) {
        if (type == 0) {
            // The reference comparison works because callers pass the static tables themselves; an
            // equal copy of phoneTypes would not get the IPhone case.
            if (types == phoneTypes && "IPhone".equals(label)) {
                return 5;
            }
            else {
                return "TypeUndefined".equals(label) ? 0 : -1;
            }
        }

        // Starting at 1 skips the placeholder at 0, so a nonzero type can never resolve to the
        // undefined slot, and the first matching position wins.
        for (int i = 1; i < types.length; ++i)
            if (type == types[i])
                return i;

        // A second sentinel, distinct from -1: the type is a valid provider constant with no
        // native index. Case 8 of getContactData maps it to the other type with the original kept
        // aside, case 2 turns it into a label.
        return -111;
    }

    /**
     * Each write* wrapper forwards one value read from the provider to the native object behind
     * pointerRequire, adding a fixed text tag naming the provider field the value came from; Java
     * code never parses these tags.
     */
    static private native void SetNickName(long pointerRequire, String value, String name);
    static public void writeNickName(long pointerRequire, String value) {
        ContactManagerImpl.SetNickName(pointerRequire, value, "Nickname.NAME");
    }
    static private native void SetLastName(long pointerRequire, String value, String name);
    static public void writeLastName(long pointerRequire, String value) {
        ContactManagerImpl.SetLastName(pointerRequire, value, "StructuredName.FAMILY_NAME");
    }
    static private native void SetDepartment(long pointerRequire, String value, String name);
    static public void writeDepartment(long pointerRequire, String value) {
        ContactManagerImpl.SetDepartment(pointerRequire, value, "Organization.DEPARTMENT");
    }
    /**
     * The birthday arrives as epoch milliseconds, the Date.getTime value produced in
     * getContactData after parsing START_DATE in UTC.
     */
    static private native void SetBirthday(long pointerRequire, long value, String name);
    static public void writeBirthday(long pointerRequire, long value) {
        ContactManagerImpl.SetBirthday(pointerRequire, value, "Event.START_DATE");
    }
    static private native void SetJobTitle(long pointerRequire, String value, String name);
    static public void writeJobTitle(long pointerRequire, String value) {
        ContactManagerImpl.SetJobTitle(pointerRequire, value, "Organization.TITLE");
    }
    static private native void SetFirstName(long pointerRequire, String value, String name);
    static public void writeFirstName(long pointerRequire, String value) {
        ContactManagerImpl.SetFirstName(pointerRequire, value, "StructuredName.GIVEN_NAME");
    }
    static private native void SetMiddleName(long pointerRequire, String value, String name);
    static public void writeMiddleName(long pointerRequire, String value) {
        ContactManagerImpl.SetMiddleName(pointerRequire, value, "StructuredName.MIDDLE_NAME");
    }
    static private native void SetNote(long pointerRequire, String value, String name);
    static public void writeNote(long pointerRequire, String value) {
        ContactManagerImpl.SetNote(pointerRequire, value, "Note.NOTE");
    }
    static private native void SetOrganization(long pointerRequire, String value, String name);
    static public void writeOrganization(long pointerRequire, String value) {
        ContactManagerImpl.SetOrganization(pointerRequire, value, "Organization.COMPANY");
    }
    /**
     * The photo bytes may be null when the display photo could not be read in getContactData.
     */
    static private native void SetPhoto(long pointerRequire, byte[] value, String name);
    static public void writePhoto(long pointerRequire, byte[] value) {
        ContactManagerImpl.SetPhoto(pointerRequire, value, "Phone.PHOTO");
    }
    static private native void SetPrefix(long pointerRequire, String value, String name);
    static public void writePrefix(long pointerRequire, String value) {
        ContactManagerImpl.SetPrefix(pointerRequire, value, "StructuredName.PREFIX");
    }
    static private native void SetPhoneticFirstName(long pointerRequire, String value, String name);
    static public void writePhoneticFirstName(long pointerRequire, String value) {
        ContactManagerImpl.SetPhoneticFirstName(pointerRequire, value, "StructuredName.PHONETIC_GIVEN_NAME");
    }
    static private native void SetPhoneticMiddleName(long pointerRequire, String value, String name);
    static public void writePhoneticMiddleName(long pointerRequire, String value) {
        ContactManagerImpl.SetPhoneticMiddleName(pointerRequire, value, "StructuredName.PHONETIC_MIDDLE_NAME");
    }
    static private native void SetPhoneticLastName(long pointerRequire, String value, String name);
    static public void writePhoneticLastName(long pointerRequire, String value) {
        ContactManagerImpl.SetPhoneticLastName(pointerRequire, value, "StructuredName.PHONETIC_FAMILY_NAME");
    }
    static private native void SetSuffix(long pointerRequire, String value, String name);
    static public void writeSuffix(long pointerRequire, String value) {
        ContactManagerImpl.SetSuffix(pointerRequire, value, "StructuredName.SUFFIX");
    }

    static private native void AddURLI(long pointerRequire, int type, String value, String name);
    static public void writeUrlI(int type, String value, long pointerRequire) {
        ContactManagerImpl.AddURLI(pointerRequire,  type, value, "Website.URL");
    }
    static private native void AddURLS(long pointerRequire, String label, String value, String name);
    static public void writeUrlS(long pointerRequire, String label, String value) {
        ContactManagerImpl.AddURLS(pointerRequire,  label, value, "Website.URL");
    }

    /**
     * Relation labels reach this S variant only when they are neither a known type nor
     * "Other"/"Другой".
     */
    static private native void AddRelationS(long pointerRequire, String label, String value, String name);
    static public void writeRelationS(long pointerRequire, String label, String value) {
        ContactManagerImpl.AddRelationS(pointerRequire,  label, value, "Relation.NAME");
    }
    static private native void AddRelationI(long pointerRequire, int type, String value, String name);
    static public void writeRelationI(int type, String value, long pointerRequire) {
        ContactManagerImpl.AddRelationI(pointerRequire,  type, value, "Relation.NAME");
    }

    /**
     * Non-birthday events: label is one of the localized eventLabels or the provider's custom
     * label text, and value is epoch milliseconds.
     */
    static private native void AddEvent(long pointerRequire, String label, long value, String name);
    static public void writeEvent(long pointerRequire, long value, String label) {
        ContactManagerImpl.AddEvent(pointerRequire,  label, value, "Event.START_DATE");
    }

    static private native void AddEmailS(long pointerRequire, String label, String value, String name);
    static public void writeEmailS(long pointerRequire, String label, String value) {
        ContactManagerImpl.AddEmailS(pointerRequire,  label, value, "Email.DATA");
    }
    static private native void AddEmailI(long pointerRequire, int type, String value, String name);
    static public void writeEmailI(int type, String value, long pointerRequire) {
        ContactManagerImpl.AddEmailI(pointerRequire,  type, value, "Email.DATA");
    }

    /**
     * Case 11 calls writeImS with the custom type label first, then the protocol name, then the IM
     * address from Im.DATA, and they reach native code in that order.
     */
    static private native void AddIMS(long pointerRequire, String message, String label, String data, String name);
    static public void writeImS(long pointerRequire, String message, String label, String data) {
        ContactManagerImpl.AddIMS(pointerRequire,  message, label, data, "Im.DATA");
    }
    /**
     * Case 11 passes the native type index, the protocol name and the IM address, in that order.
     */
    static private native void AddIMI(long pointerRequire, int message, String value, String data, String name);
    static public void writeImI(long pointerRequire, int message, String value, String data) {
        ContactManagerImpl.AddIMI(pointerRequire,  message, value, data, "Im.DATA");
    }

    /**
     * Used for phone types that have no native index: type is 3, the index of TYPE_OTHER, and
     * label is the original provider type, which writeContactData uses in place of TYPE_OTHER when
     * GetElementTypeSpec returns something other than -1.
     */
    static private native void AddPhoneNumberSpec(long pointerRequire, int type, String value, String name, int label);
    static public void writePhoneSpec(long pointerRequire, String value, int type, int label) {
        ContactManagerImpl.AddPhoneNumberSpec(pointerRequire,  type, value, "Phone.NUMBER", label);
    }
    /**
     * writePhoneS receives the custom label before the number and forwards them in that order.
     */
    static private native void AddPhoneNumberS(long pointerRequire, String message, String label, String data);
    static public void writePhoneS(long pointerRequire, String message, String label) {
        ContactManagerImpl.AddPhoneNumberS(pointerRequire,  message, label, "Phone.NUMBER");
    }
    /**
     * Phones with a native type index, including the IPhone (5) and undefined (0) slots.
     */
    static private native void AddPhoneNumberI(long pointerRequire, int message, String value, String data);
    static public void writePhoneI(int message, String value, long pointerRequire) {
        ContactManagerImpl.AddPhoneNumberI(pointerRequire,  message, value, "Phone.NUMBER");
    }

    static private native void AddAddressS(long pointerRequire, String label, Address value, String name);
    static public void writeAddressS(long pointerRequire, String label, Address value) {
        ContactManagerImpl.AddAddressS(pointerRequire,  label, value, "StructuredPostal.FORMATTED_ADDRESS");
    }
    static private native void AddAddressI(long pointerRequire, int type, Address value, String name);
    static public void writeAddressI(long pointerRequire, int type, Address value) {
        ContactManagerImpl.AddAddressI(pointerRequire,  type, value, "StructuredPostal.FORMATTED_ADDRESS");
    }

    // local
    static public ContentResolver getResolver() {
        // Cached on first use, so App.sActivity must be set before any provider call; once cached,
        // the resolver is kept even if the activity changes.
        if ( resolver == null ) {
            resolver = App.sActivity.getContentResolver();
        }
        return resolver;
    }

    /**
     * Starts an insert into the Data table bound to raw contact id. RAW_CONTACT_ID is a column
     * shared by every Data kind, so the builder suits all of them, and callers add the MIME type
     * and values.
     */
    static public ContentProviderOperation.Builder newDataInsert(long id) {
        return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValue(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, id);
    }
    /**
     * Forward lookup from native index to provider type, returning 0, the provider's custom type,
     * for a negative or too-large index. Example: index 4 in phoneTypes gives Phone.TYPE_MOBILE
     * (2); index 14 in relationTypes, one past the end, gives 0.
     */
    static public int getEmesTypeFromTable(int type, int[] table) {
        return type >= 0 && type < table.length ? table[type] : 0;
    }

    /**
     * Reads every field from the native object and inserts one Data row per value for raw contact
     * contactID, all through a single applyBatch call; it returns false if the batch throws, true
     * otherwise. It only inserts, so existing rows of these kinds must be removed first, as
     * updateContact does, or a second copy is added.
     */
    static public boolean writeContactData(long pointerRequire, long contactID) {
        // The name, organization, nickname and note rows below are added whatever the native
        // getters return, so every contact written here gets those four rows.
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();

        // names
        ops.add(ContactManagerImpl.newDataInsert(contactID)
                .withValue(StructuredName.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                .withValue(StructuredName.GIVEN_NAME, ContactManagerImpl.GetFirstName(pointerRequire))
                .withValue(StructuredName.MIDDLE_NAME, ContactManagerImpl.GetMiddleName(pointerRequire))
                .withValue(StructuredName.FAMILY_NAME, ContactManagerImpl.GetLastName(pointerRequire))
                .withValue(StructuredName.PHONETIC_GIVEN_NAME, ContactManagerImpl.GetPhoneticFirstName(pointerRequire))
                .withValue(StructuredName.PHONETIC_MIDDLE_NAME, ContactManagerImpl.GetPhoneticMiddleName(pointerRequire))
                .withValue(StructuredName.PHONETIC_FAMILY_NAME, ContactManagerImpl.GetPhoneticLastName(pointerRequire))
                .withValue(StructuredName.SUFFIX, ContactManagerImpl.GetSuffix(pointerRequire))
                .withValue(StructuredName.PREFIX, ContactManagerImpl.GetPrefix(pointerRequire))
                .build());

        // organization
        ops.add(ContactManagerImpl.newDataInsert(contactID)
                .withValue(Organization.MIMETYPE, Organization.CONTENT_ITEM_TYPE)
                .withValue(Organization.COMPANY, ContactManagerImpl.GetOrganization(pointerRequire))
                .withValue(Organization.DEPARTMENT, ContactManagerImpl.GetDepartment(pointerRequire))
                .withValue(Organization.TITLE, ContactManagerImpl.GetJobTitle(pointerRequire))
                .build());

        // nickname
        ops.add(ContactManagerImpl.newDataInsert(contactID)
                .withValue(Nickname.MIMETYPE, Nickname.CONTENT_ITEM_TYPE)
                .withValue(Nickname.NAME, ContactManagerImpl.GetNickName(pointerRequire))
                .build());

        // Note
        ops.add(ContactManagerImpl.newDataInsert(contactID)
                .withValue(Note.MIMETYPE, Note.CONTENT_ITEM_TYPE)
                .withValue(Note.NOTE, ContactManagerImpl.GetNote(pointerRequire))
                .build());

        // A null result from GetPhoto means no photo row is added.
        byte[] photoData = ContactManagerImpl.GetPhoto(pointerRequire);
        if ( photoData != null ) {
            ops.add(ContactManagerImpl.newDataInsert(contactID)
                    .withValue(Photo.MIMETYPE, Photo.CONTENT_ITEM_TYPE)
                    .withValue(Photo.PHOTO, photoData)
                    .build());
        }

            // event birthday
        final long birthday = ContactManagerImpl.GetBirthday(pointerRequire);
        // Long.MIN_VALUE is the sentinel for no birthday, and then no event row is written.
        if (birthday != Long.MIN_VALUE) {
            // The Calendar reads the year in the default time zone, while both formatters below
            // are set to UTC.
            Date date = new Date(birthday);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // One formatter is used twice: first with the " HH:mm:ss" pattern to get the time of
            // day in UTC, then, after applyPattern, to format the stored date.
            final SimpleDateFormat dateObject = new SimpleDateFormat(" HH:mm:ss");
            dateObject.setTimeZone(TimeZone.getTimeZone("UTC"));
            // A year of exactly 1600 selects the year-less "--MM-dd" form, any other year
            // "yyyy-MM-dd"; the event loop below tests the year with > 1600 instead.
            String pattern = calendar.get(Calendar.YEAR) == 1600 ? datePatterns[3] : datePatterns[1];
            String time = dateObject.format(calendar.getTime());
            // When this matches, the " HH:mm:ss" tail of the first pattern is appended, so
            // START_DATE is written with a time after the date.
            if (time.equalsIgnoreCase("00:00:00")) {
                pattern = pattern.concat(datePatterns[0].substring(10));
            }
            dateObject.applyPattern(pattern);
            // Stored with Event.TYPE_BIRTHDAY, which getContactData routes back to writeBirthday
            // rather than writeEvent.
            ops.add(ContactManagerImpl.newDataInsert(contactID)
                    .withValue(Event.MIMETYPE, Event.CONTENT_ITEM_TYPE)
                    .withValue(Event.START_DATE, dateObject.format(date))
                    .withValue(Event.TYPE, Event.TYPE_BIRTHDAY)
                    .build());
        }

        // Each id is a handle to one native phone element; the element getters below read the
        // number and type through that handle.
        for (long id : ContactManagerImpl.GetPhoneNumbers(pointerRequire)) {

            ContentProviderOperation.Builder builder = ContactManagerImpl.newDataInsert(contactID)
                    .withValue(Phone.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                    .withValue(Phone.NUMBER, ContactManagerImpl.GetElementValue(id));

            // A text-typed element becomes TYPE_CUSTOM with its text as the label; getContactData
            // reads such rows back through writePhoneS, unless the text is "IPhone" or
            // "TypeUndefined", which resolveTypeIndex maps to indexes 5 and 0.
            if (ContactManagerImpl.isElementStringType(id)) {
                builder.withValue(Phone.TYPE, Phone.TYPE_CUSTOM);
                builder.withValue(Phone.LABEL, ContactManagerImpl.GetElementTypeString(id));
            }
            else {
                // typeBySpec holds a provider type that had no native index, with -1 meaning none.
                int typeBySpec = ContactManagerImpl.GetElementTypeSpec(id);
                int typeByType = ContactManagerImpl.GetElementTypeInteger(id);
                int type = ContactManagerImpl.getEmesTypeFromTable(typeByType, ContactManagerImpl.phoneTypes);
                // The spec replaces the mapped type only when that type is TYPE_OTHER. Example: a
                // pager number read as index 3 with spec 6 is written back as Phone.TYPE_PAGER
                // (6); with spec -1 it stays TYPE_OTHER (7).
                type = typeBySpec == -1 || type != Phone.TYPE_OTHER ? type : typeBySpec;
                builder.withValue(Phone.TYPE, type);
                // Index 5 and index 0 both map to type 0, so this label is what lets
                // resolveTypeIndex tell them apart on the next read.
                if (typeByType == 5) {
                    builder.withValue(Phone.LABEL, "IPhone");
                }
                else if (typeByType == 0) {
                    builder.withValue(Phone.LABEL, "TypeUndefined");
                }
            }

            ops.add(builder.build());
        }

        for (long id : ContactManagerImpl.GetEmails(pointerRequire) ) {

            ContentProviderOperation.Builder builder = ContactManagerImpl.newDataInsert(contactID)
                    .withValue(Email.MIMETYPE, Email.CONTENT_ITEM_TYPE)
                    .withValue(Email.DATA, ContactManagerImpl.GetElementValue(id));

            // Same scheme as phones without the spec: a text type becomes a custom label, and
            // index 0 becomes type 0 with "TypeUndefined".
            if (ContactManagerImpl.isElementStringType(id)) {
                builder.withValue(Email.TYPE, Email.TYPE_CUSTOM);
                builder.withValue(Email.LABEL, ContactManagerImpl.GetElementTypeString(id));
            }
            else {
                // Example: index 3 maps to Email.TYPE_MOBILE (4); an index outside 0 to 4 becomes
                // type 0 without a label, which reads back through the free-text path.
                int type = ContactManagerImpl.GetElementTypeInteger(id);
                builder.withValue(Email.TYPE, ContactManagerImpl.getEmesTypeFromTable(type, ContactManagerImpl.emailTypes));
                if (type == 0) {
                    builder.withValue(Email.LABEL, "TypeUndefined");
                }
            }

            ops.add(builder.build());

        }

        for (long id : ContactManagerImpl.GetAddresses(pointerRequire)) {

                ContentProviderOperation.Builder builder = ContactManagerImpl.newDataInsert(contactID)
                        .withValue(StructuredPostal.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE);

            // Only five Address fields are copied: locality, admin area, postal code, country name
            // and thoroughfare; getContactData fills the same five, so no other Address field
            // round-trips.
            Address add = ContactManagerImpl.GetAddressElementValue(id);
            builder.withValue(StructuredPostal.CITY, add.getLocality());
            builder.withValue(StructuredPostal.REGION, add.getAdminArea());
            builder.withValue(StructuredPostal.POSTCODE, add.getPostalCode());
            builder.withValue(StructuredPostal.COUNTRY, add.getCountryName());
            builder.withValue(StructuredPostal.STREET, add.getThoroughfare());

            // Same custom-label and TypeUndefined scheme as emails, through postalTypes.
            if (ContactManagerImpl.isElementStringType(id)) {
                builder.withValue(StructuredPostal.TYPE, StructuredPostal.TYPE_CUSTOM);
                builder.withValue(StructuredPostal.LABEL, ContactManagerImpl.GetElementTypeString(id));
            }
            else {
                int type = ContactManagerImpl.GetElementTypeInteger(id);
                builder.withValue(StructuredPostal.TYPE, ContactManagerImpl.getEmesTypeFromTable(type, ContactManagerImpl.postalTypes));
                if (type == 0) {
                    builder.withValue(StructuredPostal.LABEL, "TypeUndefined");
                }
            }

            ops.add(builder.build());
        }

        for (long id : ContactManagerImpl.GetIMs(pointerRequire)) {

                ContentProviderOperation.Builder builder = ContactManagerImpl.newDataInsert(contactID)
                        .withValue(Im.MIMETYPE, Im.CONTENT_ITEM_TYPE)
                        .withValue(Im.DATA, ContactManagerImpl.GetImElementId(id));

            // The protocol name is matched case-insensitively against imProtocols; a match stores
            // its position, so "skype" gives 3, the provider's PROTOCOL_SKYPE.
            String customProtocol = ContactManagerImpl.GetImElementImType(id);
            int protocol;
            for ( protocol = 0; protocol < ContactManagerImpl.imProtocols.length; ++protocol ) {
                if ( ContactManagerImpl.imProtocols[protocol].equalsIgnoreCase(customProtocol) ) {
                    break;
                }
            }
            // -1 marks a protocol that is not in the predefined list
            if ( protocol == ContactManagerImpl.imProtocols.length ) {
                protocol = -1;
            }
            // PROTOCOL is stored as text, which is why getContactData parses it back with
            // Integer.parseInt.
            builder.withValue(Im.PROTOCOL, String.valueOf(protocol));
            if ( protocol == -1 ) {
                builder.withValue(Im.CUSTOM_PROTOCOL, customProtocol);
            }

            // IM elements have their own type getters, but the custom label and TypeUndefined
            // rules are the same as for email.
            if (ContactManagerImpl.isImElementStringType(id)) {
                builder.withValue(Im.TYPE, Im.TYPE_CUSTOM);
                builder.withValue(Im.LABEL, ContactManagerImpl.GetImElementTypeString(id));
            }
            else {
                int type = ContactManagerImpl.GetImElementTypeInteger(id);
                builder.withValue(Im.TYPE, ContactManagerImpl.getEmesTypeFromTable(type, ContactManagerImpl.imTypes));
                if (type == 0) {
                    builder.withValue(Im.LABEL, "TypeUndefined");
                }
            }

            ops.add(builder.build());
        }

        for (long id : ContactManagerImpl.GetURLs(pointerRequire) ) {
            ContentProviderOperation.Builder builder = ContactManagerImpl.newDataInsert(contactID)
                    .withValue(Website.MIMETYPE, Website.CONTENT_ITEM_TYPE)
                    .withValue(Website.URL, ContactManagerImpl.GetElementValue(id));

            // Same scheme as emails, through urlTypes.
            if (ContactManagerImpl.isElementStringType(id)) {
                builder.withValue(Website.TYPE, Website.TYPE_CUSTOM);
                builder.withValue(Website.LABEL, ContactManagerImpl.GetElementTypeString(id));
            }
            else {
                int type = ContactManagerImpl.GetElementTypeInteger(id);
                // Example: index 3 maps to Website.TYPE_HOMEPAGE (1), index 1 to
                // Website.TYPE_WORK.
                builder.withValue(Website.TYPE, ContactManagerImpl.getEmesTypeFromTable(type, ContactManagerImpl.urlTypes));
                if (type == 0) {
                    builder.withValue(Website.LABEL, "TypeUndefined");
                }
            }

            ops.add(builder.build());
        }

        for (long id : ContactManagerImpl.GetRelations(pointerRequire)) {
            ContentProviderOperation.Builder builder = ContactManagerImpl.newDataInsert(contactID)
                    .withValue(Relation.MIMETYPE, Relation.CONTENT_ITEM_TYPE)
                    .withValue(Relation.NAME, ContactManagerImpl.GetElementValue(id));

            if (ContactManagerImpl.isElementStringType(id)) {
                builder.withValue(Relation.TYPE, Relation.TYPE_CUSTOM);
                builder.withValue(Relation.LABEL, ContactManagerImpl.GetElementTypeString(id));
            }
            else {
                // Unlike the other kinds, a mapped type of 0 does not keep TypeUndefined: index 0,
                // index 14 and any other out-of-range index are all stored as TYPE_CUSTOM with a
                // localized "Other" label, which getContactData maps back to index 14.
                int type = ContactManagerImpl.getEmesTypeFromTable(ContactManagerImpl.GetElementTypeInteger(id), ContactManagerImpl.relationTypes);
                if ( type == 0 ) {
                    builder.withValue(Relation.TYPE, Relation.TYPE_CUSTOM);
                    // Only the default locale's language picks the Russian or English label;
                    // getContactData accepts either on read.
                    final String language = Locale.getDefault().getLanguage();
                    builder.withValue(Relation.LABEL, language.equalsIgnoreCase("ru") ? "Другой" : "Other");
                }
                else {
                    builder.withValue(Relation.TYPE, type);
                }
            }

            ops.add(builder.build());
        }

        // Events
        for (long id : ContactManagerImpl.GetEvents(pointerRequire)) {
            // Long.MIN_VALUE again means no value, and the element is skipped.
            long value = ContactManagerImpl.GetEventElementValue(id);

            if (value != Long.MIN_VALUE) {
                Date date = new Date(value);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);

                // The event is also skipped when the local calendar reads 1 January of year 1 with
                // zero hour, minute and second; any one field differing lets it through.
                if ((calendar.get(Calendar.YEAR) != 1 || calendar.get(Calendar.MONTH) != 0 ||
                        (calendar.get(Calendar.DAY_OF_MONTH) != 1 || calendar.get(Calendar.HOUR) != 0 ||
                                calendar.get(Calendar.MINUTE) != 0 || calendar.get(Calendar.SECOND) != 0))) {

                    final SimpleDateFormat dateObject = new SimpleDateFormat(" HH:mm:ss");
                    dateObject.setTimeZone(TimeZone.getTimeZone("UTC"));
                    // Years above 1600 keep the year; 1600 and earlier are written as "--MM-dd"
                    // without one.
                    String pattern = calendar.get(Calendar.YEAR) > 1600 ? datePatterns[1] : datePatterns[3];
                    String timeText = dateObject.format(calendar.getTime());
                    // Same optional time suffix as for the birthday above.
                    if (timeText.equalsIgnoreCase("00:00:00")) {
                        pattern = pattern.concat(datePatterns[0].substring(10));
                    }
                    dateObject.applyPattern(pattern);

                    ContentProviderOperation.Builder builder = ContactManagerImpl.newDataInsert(contactID)
                            .withValue(Event.MIMETYPE, Event.CONTENT_ITEM_TYPE)
                            .withValue(Event.START_DATE, dateObject.format(date));

                    // The element's type text is matched case-insensitively against the labels of
                    // the current language to choose the provider type.
                    String element = ContactManagerImpl.GetElementTypeString(id);
                    String[] keys;
                    final String lang = Locale.getDefault().getLanguage();
                    if (lang.equalsIgnoreCase("ru")) {
                        keys = ContactManagerImpl.eventLabelsRu;
                    }
                    else {
                        keys = ContactManagerImpl.eventLabels;
                    }

                    // Example: "anniversary" matches position 0 and becomes TYPE_ANNIVERSARY (1),
                    // "Other" becomes TYPE_OTHER (2); "Graduation" matches nothing, the loop ends
                    // at keys.length, and the type becomes 0.
                    int eventType = 0;
                    while (eventType < keys.length) {
                        if (keys[eventType].equalsIgnoreCase(element)) {
                            break;
                        }
                        ++eventType;
                    }
                    // event types start at 1; 0 is a custom label
                    eventType = eventType < keys.length ? eventType + 1 : 0;

                    builder.withValue(Event.TYPE, eventType);

                    // A custom type 0 keeps the original text as Event.LABEL so getContactData can
                    // return it unchanged.
                    if (eventType == 0) {
                        builder.withValue(Event.LABEL, element);
                    }

                    ops.add(builder.build());
                }
            }
        }

        // Every row goes through one applyBatch call; any exception, such as a provider rejection,
        // makes the method return false, and addContact then deletes the raw contact.
        try {
            ContactManagerImpl.getResolver().applyBatch(ContactsContract.AUTHORITY, ops);
        } catch ( Exception e ) {
            final String error = e.getMessage();
            return false;
        }
        return true;
    }

    /**
     * Creates a raw contact in the account given by name and type and fills it through
     * writeContactData; returns the new raw contact id, the kind of id every other method here
     * takes, or -1 when the data could not be written.
     */
    @Keep
    static public long addContact(long pointerRequire, String name, String type) {
        ContentValues values = new ContentValues();
        // Aggregation is disabled for this raw contact, so the provider does not merge it with
        // other raw contacts into one aggregate contact.
        values.put(ContactsContract.RawContacts.ACCOUNT_TYPE, type);
        values.put(ContactsContract.RawContacts.ACCOUNT_NAME, name);
        values.put(ContactsContract.RawContacts.AGGREGATION_MODE, ContactsContract.RawContacts.AGGREGATION_MODE_DISABLED);
        Uri rawContactUri = ContactManagerImpl.getResolver().insert(ContactsContract.RawContacts.CONTENT_URI, values);
        // parseId takes the trailing path segment of the returned URI as the numeric id.
        long contactID = ContentUris.parseId(rawContactUri);

        // A contact whose data could not be written is removed and reported as not added.
        if (!ContactManagerImpl.writeContactData(pointerRequire, contactID)) {
            ContactManagerImpl.deleteContact(contactID);
            return -1;
        }

        return contactID;
    }

    /**
     * Reports the fixed local account pair, the same one getContactAccounts appends, without
     * querying the provider.
     */
    @Keep
    public static void getLocalContactAccount(long pointerRequire) {
        SetAccountData(pointerRequire, "localNameAccount", "localTypeAccount");
    }
    /**
     * Deletes the raw contact matched by _ID through the provider; rows the provider only flags as
     * DELETED are excluded by getContactsCount.
     */
    @Keep
    public static void deleteContact(long id) {
        ContactManagerImpl.getResolver().delete(
                ContactsContract.RawContacts.CONTENT_URI,
                ContactsContract.RawContacts._ID + "=?",
                new String[]{String.valueOf(id)}
        );
    }

    /**
     * Replaces the contact's data in two steps: one batch deletes the Data rows of the twelve
     * kinds this class writes, then writeContactData inserts fresh rows from native code. Data
     * rows of other MIME types stay. Nothing happens when contactID matches no raw contact; if the
     * delete batch throws, the method returns before writing, and the result of the rewrite is not
     * reported.
     */
    @Keep
    public static void updateContact(long pointerRequire, long contactID){
        // Existence check only; the _ID column is requested but never read.
        Cursor c = ContactManagerImpl.getResolver().query(
                ContactsContract.RawContacts.CONTENT_URI,
                new String[]{ContactsContract.RawContacts._ID},
                ContactsContract.RawContacts._ID +"=?",
                new String[]{String.valueOf(contactID)},
                null);

        if ( c != null ) {
            if ( c.moveToFirst() ) {
                ArrayList<ContentProviderOperation> ops = new ArrayList<>();
                // The MIME list matches getContactData's selection and mimeKinds, so every kind
                // written below is cleared first and rows do not pile up across updates.
                ops.add(ContentProviderOperation
                        .newDelete(ContactsContract.Data.CONTENT_URI)
                        .withSelection(ContactsContract.Data.RAW_CONTACT_ID+"=? AND (mimetype=? OR mimetype=? OR mimetype=? OR mimetype=? OR mimetype=? OR mimetype=? OR mimetype=? OR mimetype=? OR mimetype=? OR mimetype=? OR mimetype=? OR mimetype=?)",
                                new String[]{
                                        String.valueOf(contactID),
                                        StructuredName.CONTENT_ITEM_TYPE,
                                        Nickname.CONTENT_ITEM_TYPE,
                                        Organization.CONTENT_ITEM_TYPE,
                                        Note.CONTENT_ITEM_TYPE,
                                        Photo.CONTENT_ITEM_TYPE,
                                        Phone.CONTENT_ITEM_TYPE,
                                        Email.CONTENT_ITEM_TYPE,
                                        StructuredPostal.CONTENT_ITEM_TYPE,
                                        Im.CONTENT_ITEM_TYPE,
                                        Website.CONTENT_ITEM_TYPE,
                                        Event.CONTENT_ITEM_TYPE,
                                        Relation.CONTENT_ITEM_TYPE
                                })
                        .build());
                try {
                    getResolver().applyBatch(ContactsContract.AUTHORITY, ops);
                } catch ( Exception e ) {
                    final String error = e.getMessage();
                    // The cursor is closed on every path, since it is no longer needed once the id
                    // is known to exist.
                    c.close();
                    return;
                }

                c.close();
                // Because the delete and the inserts are separate batches, a failed insert leaves
                // the contact with these kinds removed.
                ContactManagerImpl.writeContactData(pointerRequire, contactID);
            } else {
                c.close();
            }
        }
    }

    /**
     * Counts raw contacts whose DELETED flag is 0, not aggregate contacts, so one person stored in
     * two accounts counts twice; returns 0 when the query yields no cursor.
     */
    @Keep
    public static int getContactsCount() {
        Cursor c = ContactManagerImpl.getResolver().query(
                ContactsContract.RawContacts.CONTENT_URI,
                new String[]{ ContactsContract.RawContacts._ID },
                ContactsContract.RawContacts.DELETED + "='0'",
                null,
                null
        );
        int result = 0;
        if ( c != null ) {
            result = c.getCount();
            c.close();
        }

        return result;
    }

    /**
     * Runs two caller-built selections against the Data table and returns the raw contact ids
     * matched by the first but not by the second, in order of first appearance. Example:
     * selection1 rows with ids 5, 7, 5, 9 and selection2 rows with 7 give [5, 9]. A null or empty
     * selection2 skips the subtraction; any exception, such as an invalid selection, returns null
     * instead of an array.
     */
    @Keep
    public static long[] doFindQuery(String selection1, String selection2) {
        try {
            ArrayList<Long> res = new ArrayList<>();
            // selection1 is passed to the provider unchanged; a null selection matches every Data
            // row.
            Cursor c = ContactManagerImpl.getResolver().query(
                    ContactsContract.Data.CONTENT_URI,
                    new String[]{ContactsContract.Data.RAW_CONTACT_ID},
                    selection1,
                    null,
                    null);

            if (c != null) {
                if (c.moveToFirst()) {
                    int idIndex = c.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID);
                    do {
                        long val = c.getLong(idIndex);
                        // Many Data rows belong to one raw contact, so ids are deduplicated with a
                        // linear contains check.
                        if (!res.contains(val)) {
                            res.add(val);
                        }
                    } while (c.moveToNext());
                }

                c.close();
            }

            if (selection2 != null && !selection2.isEmpty()) {
                c = ContactManagerImpl.getResolver().query(
                        ContactsContract.Data.CONTENT_URI,
                        new String[]{ContactsContract.Data.RAW_CONTACT_ID},
                        selection2,
                        null,
                        null);
                if (c != null) {
                    if (c.moveToFirst()) {
                        int idIndex = c.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID);
                        do {
                            // c.getLong returns a primitive long, which cannot narrow to
                            // remove(int), so it is boxed and remove(Object) deletes the equal
                            // Long; ids not in res are ignored, and since each id occurs once, one
                            // removal clears it.
                            res.remove(c.getLong(idIndex));
                        } while (c.moveToNext());
                    }

                    c.close();
                }
            }

            // Unboxes into a primitive array for the caller; an empty array means no match,
            // distinct from the null returned on error.
            long[] resultArray = new long[res.size()];
            for (int i = 0; i < resultArray.length; ++i) {
                resultArray[i] = res.get(i);
            }

            return resultArray;

        } catch (Exception e) {
            final String error = e.getMessage();
            return null;
        }
    }
    /**
     * Reads the Data rows of raw contact contactID for the twelve handled MIME types and pushes
     * each value to native code through the write* wrappers. Returns true when at least one row
     * was found, false when there were none or the query returned no cursor.
     */
    @Keep
    public static boolean getContactData(long pointerRequire, long contactID) {
        // Rows are sorted by MIME type, so rows of one kind are delivered together; the projection
        // is the deduplicated list from the static initializer.
        Cursor c = ContactManagerImpl.getResolver().query(
                ContactsContract.Data.CONTENT_URI,
                ContactManagerImpl.projection,
                ContactsContract.Data.RAW_CONTACT_ID +"=? AND (mimetype=? OR mimetype=? OR mimetype=? OR mimetype=? OR mimetype=? OR mimetype=? OR mimetype=? OR mimetype=? OR mimetype=? OR mimetype=? OR mimetype=? OR mimetype=?)",
                new String[]{
                        String.valueOf(contactID),
                        StructuredName.CONTENT_ITEM_TYPE,
                        Nickname.CONTENT_ITEM_TYPE,
                        Organization.CONTENT_ITEM_TYPE,
                        Note.CONTENT_ITEM_TYPE,
                        Photo.CONTENT_ITEM_TYPE,
                        Phone.CONTENT_ITEM_TYPE,
                        Email.CONTENT_ITEM_TYPE,
                        StructuredPostal.CONTENT_ITEM_TYPE,
                        Im.CONTENT_ITEM_TYPE,
                        Website.CONTENT_ITEM_TYPE,
                        Event.CONTENT_ITEM_TYPE,
                        Relation.CONTENT_ITEM_TYPE
                },
                ContactsContract.Data.MIMETYPE + " ASC");

        boolean hasContent = false;
        if (c != null) {
            if (c.moveToFirst()) {
                int mimeTypeIndex = c.getColumnIndex(Data.MIMETYPE);
                do {
                    final String mime = c.getString(mimeTypeIndex);
                    // mimeKinds turns the MIME string into the switch code; an unknown type gives
                    // null and the row is skipped.
                    final IntValueHolder holder = ((IntValueHolder) ContactManagerImpl.mimeKinds.get(mime));

                    if (holder != null) {
                        // Each case ends with continue, which in a do-while jumps to the
                        // c.moveToNext() test, so the loop still advances to the next row.
                        switch (holder.value) {
                            case 0: {
                                // Only -1 sends a website row to the label path; any other result
                                // from resolveTypeIndex is passed to writeUrlI as it is.
                                String labelData = c.getString(c.getColumnIndex(Website.LABEL));
                                int type = ContactManagerImpl.resolveTypeIndex(c.getInt(c.getColumnIndex(Website.TYPE)), labelData, ContactManagerImpl.urlTypes);

                                if (type != -1) {
                                    ContactManagerImpl.writeUrlI(type, c.getString(c.getColumnIndex(Website.URL)), pointerRequire);
                                }
                                else {
                                    ContactManagerImpl.writeUrlS(pointerRequire, labelData, c.getString(c.getColumnIndex(Website.URL)));
                                }
                                continue;
                            }
                            case 1: {
                                // START_DATE is free text, so it is parsed against datePatterns in
                                // order until one succeeds. parse ignores trailing text, which is
                                // why the longer patterns come first: trying "yyyy-MM-dd" first
                                // would cut a date-time down to its date.
                                String eventValue = c.getString(c.getColumnIndex(Event.START_DATE));
                                Date date = null;
                                final SimpleDateFormat dateObject = new SimpleDateFormat();
                                dateObject.setTimeZone(TimeZone.getTimeZone("UTC"));
                                for (int i = 0; i < ContactManagerImpl.datePatterns.length; ++i) {
                                    try {
                                        dateObject.applyPattern(ContactManagerImpl.datePatterns[i]);
                                        date = dateObject.parse(eventValue);
                                    } catch (ParseException ignored) {
                                    }
                                    // Stops after the first successful parse or after the last
                                    // pattern; a failed parse leaves date null, so the null test
                                    // also covers the final attempt.
                                    if (i+1 >= ContactManagerImpl.datePatterns.length || date != null) {
                                        break;
                                    }
                                }
                                // Fallback for dates written in the default locale's short date
                                // style.
                                if (date == null) {
                                    final SimpleDateFormat simpledate = (SimpleDateFormat) java.text.SimpleDateFormat.getDateInstance(java.text.SimpleDateFormat.SHORT);
                                    simpledate.setTimeZone(TimeZone.getTimeZone("UTC"));
                                    try {
                                        date = simpledate.parse(eventValue);
                                    } catch (ParseException e) {
                                    }
                                }
                                if (date != null) {
                                    long dateTime = date.getTime();
                                    // Example: TYPE_BIRTHDAY goes to writeBirthday; type 1 reads
                                    // label position 0, "Anniversary" or "Юбилей"; type 0 keeps
                                    // the custom LABEL text.
                                    int eventType = c.getInt(c.getColumnIndex(Event.TYPE));

                                    if (eventType == Event.TYPE_BIRTHDAY) {
                                        ContactManagerImpl.writeBirthday(pointerRequire, dateTime);
                                    } else {
                                        String[] keysArr;
                                        String element;
                                        if (eventType == 0) {
                                            element = c.getString(c.getColumnIndex(Event.LABEL));
                                        } else {
                                            final String lang = Locale.getDefault().getLanguage();
                                            if (lang.equalsIgnoreCase("ru")) {
                                                keysArr = ContactManagerImpl.eventLabelsRu;
                                            } else {
                                                keysArr = ContactManagerImpl.eventLabels;
                                            }
                                            // eventType - 1 turns TYPE_ANNIVERSARY (1) and
                                            // TYPE_OTHER (2) into label positions 0 and 1.
                                            element = keysArr[eventType - 1];
                                        }

                                        ContactManagerImpl.writeEvent(pointerRequire, dateTime, element);
                                    }
                                }

                                continue;
                            }
                            case 2: {
                                // Both sentinels leave the index path here: -1 for a custom label
                                // and -111 for an unlisted provider type.
                                String labelData = c.getString(c.getColumnIndex(Relation.LABEL));
                                int relType = ContactManagerImpl.resolveTypeIndex(c.getInt(c.getColumnIndex(Relation.TYPE)), labelData, ContactManagerImpl.relationTypes);
                                if (relType != -1 && relType != -111) {
                                    ContactManagerImpl.writeRelationI(relType, c.getString(c.getColumnIndex(Relation.NAME)), pointerRequire);
                                }
                                else {
                                    // A label of "Other" or "Другой", in either language and any
                                    // case, maps to index 14, one past relationTypes, which
                                    // writeContactData stores back as the localized custom label;
                                    // any other label passes through as text.
                                    if ( "Другой".equalsIgnoreCase(labelData) || "Other".equalsIgnoreCase(labelData) ) {
                                        ContactManagerImpl.writeRelationI(14, c.getString(c.getColumnIndex(Relation.NAME)), pointerRequire);
                                    } else {
                                        ContactManagerImpl.writeRelationS(pointerRequire, labelData, c.getString(c.getColumnIndex(Relation.NAME)));
                                    }
                                }
                                continue;
                            }
                            case 3: {
                                // The eight name parts come from the one StructuredName row, in
                                // the same order writeContactData reads them.
                                ContactManagerImpl.writeFirstName(pointerRequire, c.getString(c.getColumnIndex(StructuredName.GIVEN_NAME)));
                                ContactManagerImpl.writeMiddleName(pointerRequire, c.getString(c.getColumnIndex(StructuredName.MIDDLE_NAME)));
                                ContactManagerImpl.writeLastName(pointerRequire, c.getString(c.getColumnIndex(StructuredName.FAMILY_NAME)));
                                ContactManagerImpl.writePhoneticFirstName(pointerRequire, c.getString(c.getColumnIndex(StructuredName.PHONETIC_GIVEN_NAME)));
                                ContactManagerImpl.writePhoneticMiddleName(pointerRequire, c.getString(c.getColumnIndex(StructuredName.PHONETIC_MIDDLE_NAME)));
                                ContactManagerImpl.writePhoneticLastName(pointerRequire, c.getString(c.getColumnIndex(StructuredName.PHONETIC_FAMILY_NAME)));
                                ContactManagerImpl.writeSuffix(pointerRequire, c.getString(c.getColumnIndex(StructuredName.SUFFIX)));
                                ContactManagerImpl.writePrefix(pointerRequire, c.getString(c.getColumnIndex(StructuredName.PREFIX)));
                                continue;
                            }
                            case 4: {
                                ContactManagerImpl.writeNickName(pointerRequire, c.getString(c.getColumnIndex(Nickname.NAME)));
                                continue;
                            }
                            case 5: {
                                // Company, department and title come from one Organization row.
                                ContactManagerImpl.writeOrganization(pointerRequire, c.getString(c.getColumnIndex(Organization.COMPANY)));
                                ContactManagerImpl.writeDepartment(pointerRequire, c.getString(c.getColumnIndex(Organization.DEPARTMENT)));
                                ContactManagerImpl.writeJobTitle(pointerRequire, c.getString(c.getColumnIndex(Organization.TITLE)));
                                continue;
                            }
                            case 6: {
                                ContactManagerImpl.writeNote(pointerRequire, c.getString(c.getColumnIndex(Note.NOTE)));
                                continue;
                            }
                            case 7: {
                                // The photo is read from the raw contact's display photo file, not
                                // from the Photo row's data15 column, so the row only triggers the
                                // read.
                                final Uri photoUri = Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, contactID), ContactsContract.RawContacts.DisplayPhoto.CONTENT_DIRECTORY);
                                byte[] photo = null;
                                FileInputStream fis = null;
                                try {
                                    byte[] buf;
                                    // try-with-resources closes the descriptor; the stream is
                                    // closed again in finally.
                                    try (AssetFileDescriptor fd = App.sActivity.getContentResolver().openAssetFileDescriptor(photoUri, "r")) {
                                        fis = fd.createInputStream();
                                        // The buffer is sized from the descriptor's declared
                                        // length and filled by a single read call.
                                        buf = new byte[(int) fd.getLength()];
                                        // read while the descriptor is still open
                                        fis.read(buf);
                                    }
                                    // Reached only when reading succeeded; on an IOException photo
                                    // stays null and writePhoto passes null to native code.
                                    photo = buf;
                                } catch (IOException e) {
                                } finally {
                                    if (fis != null) {
                                        try {
                                            fis.close();
                                        } catch (IOException ignored) {
                                        }
                                    }
                                }

                                ContactManagerImpl.writePhoto(pointerRequire, photo);
                                continue;
                            }
                            case 8: {
                                // Three outcomes: a listed type or an IPhone/TypeUndefined label
                                // goes to writePhoneI, an unlisted type (-111) goes to
                                // writePhoneSpec, and a custom label (-1) goes to writePhoneS.
                                String labelData = c.getString(c.getColumnIndex(Phone.LABEL));
                                int typeJava = c.getInt(c.getColumnIndex(Phone.TYPE));
                                int index = ContactManagerImpl.resolveTypeIndex(typeJava, labelData, ContactManagerImpl.phoneTypes);

                                if (index != -1) {
                                    if (index != -111) {
                                        ContactManagerImpl.writePhoneI(index, c.getString(c.getColumnIndex(Phone.NUMBER)), pointerRequire);
                                    }
                                    else {
                                        // Example: a Phone.TYPE_PAGER (6) row gives -111; this
                                        // call yields 3, the index of TYPE_OTHER, and 6 is passed
                                        // along so writeContactData can restore it.
                                        int type = ContactManagerImpl.resolveTypeIndex(Phone.TYPE_OTHER, labelData, ContactManagerImpl.phoneTypes);
                                        ContactManagerImpl.writePhoneSpec(pointerRequire, c.getString(c.getColumnIndex(Phone.NUMBER)), type, typeJava);
                                    }
                                }
                                else {
                                    ContactManagerImpl.writePhoneS(pointerRequire, labelData, c.getString(c.getColumnIndex(Phone.NUMBER)));
                                }
                                continue;
                            }
                            case 9: {
                                String labelData = c.getString(c.getColumnIndex(Email.LABEL));
                                // All provider email types are in emailTypes, so only the
                                // custom-label case leaves the index path.
                                int emailType = ContactManagerImpl.resolveTypeIndex(c.getInt(c.getColumnIndex(Email.TYPE)), labelData, ContactManagerImpl.emailTypes);

                                if (emailType != -1) {
                                    ContactManagerImpl.writeEmailI(emailType, c.getString(c.getColumnIndex(Email.DATA)), pointerRequire);
                                }
                                else {
                                    ContactManagerImpl.writeEmailS(pointerRequire, labelData, c.getString(c.getColumnIndex(Email.DATA)));
                                }
                                continue;
                            }
                            case 10: {
                                // Creates an Address with no locale; only the five fields
                                // writeContactData writes are filled.
                                Address address = new Address(null);

                                address.setLocality(c.getString(c.getColumnIndex(StructuredPostal.CITY)));
                                address.setAdminArea(c.getString(c.getColumnIndex(StructuredPostal.REGION)));
                                address.setPostalCode(c.getString(c.getColumnIndex(StructuredPostal.POSTCODE)));
                                address.setCountryName(c.getString(c.getColumnIndex(StructuredPostal.COUNTRY)));
                                address.setThoroughfare(c.getString(c.getColumnIndex(StructuredPostal.STREET)));

                                String labelData = c.getString(c.getColumnIndex(StructuredPostal.LABEL));
                                int postType = ContactManagerImpl.resolveTypeIndex(c.getInt(c.getColumnIndex(StructuredPostal.TYPE)), labelData, ContactManagerImpl.postalTypes);
                                if (postType != -1) {
                                    ContactManagerImpl.writeAddressI(pointerRequire, postType, address);
                                }
                                else {
                                    ContactManagerImpl.writeAddressS(pointerRequire, labelData, address);
                                }
                                continue;
                            }

                            case 11: {
                                // PROTOCOL was stored as text; -1 means the name is in
                                // CUSTOM_PROTOCOL, otherwise the number indexes imProtocols, so
                                // "3" gives "SKYPE".
                                int protocol = Integer.parseInt(c.getString(c.getColumnIndex(Im.PROTOCOL)));
                                String sProtocol;
                                if ( protocol == -1 ) {
                                    sProtocol = c.getString(c.getColumnIndex(Im.CUSTOM_PROTOCOL));
                                } else {
                                    sProtocol = ContactManagerImpl.imProtocols[protocol];
                                }
                                final String labelData = c.getString(c.getColumnIndex(Im.LABEL));
                                // Same type resolution as email, through imTypes.
                                int imType = ContactManagerImpl.resolveTypeIndex(c.getInt(c.getColumnIndex(Im.TYPE)), labelData, ContactManagerImpl.imTypes);
                                if (imType != -1) {
                                    ContactManagerImpl.writeImI(pointerRequire, imType, sProtocol, c.getString(c.getColumnIndex(Im.DATA)));
                                }
                                else {
                                    ContactManagerImpl.writeImS(pointerRequire, labelData, sProtocol, c.getString(c.getColumnIndex(Im.DATA)));
                                }
                                continue;
                            }
                        }
                    }
                } while (c.moveToNext());
                // Reached only when moveToFirst found a row, so any visited row makes the result
                // true.
                hasContent = true;
            }

            c.close();
        }
        return hasContent;
    }

    /**
     * Maps a field index to a column name from fieldColumns, turning any index below 0 or above 23
     * into 0. Example: 21 gives "account_type", 23 gives "data15", and 30 falls back to "data2".
     */
    @Keep
    public static String getFieldName(int field) {
        if ( field < 0 || field >= fieldColumns.length ) {
            field = 0;
        }
        return fieldColumns[field];
    }

    /**
     * IM element getters, read through the handles GetIMs returns; IMs have their own type and
     * label getters, separate from the shared element getters below.
     */
    private static native String GetImElementId(long id);
    private static native String GetImElementImType(long id);
    private static native int GetImElementTypeInteger(long id);
    private static native String GetImElementTypeString(long id);
    private static native boolean isImElementStringType(long id);
    private static native long[] GetIMs(long id);

    /**
     * Scalar getters for the object behind pointerRequire, used by writeContactData to fill the
     * name row.
     */
    private static native String GetFirstName(long id);
    private static native String GetMiddleName(long id);
    private static native String GetLastName(long id);
    private static native String GetPhoneticFirstName(long id);
    private static native String GetPhoneticMiddleName(long id);
    private static native String GetPhoneticLastName(long id);
    private static native String GetSuffix(long id);
    private static native String GetPrefix(long id);

    /**
     * Organization parts, written together into one Organization row.
     */
    private static native String GetOrganization(long id);
    private static native String GetDepartment(long id);
    private static native String GetJobTitle(long id);

    /**
     * GetPhoto may return null, which skips the photo row.
     */
    private static native String GetNickName(long id);
    private static native String GetNote(long id);
    private static native byte[] GetPhoto(long id);
    /**
     * Shared element getters for phones, emails, addresses, URLs, relations and events, read
     * through the handles the list getters return; isElementStringType chooses between
     * GetElementTypeString and GetElementTypeInteger.
     */
    private static native String GetElementValue(long id);
    private static native int GetElementTypeInteger(long id);
    /**
     * Read only for phones, with -1 meaning no provider type was kept aside.
     */
    private static native int GetElementTypeSpec(long id);
    private static native String GetElementTypeString(long id);
    private static native boolean isElementStringType(long id);


    /**
     * Address elements come back as an Address object, event elements as milliseconds with
     * Long.MIN_VALUE for none.
     */
    private static native Address GetAddressElementValue(long id);
    private static native long GetEventElementValue(long id);

    /**
     * Long.MIN_VALUE means no birthday.
     */
    private static native long GetBirthday(long id);

    /**
     * List getters return arrays of element handles; writeContactData walks each with a for-each
     * loop, so an empty array adds no rows.
     */
    private static native long[] GetPhoneNumbers(long id);
    private static native long[] GetEmails(long id);
    private static native long[] GetAddresses(long id);
    private static native long[] GetEvents(long id);
    private static native long[] GetRelations(long id);
    private static native long[] GetURLs(long id);
}
