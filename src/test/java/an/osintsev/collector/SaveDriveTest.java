/*
 * Tests for the Drive backup screen. signIn() hands SaveDrive a signed-in account through
 * receiveResult, the way the sign-in screen would, and waits until the save and load buttons
 * become enabled. The backup test swaps in a recording DriveServiceHelper to check the dated
 * title, the database path and the type it sends. DriveServiceHelper.readFile is checked against a
 * mocked HTTP transport, and restore is driven through the document picker with streams registered
 * on the shadow content resolver. Because SaveDrive hands work to background threads, waitFor
 * polls with short sleeps and idles the main looper until a condition holds.
 */
package an.osintsev.collector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.widget.TextView;

import androidx.core.util.Pair;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.api.client.http.LowLevelHttpRequest;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.testing.http.MockHttpTransport;
import com.google.api.client.testing.http.MockLowLevelHttpRequest;
import com.google.api.client.testing.http.MockLowLevelHttpResponse;
import com.google.api.services.drive.Drive;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** SaveDrive: sign-in as the host hands it back, backup to Drive (unreachable here), restore through the picker. */
@RunWith(RobolectricTestRunner.class)
public class SaveDriveTest {

  /**
   * The application context, used for string resources, preferences and the database path.
   */
  private final Context context = RuntimeEnvironment.getApplication();
  /**
   * The file name used both by the app's database helper and by getDatabasePath.
   */
  private final String dbName = context.getString(R.string.DB_NAME);

  @Before
  public void syncTasks() {
    // AsyncTask work runs inline; the work on other threads is still waited for with waitFor.
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
  }

  /** Runs the main looper until the work SaveDrive hands to background threads has come back. */
  private static void waitFor(BooleanSupplier done) throws InterruptedException {
    // At most 500 rounds of 10 ms, so a condition gets about five seconds before the test fails.
    for (int n = 0; n < 500 && !done.getAsBoolean(); n++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    // Checks the condition once more, so a timeout fails the test instead of returning quietly.
    assertTrue(done.getAsBoolean());
  }

  /** Opens SaveDrive and hands it the signed-in account the way Google's sign-in screen returns it. */
  private SaveDrive signIn() throws InterruptedException {
    // setup() starts the sign-in request; until an account arrives, backup stays disabled.
    SaveDrive drive = Robolectric.buildActivity(SaveDrive.class).setup().get();
    assertFalse(drive.findViewById(R.id.butSaveDrop).isEnabled());
    // The exact intent SaveDrive started for a result; receiveResult needs it to match the reply
    // to the request.
    Intent signIn = shadowOf(drive).getNextStartedActivityForResult().intent;
    // The extra key under which the sign-in library reads the account from the returned intent.
    Intent account = new Intent().putExtra("googleSignInAccount",
        GoogleSignInAccount.fromAccount(new Account("collector@example.com", "com.google")));
    shadowOf(drive).receiveResult(signIn, Activity.RESULT_OK, account);
    // The buttons are enabled only after the Drive helper has been built, which finishes off the
    // main thread.
    waitFor(() -> drive.findViewById(R.id.butSaveDrop).isEnabled());
    assertTrue(drive.findViewById(R.id.butLoadDrop).isEnabled());
    return drive;
  }

  @Test
  public void backupSendsDatedDatabaseToDriveWhichFailsInToast() throws Exception {
    // The database must exist before a backup can send it.
    MainListsTest.launch();  // first run: the database is made in device memory (path 0)
    SaveDrive drive = signIn();
    // Watch what SaveDrive hands to the DriveServiceHelper it built, then let the real Drive client run.
    Field helperField = SaveDrive.class.getDeclaredField("mDriveServiceHelper");
    Field serviceField = DriveServiceHelper.class.getDeclaredField("mDriveService");
    helperField.setAccessible(true);
    serviceField.setAccessible(true);
    List<String> sent = new ArrayList<>();
    helperField.set(drive, new DriveServiceHelper((Drive) serviceField.get(helperField.get(drive))) {
      @Override
      public Task<Void> createsaveFile(String title, String file, String type) {
        // Recorded as title, absolute path and type joined by bars, matching the expected string
        // below.
        sent.add(title + "|" + new File(file).getAbsolutePath() + "|" + type);
        return super.createsaveFile(title, file, type);
      }
    });

    drive.findViewById(R.id.butSaveDrop).performClick();
    // Any toast means the upload has ended, whether it worked or failed.
    waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

    Calendar cal = Calendar.getInstance();
    // Calendar.MONTH counts from zero, so one is added to give the usual month number; day, month
    // and year are joined by underscores after the prefix.
    String title = "collector_" + cal.get(Calendar.DAY_OF_MONTH) + "_" + (cal.get(Calendar.MONTH) + 1) + "_" + cal.get(Calendar.YEAR);
    assertEquals(title + "|" + context.getDatabasePath(dbName).getAbsolutePath() + "|collector/db", sent.get(0));
    // The upload asks Google's auth service for a token, which is missing here: the failure comes back in a toast.
    assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("GoogleAuthIOException"));
  }

