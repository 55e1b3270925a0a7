/*
 * Backs up and restores the app's database through Google Drive after a Google sign-in. onCreate
 * disables both buttons and starts sign-in. The answer comes back through onActivityResult to
 * handleSignInResult, which enables the buttons and builds the DriveServiceHelper that every later
 * Drive call needs. Loading asks for confirmation, opens a picker filtered to collector/db, and
 * copies the chosen file over the local database by way of a temporary .part file. Saving shows a
 * progress dialog and uploads collector.db from the data folder under a day-month-year title, then
 * hides the dialog when the upload task completes.
 */
package an.osintsev.collector;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.drive.Drive;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Collections;

public class SaveDrive  extends Activity {

    // Настройки
    private SharedPreferences mSettings;
    // Идентификатор прогрессбара
    ProgressBar myProgressBar;
    private Button Load;
    private Button Save;
    /**
     * One shared JSON factory serves every Drive client this class builds.
     */
    private static final JsonFactory JSON_FACTORY = JacksonFactory.getDefaultInstance();
    /**
     * Null until sign-in succeeds. openFilePicker and openFileFromFilePicker do nothing while it
     * is null, but the save path calls it directly.
     */
    private DriveServiceHelper mDriveServiceHelper;

    private final String TAG = "google-drive";
    // путь загрузки базы
    private int path = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.savedrop);
        // настройки программы
        mSettings = getSharedPreferences(getResources().getString(R.string.APP_PREFERENCES), MODE_PRIVATE);
        // A value of 0 puts the database in the app's database folder. Any other value, including
        // the default -1, puts it in the app-specific external files folder. Both load and save
        // choose their folder from this value.
        path = mSettings.getInt(getResources().getString(R.string.APP_PREFERENCES_BASE_PATH), -1);
        setTitle("Google Drive");
        // Панель прогресса
        myProgressBar = (ProgressBar) findViewById(R.id.progressSave);
        myProgressBar.setVisibility(View.GONE); // Управляем видимостью

        Save = (Button) findViewById(R.id.butSaveDrop);
        Load = (Button) findViewById(R.id.butLoadDrop);

        // Both buttons stay off until handleSignInResult succeeds, because both lead to
        // mDriveServiceHelper, and the save path uses it without a null check.
        Load.setEnabled(false);
        Save.setEnabled(false);

        // Sign-in starts every time the activity is created, and its answer arrives in
        // onActivityResult under RC_SIGN_IN.
        requestSignIn();

    }


    /**
     * Запрос на вход в гугл аккаунт
     */
        private void requestSignIn () {
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions signInOptions =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .requestScopes(new Scope("https://www.googleapis.com/auth/drive.file"))
                        .build();
        // Build a GoogleSignInClient with the options specified by signInOptions.
        GoogleSignInClient client = GoogleSignIn.getClient(this, signInOptions);

        // The result of the sign-in Intent is handled in onActivityResult.
        startActivityForResult(client.getSignInIntent(),  MyCode.RC_SIGN_IN);
    }

    /**
     * Handles the {@code result} of a completed sign-in activity initiated from {@link
     * #requestSignIn()}.
     */
    private void handleSignInResult (Intent result){
        // The account task resolves asynchronously. On success it enables the buttons and builds
        // the Drive client with the same drive.file scope asked for at sign-in. On failure it only
        // shows an alert, so both buttons stay disabled.
        GoogleSignIn.getSignedInAccountFromIntent(result)
                .addOnSuccessListener(googleAccount -> {
                    Load.setEnabled(true);
                    Save.setEnabled(true);

                    // Use the authenticated account to sign in to the Drive service.
                    GoogleAccountCredential credential =
                            GoogleAccountCredential.usingOAuth2(
                                    this, Collections.singleton("https://www.googleapis.com/auth/drive.file"));
                    // Binds the credential to the signed-in account, so Drive requests run as that
                    // user.
                    credential.setSelectedAccount(googleAccount.getAccount());
                    Drive googleDriveService =
                            new Drive.Builder(
                                    AndroidHttp.newCompatibleTransport(),
                                    JSON_FACTORY,
                                    credential)
                                    .setApplicationName(getResources().getString(R.string.app_name))
                                    .build();

                    // The DriveServiceHelper encapsulates all REST API and SAF functionality.
                    // Its instantiation is required before handling any onClick actions.
                    mDriveServiceHelper = new DriveServiceHelper(googleDriveService);
                })
                .addOnFailureListener(e -> {MyCode.alert(e.toString(), this);});
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // Only the picker and sign-in request codes are handled. A result that is not RESULT_OK,
        // or one without data, is ignored, so a cancelled sign-in leaves the buttons disabled.
        switch (requestCode) {
            case MyCode.REQUEST_CODE_OPENDRIVE:
                // Выбран файл базы на диске
                if (resultCode == Activity.RESULT_OK && resultData != null) {
                    Uri uri = resultData.getData();
                    if (uri != null) {
                        openFileFromFilePicker(uri);
                    }
                }
                break;
            case MyCode.RC_SIGN_IN:
                if (resultCode == Activity.RESULT_OK && resultData != null) {
                    handleSignInResult(resultData);
                }
                break;
        }
    }

    /**
     * Opens a file from its {@code uri} returned from the Storage Access Framework file picker
     * initiated by {@link #openFilePicker()}.
     */
    private void openFileFromFilePicker(Uri uri) {
        if (mDriveServiceHelper != null) {
            mDriveServiceHelper.openFileUsingStorageAccessFramework(getContentResolver(), uri)
                    .addOnSuccessListener(nameAndContent -> {
                        // The second element of the result is the file content. Try-with-resources
                        // closes it whether the copy succeeds or fails.
                        try (InputStream inputStream = nameAndContent.second) {
                                String datapath ;
                                if(path==0)
                                    datapath= getDatabasePath(getResources().getString(R.string.DB_NAME)).getParent();
                                else
                                    datapath=getExternalFilesDir(null).getAbsolutePath();

                                // Everything is written to a .part file first, so the existing
                                // database is replaced only after the whole download is written.
                                // If reading fails partway, the old file is left as it was.
                                File part = new File(datapath, getResources().getString(R.string.DB_NAME) + ".part");
                                try (FileOutputStream fos = new FileOutputStream(part)) {
                                byte[] buffer = new byte[1024];
                                int len = 0;
                                // Copies in 1024-byte chunks until read returns -1 at the end of
                                // the stream.
                                while ((len = inputStream.read(buffer)) > 0) {
                                    fos.write(buffer, 0, len);
                                }
                                fos.flush();
                                }
                                // renameTo signals failure by returning false rather than
                                // throwing, so it is turned into an IOException to reach the same
                                // alert path.
                                if (!part.renameTo(new File(datapath, getResources().getString(R.string.DB_NAME))))
                                    throw new IOException("Cannot replace " + getResources().getString(R.string.DB_NAME));
                        } catch (IOException e) {
                            Log.e(getClass().toString(),"Load drive error");
                            MyCode.alert(e.toString(), this);
                            // Returning here skips the success toast, which is shown only after
                            // the rename succeeds.
                            return;
                        }
                         Toast.makeText(this,  getResources().getString(R.string.msg_load), Toast.LENGTH_LONG).show();
                    })
                    .addOnFailureListener(e -> {
                        MyCode.alert(e.toString(), this);
                    });
        }
    }

    /**
     * Opens a file Picker for "collector/db" files.
     *
     * <p>The result of this activity is handled in {@link #onActivityResult(int, int, Intent)}.
     */
    private void openFilePicker() {
        if (mDriveServiceHelper != null) {
            // The picker is filtered to the collector/db MIME type, the same type the save path
            // gives its uploads.
            Intent pickerIntent = mDriveServiceHelper.createFilePickerIntent("collector/db");

            // The result of the SAF Intent is handled in onActivityResult.
            startActivityForResult(pickerIntent,  MyCode.REQUEST_CODE_OPENDRIVE);
        }
    }

    /**
     * Кнопка сохрания
     */
    public void onClickSave(View view) {new save_drive().execute();}

    //Нажатие на кнопку Загрузить
    public void onClickLoad(View view) {
        // Restoring overwrites the local database, so the picker opens only after the user
        // confirms; choosing No closes the dialog and does nothing.
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.backup))
                .setMessage(getResources().getString(R.string.tLoadDrop))
                .setNegativeButton(android.R.string.no, null)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        openFilePicker();
                    }
                }).create().show();
    }

    /**
     * Вспомогательный класс для сохранения данных
     */

    private class save_drive extends AsyncTask<Void, Void, Void> {
        /**
         * Shown in onPreExecute and dismissed by the complete listener on the upload task.
         */
        ProgressDialog WaitingDialog;
        // При сохранении зоздаем новый диалог в котором сообщаем о процессе сохранения
        @Override
        protected void onPreExecute()
        {
            if(WaitingDialog == null)
                WaitingDialog = ProgressDialog.show(SaveDrive.this, getResources().getString(R.string.savehead),
                        getResources().getString(R.string.createbody), true);
        }
        // При завершении сохранения данных прячем диалог о сохранении
        @Override
        protected void onPostExecute(Void position)
        {
            // doInBackground does no work, so this runs on the main thread right after
            // onPreExecute and starts the upload there. The outcome comes back through the
            // listeners on the returned task.
            Log.i(TAG, "Creating new contents.");
            String datapath ;
            if(path==0)
                datapath= getDatabasePath(getResources().getString(R.string.DB_NAME)).getParent();
            else
                datapath=getExternalFilesDir(null).getAbsolutePath();
            Calendar cal = Calendar.getInstance();
            // Calendar.MONTH counts from 0, hence the +1. For day 5 with month index 2, the title
            // starts collector_5_3_ followed by the year.
            String calmonth= Integer.toString(cal.get(Calendar.MONTH)+1);
            String title="collector_"+cal.get(Calendar.DAY_OF_MONTH) + "_" +calmonth + "_" + cal.get(Calendar.YEAR);
            // Uploads collector.db from the chosen folder under the dated title as collector/db.
            // The complete listener runs on success and on failure, so the progress dialog is
            // hidden either way before the alert or toast appears.
            mDriveServiceHelper.createsaveFile(title,  datapath+"/collector.db", "collector/db")
                    .addOnCompleteListener(task -> {
                                // Скрываем объект WaitingForm, когда загрузка закончена
                                if(WaitingDialog != null && WaitingDialog.isShowing())
                                    WaitingDialog.dismiss();
                            }
                    )
                    .addOnSuccessListener(fileId -> {
                                MyCode.alert(getResources().getString(R.string.msg_save2),SaveDrive.this);
                            }
                    )
                    .addOnFailureListener(exception -> {
                                // Only reports the error; the dialog has already been handled by
                                // the complete listener.
                                Toast.makeText(SaveDrive.this,  exception.toString(), Toast.LENGTH_LONG).show();
                            }
                    );
        }
        @Override
        protected Void doInBackground(Void... voids) {
            // No work runs off the main thread here; the upload starts in onPostExecute.
            return null;
        }
    }
}
