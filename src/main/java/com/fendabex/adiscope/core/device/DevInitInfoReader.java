/*
 * Looks for developer override files and returns a fallback when they are absent. The has* methods
 * check for marker files under the external Documents/adiscope folder. devServerUrl reads a base
 * URL from a file of the same name in the app's private files directory.
 * readInitInfoFromMediaStore locates the init info file through a MediaStore query and reads it
 * with the ContentResolver. Every method catches its exceptions and returns false, the given
 * default, or "".
 */
package com.fendabex.adiscope.core.device;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.fendabex.adiscope.core.AdiscopeSdk;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DevInitInfoReader {

    public static boolean hasDevServerFile() {
        boolean isFileExist = false;
        try {
            File file = new File(Environment.getExternalStorageDirectory().getPath() + File.separator +
                    "Documents" + File.separator + "adiscope" + File.separator + "adiscopesdk_dev_server.txt");

            isFileExist = file.exists(); //파일확인
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return isFileExist;
    }

    /**
     * The file of the same name in the app's own files may name the server to use (its first line,
     * a base URL such as "http://127.0.0.1:8080"); defaultUrl when that file is absent or empty.
     */
    public static String devServerUrl(String defaultUrl) {
        try {
            // Requires AdiscopeSdk.getInstance().getActivity() to be non-null. Otherwise the
            // resulting exception, like a missing file, returns defaultUrl.
            File file = new File(AdiscopeSdk.getInstance().getActivity().getFilesDir(), "adiscopesdk_dev_server.txt");
            BufferedReader reader = new BufferedReader(new FileReader(file));
            String line = reader.readLine();
            reader.close();
            return line == null || line.trim().isEmpty() ? defaultUrl : line.trim();
        } catch (Exception ex) {
            return defaultUrl;
        }
    }

    public static boolean hasDevInitInfoFile() {
        boolean isFileExist = false;
        try {
            File file = new File(Environment.getExternalStorageDirectory().getPath() + File.separator +
                    "Documents" + File.separator + "adiscope" + File.separator + "adiscopesdk_dev_init_info.txt");

            isFileExist = file.exists(); //파일확인

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return isFileExist;
    }

    // Returns the text after the last ';' of the dev init info file, or "" if it cannot be read.
    public static String readInitInfoFromMediaStore(Context context) {
        try {
            Uri collection;
            collection = MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL);
            // Passed as the fourth query argument (selectionArgs), so it fills the '?' and matches
            // items whose relative path is exactly "Documents/adiscope/".
            String[] projection = {"Documents/adiscope/"};
            String selection = MediaStore.Images.Media.RELATIVE_PATH + "=?";
            // A null projection returns every column, which the DISPLAY_NAME and _ID lookups below
            // rely on.
            Cursor cursor = context.getContentResolver().query(collection, null, selection, projection, null);
            if (cursor != null && cursor.getCount() > 0) {
                Uri itemUri = null;
                // Takes the first row whose display name matches. Other files in the folder are
                // skipped.
                while (cursor.moveToNext()) {
                    int nameIndex = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
                    String name = cursor.getString(nameIndex);
                    if (name.equals("adiscopesdk_dev_init_info.txt")) {
                        int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                        long id = cursor.getLong(columnIndex);
                        itemUri = ContentUris.withAppendedId(collection, id);
                        break;
                    }
                }

                if (itemUri != null) {
                    InputStream in = context.getContentResolver().openInputStream(itemUri);

                    if (in != null) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        StringBuilder stringBuilder = new StringBuilder();
                        String line;
                        // readLine drops the line breaks, so all lines are joined with no
                        // separator.
                        while ((line = reader.readLine()) != null) {
                            stringBuilder.append(line);
                        }
                        String text = stringBuilder.toString();
                        int urlPosition = text.lastIndexOf(";");
                        return text.substring(urlPosition + 1);
                    }
                }
            }
        } catch (Exception e) {
        }
        return "";
    }
}