  @Test
  public void readFileGivesNameAndContentsAsStored() throws Exception {
    // Requests asking for the file body (alt=media) get plain-text content; every other request
    // gets JSON metadata holding the file name.
    MockHttpTransport http = new MockHttpTransport() {
      @Override
      public LowLevelHttpRequest buildRequest(String method, String url) {
        boolean media = url.contains("alt=media");
        return new MockLowLevelHttpRequest(url).setResponse(new MockLowLevelHttpResponse()
            .setContentType(media ? "text/plain" : "application/json").setContent(media ? "first\nsecond\n" : "{\"name\":\"notes.txt\"}"));
      }
    };
    // No request initializer is given because the mocked transport needs no credentials.
    Task<Pair<String, String>> read = new DriveServiceHelper(new Drive.Builder(http, JacksonFactory.getDefaultInstance(), null)
        .setApplicationName("test").build()).readFile("f1");
    // readFile completes on a background thread, so the test waits for the Task before reading it.
    waitFor(read::isComplete);
    // first is the name from the metadata, second is the body with its newlines kept.
    assertEquals("notes.txt|first\nsecond\n", read.getResult().first + "|" + read.getResult().second);
  }

  @Test
  public void restoreCopiesPickedBackupOverDatabaseInDeviceMemory() throws Exception {
    // First run as the README starts it: the database goes to device memory (path 0).
    String first = MainListsTest.rows(MainListsTest.launch()).get(0);
    // 0 is the stored base path for device memory; the -1 default would show that the preference
    // was never set.
    assertEquals(0, context.getSharedPreferences(context.getString(R.string.APP_PREFERENCES), 0)
        .getInt(context.getString(R.string.APP_PREFERENCES_BASE_PATH), -1));
    // A backup in which that collection is renamed.
    File backupFile = File.createTempFile("backup", ".db");
    // The backup is a copy of the live database in which the first collection is renamed, so a
    // successful restore can be detected by that name alone.
    Files.copy(context.getDatabasePath(dbName).toPath(), backupFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
    SQLiteDatabase db = SQLiteDatabase.openDatabase(backupFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    db.execSQL("update collections set name=? where name=?", new Object[] {"Backup coins", first});
    db.close();
    byte[] backup = Files.readAllBytes(backupFile.toPath());

    SaveDrive drive = signIn();
    // Each restore uses its own document id, so the streams registered for one URI do not serve
    // the other.
    restore(drive, "7", new ByteArrayInputStream(backup));
    waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

    assertEquals(context.getString(R.string.msg_load), ShadowToast.getTextOfLatestToast());
    // Launching the list again reads the file that the restore wrote.
    List<String> rows = MainListsTest.rows(MainListsTest.launch());
    assertTrue(rows.toString(), rows.contains("Backup coins"));
    assertFalse(rows.contains(first));

    // a picked file that can't be read: the error is shown and the database stays as it was
    restore(drive, "8", new InputStream() {
      public int read() throws IOException {
        throw new IOException("connection lost");
      }
    });
    // The failure is reported in a dialog whose message includes the exception text.
    waitFor(() -> ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
        && ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString().contains("connection lost"));
    // Only the first restore's success toast has been shown, so the failed restore added no toast
    // of its own.
    assertEquals(1, ShadowToast.shownToastCount());
    // The lists match before and after, so a failed read leaves the database untouched.
    assertEquals(rows, MainListsTest.rows(MainListsTest.launch()));
  }

  /** the restore button, its question answered yes, and the picker's answer: a Drive document with the given stream */
  private static void restore(SaveDrive drive, String id, InputStream in) {
    // The restore button first asks for confirmation; answering yes starts the document picker.
    drive.findViewById(R.id.butLoadDrop).performClick();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Lets the picker request be started before it is read.
    shadowOf(Looper.getMainLooper()).idle();
    Intent pick = shadowOf(drive).getNextStartedActivityForResult().intent;
    assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
    assertEquals("collector/db", pick.getType());

    // A document URI in the Drive storage provider's form, with the given id at the end.
    Uri doc = Uri.parse("content://com.google.android.apps.docs.storage/document/acc%3D1%3Bdoc%3D" + id);
    // Answers the display-name query for the picked document with a backup-style file name.
    RoboCursor meta = new RoboCursor();
    meta.setColumnNames(Arrays.asList(OpenableColumns.DISPLAY_NAME));
    meta.setResults(new Object[][] {{"collector_1_2_2026"}});
    shadowOf(drive.getContentResolver()).setCursor(doc, meta);
    shadowOf(drive.getContentResolver()).registerInputStream(doc, in);
    // Hands the picked document back as the picker would, which starts the copy over the database.
    shadowOf(drive).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(doc));
  }
}
