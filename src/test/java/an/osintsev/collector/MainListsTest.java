/*
 * Covers the catalogue screens the launcher leads to: MainActivity's list of catalogues and
 * GroupActivity's folders. It also covers adding, editing, deleting, importing and moving
 * catalogues, the settings and drawer entries, and the error text shown when the database can't be
 * used. Each flow is driven by results handed back to the calling activity: next takes the intent
 * a click started, answer returns a result code with extras from extras(), and rows re-reads the
 * list. Tests set up rows and count what the screens wrote through their own ExternalDbOpenHelper.
 * AsyncTasks run inline, so lists are loaded by the time a screen's setup returns.
 */
package an.osintsev.collector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import com.google.android.material.navigation.NavigationView;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ru")
public class MainListsTest {

    /**
     * The application all tests share, used for resources, preferences and the database path.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void syncTasks() {
        // AsyncTasks run on the calling thread, so their loading ends inside setup or the click
        // that started them.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** the launcher intent starts Main, which starts the list; a first run's storage question gets its offered answer */
    static Activity launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The launcher intent starts Main; next takes the list activity Main started and open
        // builds it.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity main = Robolectric.buildActivity(Main.class, launcher).setup().get();
        return open(next(main).intent);
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws Exception {
        // The class comes from the intent's component name, so one helper opens MainActivity or
        // GroupActivity, whichever Main chose.
        Activity a = Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        idle();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // Only a showing dialog with a list view is answered, here the storage question; its
        // positive button takes the choice already marked, and progress dialogs are left alone.
        if (ask != null && ask.isShowing() && ask.getListView() != null) {
            ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
        }
        return a;
    }

    private static ListView list(Activity a) {
        // Both MainActivity and GroupActivity use listCollection for their list.
        return a.findViewById(R.id.listCollection);
    }

