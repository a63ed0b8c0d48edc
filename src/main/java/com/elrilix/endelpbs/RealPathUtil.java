/*
 * Static helpers that turn an image content Uri into a file path by reading the MediaStore DATA
 * column. There is one variant for each API range, and the caller picks one. All three read the
 * first matching row, but they differ when nothing is found: the API 19 variant returns an empty
 * string, the 11 to 18 variant returns null if the cursor is null, and the variant below 11 does
 * no checks.
 */
package com.elrilix.endelpbs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class RealPathUtil {

    // For API 19 and above
    @SuppressLint("NewApi") public static String getRealPathFromURI_API19(Context context, Uri uri){
        // Stays empty when the query returns no cursor or no rows. The Uri has to be a
        // documents-provider Uri for getDocumentId to work.
        String filePath = "";
        String wholeID = DocumentsContract.getDocumentId(uri);
        // The part after the first colon ("image:7" gives 7); an id with no colon is used whole
        String id = wholeID.substring(wholeID.indexOf(':') + 1);
        // Looks up the id in the external images table, with the id as a bound selection argument,
        // and reads only the DATA column.
        String[] column = { MediaStore.Images.Media.DATA };
        // where id is equal to
        String sel = MediaStore.Images.Media._ID + "=?";
        Cursor cursor = context.getContentResolver().
                query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        column, sel, new String[]{ id }, null);
        if (cursor == null) return filePath;
        int columnIndex = cursor.getColumnIndex(column[0]);
        if (cursor.moveToFirst()) {
            filePath = cursor.getString(columnIndex);
        }
        cursor.close();
        return filePath;
    }
    // Around API 11 to 18
    @SuppressLint("NewApi") public static String getRealPathFromURI_API11to18(Context context, Uri contentUri){
        String[] proj = { MediaStore.Images.Media.DATA };
        // Stays null when the loader returns no cursor. loadInBackground runs the query on the
        // calling thread.
        String result = null;
        CursorLoader cursorLoader = new CursorLoader(
                context, contentUri, proj, null, null, null);
        Cursor cursor = cursorLoader.loadInBackground();
        if(cursor != null){
            // Throws IllegalArgumentException if the cursor has no DATA column.
            int column_index =
                    cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            result = cursor.getString(column_index);
            cursor.close();
        }
        return result;
    }
    // Prior API 11
    public static String getRealPathFromURI_BelowAPI11(Context context, Uri contentUri) {
        // Queries the given Uri itself, not the images table, for the DATA column and reads the
        // first row.
        String[] proj = { MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(contentUri,
                proj, null, null, null);
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String result = cursor.getString(column_index);
        cursor.close();
        return result;
    }
}
