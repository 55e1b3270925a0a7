package an.osintsev.collector;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import androidx.core.util.Pair;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * A utility for performing read/write operations on Drive files via the REST API and opening a
 * file picker UI via Storage Access Framework.
 */
public class DriveServiceHelper {
    /**
     * An {@link Executor} used to make blocking calls to the REST API off of the UI thread.
     */
    private final Executor mExecutor = Executors.newSingleThreadExecutor();

    /**
     * A {@link Drive} service object used to interact with Drive.
     */
    private final Drive mDriveService;

    public DriveServiceHelper(Drive driveService) {
        mDriveService = driveService;
    }

    /**
     * Creates a file of the given type in the root of the user's My Drive and returns its file ID.
     */
    public Task<String> createFile(String Title, String Type) {
        return Tasks.call(mExecutor, () -> {

            File metadata = new File()
                    .setParents(Collections.singletonList("root"))
                    .setMimeType(Type)
                    .setName(Title);


            File googleFile = mDriveService.files().create(metadata).execute();
            if (googleFile == null) {
                throw new IOException("Null result when requesting file creation.");
            }

            return googleFile.getId();
        });
    }

    /**
     * Opens the file identified by {@code fileId} and returns a {@link Pair} of its name and
     * contents.
     */
    public Task<Pair<String, String>> readFile(String fileId) {
        return Tasks.call(mExecutor, () -> {
            // Retrieve the file's name from its metadata.
            String name = mDriveService.files().get(fileId).execute().getName();
            String contentString;

            try (InputStream is = mDriveService.files().get(fileId).executeMediaAsInputStream();
                 BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
                StringBuilder stringBuilder = new StringBuilder();
                char[] buffer = new char[1024];
                int len;

                while ((len = reader.read(buffer)) != -1) {
                    stringBuilder.append(buffer, 0, len);
                }
                contentString = stringBuilder.toString();
            }

            return Pair.create(name, contentString);
        });
    }

    /**
     * Uploads the local file at {@code filePath} to Drive under the name {@code Title}.
     */
    public Task<Void> createsaveFile(String Title, String filePath,String Type) {
        return Tasks.call(mExecutor, () -> {

            File metadata = new File()
                    .setName(Title);

            java.io.File filetosave = new java.io.File(filePath);
            FileContent mediaContent = new FileContent(Type, filetosave);
            mDriveService.files().create(metadata, mediaContent).execute();
            return null;
        });
    }



    /**
     * Returns a {@link FileList} of the files in the "drive" space that this app can see.
     */
    public Task<FileList> queryFiles() {
        return Tasks.call(mExecutor, () ->
                mDriveService.files().list().setSpaces("drive").execute());
    }

    /**
     * Returns an {@link Intent} for opening the Storage Access Framework file picker.
     */
    public Intent createFilePickerIntent(String Type) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(Type);

        return intent;
    }

    /**
     * Opens a file from its {@code uri} returned from the Storage Access Framework file picker
     * initiated by {@link #createFilePickerIntent(String)}.
     */
    public Task<Pair<String, InputStream>> openFileUsingStorageAccessFramework(
            ContentResolver contentResolver, Uri uri) {
        return Tasks.call(mExecutor, () -> {
            String name;
            try (Cursor cursor = contentResolver.query(uri, null, null, null, null)) {
                if (cursor == null || !cursor.moveToFirst()) {
                    throw new IOException("Empty cursor returned for file.");
                }

                // Retrieve the file's name
                name = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
            }
            InputStream is = contentResolver.openInputStream(uri);

            return Pair.create(name, is);
        });
    }
}
