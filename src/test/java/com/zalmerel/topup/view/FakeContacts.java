/*
 * A contacts provider for the tests that answers phone lookups for contact 7 with three numbers
 * and echoes back the contact id of any other URI. The app reads contacts through it instead of
 * the device's contacts; writes are accepted and ignored.
 */
package com.zalmerel.topup.view;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * The device's contacts for the tests: contact 7 with three phone numbers, one of them not a
 * mobile number.
 */
public class FakeContacts extends ContentProvider {

    @Override
    public boolean onCreate() {
        // Returning true marks the provider as loaded, so queries reach it.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Phone lookups are told apart from contact lookups by URI prefix; the first selection
        // argument is read as the contact id, so a phone query must pass at least one argument or
        // the array access fails.
        if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
            MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
            // Any id other than "7" gives an empty cursor with the NUMBER column, so the app sees
            // a contact with no phone numbers.
            if ("7".equals(selectionArgs[0])) {
                phones.addRow(new Object[]{"+53 5234-5678"});
                phones.addRow(new Object[]{"5345 6789"});
                phones.addRow(new Object[]{"7 123 4567"});
            }
            return phones;
        }
        MatrixCursor contact = new MatrixCursor(new String[]{ContactsContract.Contacts._ID});
        // Any other URI yields one row whose _ID is the URI's last segment, so a picked contact
        // ".../contacts/7" resolves to id 7 and then to the three numbers above.
        contact.addRow(new Object[]{uri.getLastPathSegment()});
        return contact;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
