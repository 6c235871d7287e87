/*
 * Static state shared process-wide by the activity, the background tasks and the tests, plus two
 * helpers that read the locale and the contacts.
 */
package com.mykeyboard.myphotokeyboard.hebrewkeyboard;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.Locale;

public class Utils {

    public static ArrayList<String> SuggestionWords = new ArrayList<>();
    public static boolean dictionaryisLoad = false;
    public static String appDataPath;

    public static boolean isEnglishCharacter() {
        // Going through Locale on both sides keeps them in the same normalized form, since older
        // JDKs report Hebrew under a legacy language code.
        return !Locale.getDefault().getLanguage().equals(new Locale("he").getLanguage());
    }

    /**
     * Appends each contact display name to SuggestionWords without clearing or deduplicating. It
     * returns silently when the permission is missing or the query yields no cursor.
     */
    public static void getMobileData(Context c) {
        if (c.checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Cursor cursor = c.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts.DISPLAY_NAME}, null, null, null);
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            // Column 0 is DISPLAY_NAME because the projection asks for that column alone.
            SuggestionWords.add(cursor.getString(0));
        }
        cursor.close();
    }
}
