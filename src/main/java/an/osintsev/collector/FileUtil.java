/*
 * Copies the document behind a content Uri into a file of the app's own, under its files folder and
 * named after the document, and returns that file. Picked pictures keep the copy's path in the
 * database, so the copy lasts; exports write into the copy and then copy it back to the Uri.
 */
package an.osintsev.collector;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

  private FileUtil() {
  }

  public static File from(Context context, Uri uri) throws IOException {
    InputStream in = context.getContentResolver().openInputStream(uri);
    if (in == null) throw new IOException("Cannot open " + uri);
    try {
      File file = freeFile(context.getFilesDir(), fileName(context, uri));
      OutputStream out = new FileOutputStream(file);
      try {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
          out.write(buffer, 0, read);
        }
      } finally {
        out.close();
      }
      return file;
    } finally {
      in.close();
    }
  }

  // The document's display name, else the Uri's last segment; never a path.
  private static String fileName(Context context, Uri uri) {
    String name = null;
    Cursor cursor = context.getContentResolver().query(uri, new String[] {OpenableColumns.DISPLAY_NAME}, null, null, null);
    if (cursor != null) {
      try {
        if (cursor.moveToFirst() && !cursor.isNull(0)) name = cursor.getString(0);
      } finally {
        cursor.close();
      }
    }
    if (name == null) name = uri.getLastPathSegment();
    if (name != null) name = name.substring(name.lastIndexOf('/') + 1);
    return name == null || name.isEmpty() || name.equals(".") || name.equals("..") ? "file" : name;
  }

  // A file of its own: an earlier copy of the same name, whose path may be stored, is never reused.
  private static File freeFile(File dir, String name) {
    File file = new File(dir, name);
    int dot = name.lastIndexOf('.');
    String base = dot > 0 ? name.substring(0, dot) : name;
    String ext = dot > 0 ? name.substring(dot) : "";
    for (int n = 1; file.exists(); n++) {
      file = new File(dir, base + "_" + n + ext);
    }
    return file;
  }
}