    static List<String> rows(Activity a) {
        ListView lv = list(a);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            // GroupActivity's rows name their item in nameGroup, the other lists in nameTable.
            TextView name = row.findViewById(a instanceof GroupActivity ? R.id.nameGroup : R.id.nameTable);
            names.add(name.getText().toString());
        }
        return names;
    }

    /** the round buttons an activity put over its content, in the order it made them */
    private static List<FloatingActionButton> fabs(Activity a) {
        List<FloatingActionButton> found = new ArrayList<>();
        // Scans only the direct children of the content frame, in child order; in these tests
        // index 0 is the add button and index 1 the "$" button.
        ViewGroup content = a.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++)
            if (content.getChildAt(i) instanceof FloatingActionButton) found.add((FloatingActionButton) content.getChildAt(i));
        return found;
    }

    private static void longTap(Activity a, int position) {
        ListView lv = list(a);
        // Calls the listener directly with a null view, passing the position as the id as well.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, position, position);
    }

    /** the activity started last (Robolectric keeps each start in two lists: both are taken) */
    private static ShadowActivity.IntentForResult next(Activity a) {
        shadowOf(a).getNextStartedActivity();
        // Draining both lists keeps a later call from seeing this start again; null comes back
        // when nothing was started, which tests check with assertNull.
        return shadowOf(a).getNextStartedActivityForResult();
    }

    private static void answer(Activity a, ShadowActivity.IntentForResult started, int code, Intent data) {
        // Delivers the result as if the started screen had finished, then idles so the handler's
        // work lands.
        shadowOf(a).receiveResult(started.intent, code, data);
        idle();
    }

    private static Intent extras(Object... pairs) {
        Intent i = new Intent();
        // Pairs of key suffix and value: extras("edit", 0, "position", 2) gives int extras
        // an.osintsev.collector.edit = 0 and an.osintsev.collector.position = 2.
        for (int k = 0; k < pairs.length; k += 2) {
            // Unboxing selects putExtra(String, int), so the receiver's getIntExtra finds the
            // value; any other value is cast to String.
            if (pairs[k + 1] instanceof Integer) i.putExtra("an.osintsev.collector." + pairs[k], (int) (Integer) pairs[k + 1]);
            else i.putExtra("an.osintsev.collector." + pairs[k], (String) pairs[k + 1]);
        }
        return i;
    }

    private static void drawer(Activity a, int id) {
        NavigationView nav = a.findViewById(R.id.nav_view);
        ((NavigationView.OnNavigationItemSelectedListener) a).onNavigationItemSelected(nav.getMenu().findItem(id));
    }

    private void exec(String sql) {
        // Opens its own helper on the app's database file and closes it after the one statement.
        ExternalDbOpenHelper helper = new ExternalDbOpenHelper(app, app.getString(R.string.DB_NAME));
        helper.openDataBase().execSQL(sql);
        helper.close();
    }

    private int count(String sql) {
        // Returns the first column of the first row as an int, for count(*) queries.
        ExternalDbOpenHelper helper = new ExternalDbOpenHelper(app, app.getString(R.string.DB_NAME));
        Cursor c = helper.openDataBase().rawQuery(sql, null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        helper.close();
        return n;
    }

    @Test
    public void firstRunBuildsTheDatabaseListsSearchesAndOpensASeries() throws Exception {
        Activity a = launch();
        assertTrue(a instanceof MainActivity);
        // The first run creates the database file and stores 0 as the base path, the answer the
        // storage question offered.
        assertTrue(app.getDatabasePath(app.getString(R.string.DB_NAME)).exists());
        assertEquals(0, app.getSharedPreferences(app.getString(R.string.APP_PREFERENCES), 0).getInt(app.getString(R.string.APP_PREFERENCES_BASE_PATH), -1));
        // The two packaged catalogues, in this order.
        assertEquals("[Монеты регулярного чекана 1997–2009, Памятные 10 рублей (биметалл)]", rows(a).toString());

        Toolbar bar = a.findViewById(R.id.toolbar);
        ((SearchView) bar.getMenu().findItem(R.id.menu_search).getActionView()).setQuery("ПАМЯТНЫЕ", false);
        assertEquals("[Памятные 10 рублей (биметалл)]", rows(a).toString());

        // Position 0 of the filtered list is the second catalogue, which is why id_collection is
        // 2.
        list(a).performItemClick(null, 0, 0);
        Intent series = next(a).intent;
        assertEquals(SeriesActivity.class.getName(), series.getComponent().getClassName());
        assertEquals(2, series.getIntExtra("an.osintsev.collector.id_collection", -1));
        assertEquals("Памятные 10 рублей (биметалл)", series.getStringExtra("an.osintsev.collector.inseries_name"));

        // the next start finds the database where it was put and asks nothing
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(MainActivity.class, next(Robolectric.buildActivity(Main.class).setup().get()).intent).setup();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
    }

    @Test
    public void addByHandUpToThreeOwnThenEditAndDelete() throws Exception {
        Activity a = launch();
        // The add button first asks how to add; newedit 0 picks adding by hand.
        fabs(a).get(0).performClick();
        ShadowActivity.IntentForResult add = next(a);
        assertEquals(EditeNew.class.getName(), add.intent.getComponent().getClassName());
        answer(a, add, 3001, extras("newedit", 0));
        ShadowActivity.IntentForResult form = next(a);
        assertEquals(CollectionEdit.class.getName(), form.intent.getComponent().getClassName());
        // Code 1 opens CollectionEdit for a new catalogue; its result 12 carries the name,
        // description and photo.
        assertEquals(1, form.intent.getIntExtra("an.osintsev.collector.code", -1));
        answer(a, form, 12, extras("name", "Мои монеты", "description", "я", "foto", ""));
        assertEquals(3, rows(a).size());
        assertTrue(rows(a).contains("Мои монеты"));

        // three own catalogues: the free version adds no fourth
        fabs(a).get(0).performClick();
        // No screen is started; only the msg_full_main toast appears.
        assertNull(next(a));
        assertEquals(app.getString(R.string.msg_full_main), ShadowToast.getTextOfLatestToast());

        longTap(a, 0);
        // A long press opens EditeMain; its 9003 answer with edit 0 opens CollectionEdit with code
        // 0, to edit row 0.
        ShadowActivity.IntentForResult menu = next(a);
        assertEquals(EditeMain.class.getName(), menu.intent.getComponent().getClassName());
        answer(a, menu, 9003, extras("edit", 0, "position", 0));
        ShadowActivity.IntentForResult edit = next(a);
        assertEquals(0, edit.intent.getIntExtra("an.osintsev.collector.code", -1));
        // Result 11 carries the edited fields for the catalogue at the given position.
        answer(a, edit, 11, extras("position", 0, "name", "Регулярные", "description", "", "foto", ""));
        assertEquals("Регулярные", rows(a).get(0));

        longTap(a, 0);
        // Answer edit 1 means delete; the positive button of the confirmation removes the
        // catalogue from both the list and the table.
        answer(a, next(a), 9003, extras("edit", 1, "position", 0));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("[Памятные 10 рублей (биметалл), Мои монеты]", rows(a).toString());
        assertEquals(0, count("SELECT count(*) FROM collections WHERE name='Регулярные'"));
    }

    /** the add button, its "from a file" answer, and the system picker's document with the given contents */
    private void importXml(Activity a, InputStream in) {
        fabs(a).get(0).performClick();
        // newedit 1 picks adding from a file, which opens the system picker.
        answer(a, next(a), 3001, extras("newedit", 1));
        ShadowActivity.IntentForResult pick = next(a);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());
        Uri doc = Uri.parse("content://documents/picked.xml");
        // The resolver returns this stream when the activity opens the picked document URI.
        shadowOf(app.getContentResolver()).registerInputStream(doc, in);
        answer(a, pick, Activity.RESULT_OK, new Intent().setData(doc));
    }

    @Test
    public void addFromAnXmlFilePickedInTheSystemPicker() throws Exception {
        Activity a = launch();
        // The XML file is read by a path relative to the working directory of the test run.
        importXml(a, new FileInputStream("stubs/catalogserver/files/regular.xml"));
        assertTrue(rows(a).contains("Монеты России 1997–2009"));
        // Three coins are joined to the imported catalogue through its general rows.
        assertEquals(3, count("SELECT count(*) FROM monets, general, collections WHERE monets.id_general=general._id"
                + " AND general.id_collection=collections._id AND collections.name='Монеты России 1997–2009'"));
    }

    @Test
    public void anXmlFileWithApostrophesInItsNamesIsAddedWithItsCoins() throws Exception {
        Activity a = launch();
        // Apostrophes in both the catalogue and the coin names; the query at the end doubles the
        // apostrophe as SQL quoting requires, while the stored name keeps a single one.
        String xml = "<collections autor=\"\" foto=\"\" name=\"O'Neill\" sort_collection=\"0\"><general date=\"\" foto=\"\" name=\"Пенни\" sort=\"1\">"
                + "<monet name=\"St. Patrick's penny\" year=\"1680\" nominal=\"1\" price=\"0\" raritet=\"0\"/></general></collections>";
        importXml(a, new ByteArrayInputStream(xml.getBytes("UTF-8")));
        assertTrue(rows(a).contains("O'Neill"));
        assertEquals(1, count("SELECT count(*) FROM monets WHERE name='St. Patrick''s penny'"));
    }

    @Test
    public void foldersOpenEmptyWhenTheDatabaseCannotBeOpened() throws Exception {
        // Folder mode is on, so launch opens GroupActivity.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.APP_PREFERENCES_SHOWGROUP), true).commit();
        // Presets the storage choice to 0, the value the first run stores, so launch asks no
        // storage question.
        app.getSharedPreferences(app.getString(R.string.APP_PREFERENCES), 0).edit().putInt(app.getString(R.string.APP_PREFERENCES_BASE_PATH), 0).commit();
        // A directory at the database file's path keeps the file from being opened.
        assertTrue(app.getDatabasePath(app.getString(R.string.DB_NAME)).mkdirs());   // a folder where the file should be
        Activity groups = launch();
        // The folder list stays empty, and the toast begins with the errordb text.
        assertEquals("[]", rows(groups).toString());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.errordb)));
    }

    @Test
    public void readOnlyIsReleasedInTheFullVersionOnlyAndDollarOpensFullVersion() throws Exception {
        // A read-only catalogue is inserted before launch and ends up third, after the two
        // packaged ones.
        exec("INSERT INTO collections(name,readonly,unID) VALUES ('Готовый',1,'ready')");
        app.getSharedPreferences(app.getString(R.string.APP_PREFERENCES), 0).edit().putInt(app.getString(R.string.APP_PREFERENCES_BASE_PATH), 0).commit();
        Activity a = launch();
        // Read-only rows hide the pen icon.
        assertEquals(View.GONE, list(a).getAdapter().getView(2, null, list(a)).findViewById(R.id.iconpen).getVisibility());

        longTap(a, 2);
        // Without the full version, editing a read-only catalogue shows msg_readonly and starts
        // nothing.
        answer(a, next(a), 9003, extras("edit", 0, "position", 2));
        assertEquals(app.getString(R.string.msg_readonly), ShadowToast.getTextOfLatestToast());
        assertNull(next(a));

        // The "$" button opens FullVersion under request 4001.
        fabs(a).get(1).performClick();
        ShadowActivity.IntentForResult buy = next(a);
        assertEquals(FullVersion.class.getName(), buy.intent.getComponent().getClassName());
        assertEquals(4001, buy.requestCode);
        // The flag is set before the result comes back; even a cancelled result makes MainActivity
        // read it, and the "$" button hides.
        app.getSharedPreferences(app.getString(R.string.APP_PREFERENCES), 0).edit().putBoolean(app.getString(R.string.APP_PREFERENCES_TYPEMOZG), true).commit();
        answer(a, buy, Activity.RESULT_CANCELED, null);
        assertEquals(View.GONE, fabs(a).get(1).getVisibility());

        longTap(a, 2);
        answer(a, next(a), 9003, extras("edit", 0, "position", 2));
        // With the full version, editing a read-only catalogue asks first; accepting clears both
        // readonly and unID.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, count("SELECT count(*) FROM collections WHERE name='Готовый' AND readonly=0 AND unID=''"));
    }

    @Test
    public void foldersAddOpenMoveAndComeBackRefreshed() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.APP_PREFERENCES_SHOWGROUP), true).commit();
        Activity groups = launch();
        assertTrue(groups instanceof GroupActivity);
        // The packaged catalogue has one folder.
        assertEquals("[Современная Россия]", rows(groups).toString());

        fabs(groups).get(0).performClick();
        ShadowActivity.IntentForResult add = next(groups);
        assertEquals(GroupEdit.class.getName(), add.intent.getComponent().getClassName());
        // Result 12 from GroupEdit adds the folder to the end of the list.
        answer(groups, add, 12, extras("name", "Памятные", "foto", ""));
        assertEquals("[Современная Россия, Памятные]", rows(groups).toString());

        list(groups).performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult folder = next(groups);
        // Opening a folder uses request 9043; the folder screen has the folder's name as its title
        // and lists its two catalogues.
        assertEquals(9043, folder.requestCode);
        Activity inFolder = open(folder.intent);
        assertEquals("Современная Россия", inFolder.getTitle().toString());
        assertEquals(2, rows(inFolder).size());

        longTap(inFolder, 1);
        // Inside a folder, answer edit 0 starts MoveCatalog for a result.
        answer(inFolder, next(inFolder), 9003, extras("edit", 0, "position", 1));
        ShadowActivity.IntentForResult pick = next(inFolder);
        Activity mover = Robolectric.buildActivity(MoveCatalog.class, pick.intent).setup().get();
        ListView folders = mover.findViewById(R.id.gvMain);
        // The last row of the folder picker is "no folder".
        folders.performItemClick(null, folders.getAdapter().getCount() - 1, 0);   // "no folder"
        // MoveCatalog's own result code and intent are handed back, and the moved catalogue leaves
        // this folder's list.
        answer(inFolder, pick, shadowOf(mover).getResultCode(), shadowOf(mover).getResultIntent());
        assertEquals(1, rows(inFolder).size());

        inFolder.onBackPressed();
        // Going back returns 9053; handing that to the folder screen's caller makes it reload,
        // with an entry for catalogues outside any folder at the end.
        assertEquals(9053, shadowOf(inFolder).getResultCode());
        answer(groups, folder, 9053, shadowOf(inFolder).getResultIntent());
        assertEquals("[Современная Россия, Памятные, Без папки]", rows(groups).toString());
    }

    @Test
    public void settingsSwitchFoldersModeEditModeAndLanguage() throws Exception {
        Activity a = launch();
        drawer(a, R.id.set);
        ShadowActivity.IntentForResult set = next(a);
        // Settings open under request 8001.
        assertEquals(8001, set.requestCode);
        PreferenceActivity settings = (PreferenceActivity) Robolectric.buildActivity(SettingActivity.class, set.intent).setup().get();
        // The fourth entry of the screen is a group whose first item opens SaveDrive.
        PreferenceGroup backup = (PreferenceGroup) settings.getPreferenceScreen().getPreference(3);
        assertEquals(SaveDrive.class.getName(), backup.getPreference(0).getIntent().getComponent().getClassName());
        ((CheckBoxPreference) settings.findPreference(app.getString(R.string.APP_PREFERENCES_EDITECHECK))).setChecked(false);
        // Even a cancelled result makes MainActivity reread the settings; with only edit mode
        // changed, no screen is started.
        answer(a, set, Activity.RESULT_CANCELED, null);
        assertNull(next(a));
        longTap(a, 0);
        // With editing off, a long press shows msg_editemode instead of the menu.
        assertEquals(app.getString(R.string.msg_editemode), ShadowToast.getTextOfLatestToast());

        drawer(a, R.id.set);
        set = next(a);
        settings = (PreferenceActivity) Robolectric.buildActivity(SettingActivity.class, set.intent).setup().get();
        ((CheckBoxPreference) settings.findPreference(app.getString(R.string.APP_PREFERENCES_SHOWGROUP))).setChecked(true);
        ((ListPreference) settings.findPreference(app.getString(R.string.APP_PREFERENCES_TYPELANG))).setValue("1");
        answer(a, set, Activity.RESULT_CANCELED, null);
        // Turning folders on makes MainActivity start GroupActivity and finish itself.
        assertEquals(GroupActivity.class.getName(), next(a).intent.getComponent().getClassName());
        assertTrue(a.isFinishing());

        Activity groups = launch();
        assertTrue(groups instanceof GroupActivity);
        // The English-like title shows the language setting wins over the test's ru qualifier.
        assertEquals("Collector", groups.getTitle().toString());
    }

    @Test
    public void aboutLegendVkReadyCataloguesAndTheDatabaseErrorText() throws Exception {
        Activity a = launch();
        drawer(a, R.id.mhelp);
        Activity about = Robolectric.buildActivity(AboutActivity.class, next(a).intent).setup().get();
        // The version line is built from BuildConfig.VERSION_NAME.
        assertEquals("Версия " + BuildConfig.VERSION_NAME, ((TextView) about.findViewById(R.id.textVer)).getText().toString());
        ((ViewGroup) about.findViewById(R.id.textVer).getParent()).getChildAt(2).performClick();
        // The third child next to the version text opens AboutCollection.
        assertEquals(AboutCollection.class.getName(), next(about).intent.getComponent().getClassName());

        drawer(a, R.id.vkontakt);
        Intent vk = next(a).intent;
        assertEquals(Intent.ACTION_VIEW, vk.getAction());
        // The VK entry is a view intent on the http_vk address.
        assertEquals(app.getString(R.string.http_vk), vk.getDataString());

        drawer(a, R.id.google);
        // The Google entry opens the sign-in hub.
        assertEquals(GoogleSignInActivity.class.getName(), next(a).intent.getComponent().getClassName());

        drawer(a, R.id.readycatalog);
        ShadowActivity.IntentForResult ready = next(a);
        assertEquals(LoadActivity.class.getName(), ready.intent.getComponent().getClassName());
        // Ready catalogues open LoadActivity with id_group 0.
        assertEquals(0, ready.intent.getIntExtra("an.osintsev.collector.id_group", -1));
        // Dropping the table makes the list reload after the result fail.
        exec("DROP TABLE collections");
        answer(a, ready, Activity.RESULT_OK, new Intent());
        // The failure surfaces as a toast beginning with the errordb text.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.errordb)));
    }
}
