/*
 * Exports one collection from the SQLite database to an XML file that the user picks through the
 * system document creator. button_Click checks that a file name was typed and launches
 * ACTION_CREATE_DOCUMENT. onActivityResult then reads the collection's header, its series rows
 * and, for each series, its item rows, and builds a DOM tree with a "collections" root, "general"
 * children and "monet" grandchildren. Each fill method opens its own connection, chosen by the
 * stored path preference, writes into shared fields and closes it through CloseDB. The tree is
 * serialized into a File returned by FileUtil.from and then copied byte by byte into the chosen
 * document's output stream.
 */
package an.osintsev.collector;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SaveXML extends Activity {

    /**
     * Source of the file name; button_Click refuses to open the save dialog while its text is
     * empty.
     */
    EditText file;
    /**
     * Shows the external storage directory joined with DIR_SD; in this class that joined path is
     * only displayed and is not used when the file is written.
     */
    TextView textPath;
    /**
     * Created anew at the start of each fill method and set back to null by CloseDB, so it is
     * non-null only while one query is running.
     */
    private ExternalDbOpenHelper dbOpenHelper;
    private SQLiteDatabase database;
    /**
     * Stays null if fillDataGeneral fails before creating the list; onActivityResult treats null
     * as "nothing to export" and finishes.
     */
    private ArrayList<General> general;
    /**
     * Replaced by every fillDataMonet call, so it holds only the items of the series most recently
     * queried; onActivityResult reads it right after each call.
     */
    private ArrayList<Monet> monetlist;
    final String DIR_SD = "MyCollections/XML";
    private ProgressBar myProgressBar;
    /**
     * The collections._id passed by the launching intent, or -1 when the extra is missing; it is
     * concatenated into the WHERE clauses of fillDataMain and fillDataGeneral.
     */
    private Integer idposition = -1;
    /**
     * Header values filled by fillDataMain; they stay "" if no collection row matches, and the
     * root attributes are then written empty.
     */
    private String NameCollection = "", NameAutor = "", NameFoto = "";
    /**
     * path 0 selects the two-argument ExternalDbOpenHelper constructor, and any other value,
     * including the default -1, selects the three-argument one.
     */
    private int SortCollection = 0,path=-1;
    private SharedPreferences mSettings;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xml_save);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Read before anything else, because every later query depends on this id.
        idposition = getIntent().getIntExtra("an.osintsev.collector.position", -1);
        myProgressBar = (ProgressBar) findViewById(R.id.progressXML);
        myProgressBar.setVisibility(View.GONE);
        mSettings = getSharedPreferences(getResources().getString(R.string.APP_PREFERENCES), MODE_PRIVATE);
        // The same preference decides which helper constructor all three fill methods use.
        path= mSettings.getInt(getResources().getString(R.string.APP_PREFERENCES_BASE_PATH), -1);
        file = (EditText) findViewById(R.id.e_file);
        textPath = (TextView) findViewById(R.id.textPath);
        setTitle(getResources().getString(R.string.action_xml));
        // Example: with external storage at /storage/emulated/0 the label reads
        // /storage/emulated/0/MyCollections/XML.
        textPath.setText(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + DIR_SD);
    }

    /**
     * Loads name, author, photo and sort order of the one collection into the header fields; on
     * any Throwable it shows a toast and leaves the fields as they were.
     */
    private void fillDataMain() {
        try {
            if (path==0) {
                dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME));
            }
            else {
                dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME), 0);
            }
            database = dbOpenHelper.openDataBase();
            // idposition is an int, so the concatenated clause can contain only digits and an
            // optional minus sign.
            String sql = "select name,autor,foto,sort from collections  WHERE _id=" + Integer.toString(idposition);
            Cursor c = database.rawQuery(sql, null);
            // With a matching _id the loop runs at most once in practice; if several rows matched,
            // the last row's values would win.
            while (c.moveToNext()) {
                // NULL columns become "" because these values are passed directly to Attr.setValue
                // when the XML is built.
                this.NameCollection = c.getString(c.getColumnIndex("name")) != null ? c.getString(c.getColumnIndex("name")) : "";
                this.NameAutor = c.getString(c.getColumnIndex("autor")) != null ? c.getString(c.getColumnIndex("autor")) : "";
                this.NameFoto = c.getString(c.getColumnIndex("foto")) != null ? c.getString(c.getColumnIndex("foto")) : "";
                this.SortCollection = c.getInt(c.getColumnIndex("sort"));
            }
            c.close();
        } catch (Throwable e) {
            Toast.makeText(this, getResources().getString(R.string.errordb) + e.toString(), Toast.LENGTH_LONG).show();
        }
        // Placed after the catch so the connection is released whether the query succeeded or
        // threw.
        CloseDB();
    }

    /**
     * Collects every row of monets whose id_general equals the given series _id into a fresh
     * monetlist; it opens and closes its own connection on every call.
     */
    private void fillDataMonet(int idgeneral) {
        try {
            if (path==0) {
                dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME));
            }
            else {
                dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME), 0);
            }
            database = dbOpenHelper.openDataBase();
            // A new list is created before the query, so items from the previous series never
            // carry over into this one.
            monetlist = new ArrayList<Monet>();
            String sql = "select * from monets  WHERE id_general=" + Integer.toString(idgeneral);
            Cursor c = database.rawQuery(sql, null);
            while (c.moveToNext()) {
                Monet m = new Monet();
                m.name = c.getString(c.getColumnIndex("name")) != null ? c.getString(c.getColumnIndex("name")) : "";
                m.year = c.getString(c.getColumnIndex("year")) != null ? c.getString(c.getColumnIndex("year")) : "";
                m.nominal = c.getString(c.getColumnIndex("nominal")) != null ? c.getString(c.getColumnIndex("nominal")) : "";
                m.dvor = c.getString(c.getColumnIndex("dvor")) != null ? c.getString(c.getColumnIndex("dvor")) : "";
                m.price = c.getString(c.getColumnIndex("price")) != null ? c.getString(c.getColumnIndex("price")) : "";
                m.img_revers = c.getString(c.getColumnIndex("pic_revers")) != null ? c.getString(c.getColumnIndex("pic_revers")) : "";
                m.img_avers = c.getString(c.getColumnIndex("pic_avers")) != null ? c.getString(c.getColumnIndex("pic_avers")) : "";
                m.size = c.getString(c.getColumnIndex("size")) != null ? c.getString(c.getColumnIndex("size")) : "";
                m.massa = c.getString(c.getColumnIndex("massa")) != null ? c.getString(c.getColumnIndex("massa")) : "";
                m.diametr = c.getString(c.getColumnIndex("diametr")) != null ? c.getString(c.getColumnIndex("diametr")) : "";
                m.tolshcina = c.getString(c.getColumnIndex("tolshcina")) != null ? c.getString(c.getColumnIndex("tolshcina")) : "";
                // The database column is "gurt", but the value is stored in edge and exported
                // under the attribute name "edge".
                m.edge = c.getString(c.getColumnIndex("gurt")) != null ? c.getString(c.getColumnIndex("gurt")) : "";
                m.splav = c.getString(c.getColumnIndex("splav")) != null ? c.getString(c.getColumnIndex("splav")) : "";
                m.tiraz = c.getString(c.getColumnIndex("tiraz")) != null ? c.getString(c.getColumnIndex("tiraz")) : "";
                m.katalog = c.getString(c.getColumnIndex("katalog")) != null ? c.getString(c.getColumnIndex("katalog")) : "";
                m.datevipusk = c.getString(c.getColumnIndex("date_vipusk")) != null ? c.getString(c.getColumnIndex("date_vipusk")) : "";
                m.reverslegend = c.getString(c.getColumnIndex("revers")) != null ? c.getString(c.getColumnIndex("revers")) : "";
                m.aversgend = c.getString(c.getColumnIndex("avers")) != null ? c.getString(c.getColumnIndex("avers")) : "";
                m.info = c.getString(c.getColumnIndex("info")) != null ? c.getString(c.getColumnIndex("info")) : "";
                m.memo1 = c.getString(c.getColumnIndex("memo1")) != null ? c.getString(c.getColumnIndex("memo1")) : "";
                m.memo2 = c.getString(c.getColumnIndex("memo2")) != null ? c.getString(c.getColumnIndex("memo2")) : "";
                m.myprice = c.getString(c.getColumnIndex("myprice")) != null ? c.getString(c.getColumnIndex("myprice")) : "";
                m.raritet = c.getString(c.getColumnIndex("raritet")) != null ? c.getString(c.getColumnIndex("raritet")) : "";
                m.http = c.getString(c.getColumnIndex("http")) != null ? c.getString(c.getColumnIndex("http")) : "";
                monetlist.add(m);
            }
            c.close();
        } catch (Throwable e) {
            Toast.makeText(this, getResources().getString(R.string.errordb) + e.toString(), Toast.LENGTH_LONG).show();
        }
        CloseDB();
    }

    /**
     * Loads every series row of the selected collection into general, keeping _id so
     * onActivityResult can fetch each series' items afterwards.
     */
    private void fillDataGeneral() {
        try {
            if (path==0) {
                dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME));
            }
            else {
                dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME), 0);
            }
            database = dbOpenHelper.openDataBase();
            general = new ArrayList<General>();
            String sql = "select _id,name,date,foto,sort from general  WHERE id_collection=" + Integer.toString(idposition);
            Cursor c = database.rawQuery(sql, null);
            while (c.moveToNext()) {
                General g = new General();
                // _id is only used as the key for fillDataMonet; it is not written to the XML.
                g._id = c.getInt(c.getColumnIndex("_id"));
                g.name = c.getString(c.getColumnIndex("name")) != null ? c.getString(c.getColumnIndex("name")) : "";
                g.date = c.getString(c.getColumnIndex("date")) != null ? c.getString(c.getColumnIndex("date")) : "";
                g.foto = c.getString(c.getColumnIndex("foto")) != null ? c.getString(c.getColumnIndex("foto")) : "";
                g.sort = c.getInt(c.getColumnIndex("sort"));
                general.add(g);
            }
            c.close();
        } catch (Throwable e) {
            Toast.makeText(this, getResources().getString(R.string.errordb) + e.toString(), Toast.LENGTH_LONG).show();
        }
        CloseDB();
    }

    // результат запуска SAF
    @Override
    protected void onActivityResult(int reqCode, int resCode, Intent resultData) {
        // Acts only on the save request from button_Click with RESULT_OK and a URI; any other
        // result leaves the activity open.
        super.onActivityResult(reqCode, resCode, resultData);
        if (reqCode == MyCode.SaveFile_XML
                && resCode == Activity.RESULT_OK
               && resultData != null) {
            // The header must be loaded before the root element is built, and general must exist
            // before the series loop can run.
            fillDataMain();
            fillDataGeneral();
            // An empty list still produces a file, with n_series="0" and no general elements.
            if (general == null) { finish(); return; }
            try {
                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                Document doc = dBuilder.newDocument();
                // Root attributes are autor, name, foto, sort_collection and n_series, taken from
                // the fields that fillDataMain just set.
                Element rootElement = doc.createElement("collections");
                doc.appendChild(rootElement);
                Attr attra = doc.createAttribute("autor");
                attra.setValue(NameAutor);
                rootElement.setAttributeNode(attra);
                Attr attrn = doc.createAttribute("name");
                attrn.setValue(NameCollection);
                rootElement.setAttributeNode(attrn);
                Attr attrf = doc.createAttribute("foto");
                attrf.setValue(NameFoto);
                rootElement.setAttributeNode(attrf);
                Attr attrs = doc.createAttribute("sort_collection");
                attrs.setValue(Integer.toString(SortCollection));
                rootElement.setAttributeNode(attrs);
                Attr attri = doc.createAttribute("n_series");
                // n_series equals the number of general children written below; for example, 4
                // series give n_series="4" and four general elements.
                attri.setValue(Integer.toString(general.size()));
                rootElement.setAttributeNode(attri);
                for (int i = 0; i < general.size(); i++) {
                    Element staff = doc.createElement("general");
                    rootElement.appendChild(staff);
                    Attr attrfoto = doc.createAttribute("foto");
                    attrfoto.setValue(general.get(i).foto);
                    staff.setAttributeNode(attrfoto);
                    Attr attrdate = doc.createAttribute("date");
                    attrdate.setValue(general.get(i).date);
                    staff.setAttributeNode(attrdate);
                    Attr attrname = doc.createAttribute("name");
                    attrname.setValue(general.get(i).name);
                    staff.setAttributeNode(attrname);
                    Attr attrsort = doc.createAttribute("sort");
                    attrsort.setValue(Integer.toString(general.get(i).sort));
                    staff.setAttributeNode(attrsort);
                    // "i" is the zero-based position of the series in query order, not its
                    // database _id.
                    Attr attri2 = doc.createAttribute("i");
                    attri2.setValue(Integer.toString(i));
                    staff.setAttributeNode(attri2);
                    // Reopens the database for every series, so exporting 3 series opens and
                    // closes a connection 5 times: main, general and one per series.
                    fillDataMonet(general.get(i)._id);
                    Attr attr2imonet = doc.createAttribute("n_monet");
                    // Written after fillDataMonet so the count matches the items appended in the
                    // inner loop.
                    attr2imonet.setValue(Integer.toString(monetlist.size()));
                    staff.setAttributeNode(attr2imonet);
                    // Each monet element receives its attributes in a fixed order that ends with
                    // its zero-based index "j".
                    for (int j = 0; j < monetlist.size(); j++) {
                        Element staff2 = doc.createElement("monet");
                        staff.appendChild(staff2);
                        Attr attrmonetname = doc.createAttribute("name");
                        attrmonetname.setValue(monetlist.get(j).name);
                        staff2.setAttributeNode(attrmonetname);
                        Attr attrmonetyear = doc.createAttribute("year");
                        attrmonetyear.setValue(monetlist.get(j).year);
                        staff2.setAttributeNode(attrmonetyear);
                        Attr attrmonetnominal = doc.createAttribute("nominal");
                        attrmonetnominal.setValue(monetlist.get(j).nominal);
                        staff2.setAttributeNode(attrmonetnominal);
                        Attr attrmonetdvor = doc.createAttribute("dvor");
                        attrmonetdvor.setValue(monetlist.get(j).dvor);
                        staff2.setAttributeNode(attrmonetdvor);
                        Attr attrmonetprice = doc.createAttribute("price");
                        attrmonetprice.setValue(monetlist.get(j).price);
                        staff2.setAttributeNode(attrmonetprice);
                        Attr attrmonetpic_revers = doc.createAttribute("img_revers");
                        attrmonetpic_revers.setValue(monetlist.get(j).img_revers);
                        staff2.setAttributeNode(attrmonetpic_revers);
                        Attr attrmonetpic_avers = doc.createAttribute("img_avers");
                        attrmonetpic_avers.setValue(monetlist.get(j).img_avers);
                        staff2.setAttributeNode(attrmonetpic_avers);
                        Attr attrmonetsize = doc.createAttribute("size");
                        attrmonetsize.setValue(monetlist.get(j).size);
                        staff2.setAttributeNode(attrmonetsize);
                        Attr attrmonetmassa = doc.createAttribute("massa");
                        attrmonetmassa.setValue(monetlist.get(j).massa);
                        staff2.setAttributeNode(attrmonetmassa);
                        Attr attrmonetdiametr = doc.createAttribute("diametr");
                        attrmonetdiametr.setValue(monetlist.get(j).diametr);
                        staff2.setAttributeNode(attrmonetdiametr);
                        Attr attrmonettolshcina = doc.createAttribute("tolshcina");
                        attrmonettolshcina.setValue(monetlist.get(j).tolshcina);
                        staff2.setAttributeNode(attrmonettolshcina);
                        Attr attrmonetgurt = doc.createAttribute("edge");
                        attrmonetgurt.setValue(monetlist.get(j).edge);
                        staff2.setAttributeNode(attrmonetgurt);
                        Attr attrmonetsplav = doc.createAttribute("splav");
                        attrmonetsplav.setValue(monetlist.get(j).splav);
                        staff2.setAttributeNode(attrmonetsplav);
                        Attr attrmonettiraz = doc.createAttribute("tiraz");
                        attrmonettiraz.setValue(monetlist.get(j).tiraz);
                        staff2.setAttributeNode(attrmonettiraz);
                        Attr attrmonetkatalog = doc.createAttribute("katalog");
                        attrmonetkatalog.setValue(monetlist.get(j).katalog);
                        staff2.setAttributeNode(attrmonetkatalog);
                        Attr attrmonetdatevipusk = doc.createAttribute("datevipusk");
                        attrmonetdatevipusk.setValue(monetlist.get(j).datevipusk);
                        staff2.setAttributeNode(attrmonetdatevipusk);
                        Attr attrmonetreverslegend = doc.createAttribute("reverslegend");
                        attrmonetreverslegend.setValue(monetlist.get(j).reverslegend);
                        staff2.setAttributeNode(attrmonetreverslegend);
                        Attr attrmonetaversgend = doc.createAttribute("aversgend");
                        attrmonetaversgend.setValue(monetlist.get(j).aversgend);
                        staff2.setAttributeNode(attrmonetaversgend);
                        Attr attrmonetinfo = doc.createAttribute("info");
                        attrmonetinfo.setValue(monetlist.get(j).info);
                        staff2.setAttributeNode(attrmonetinfo);
                        Attr attrmonetmemo1 = doc.createAttribute("memo1");
                        attrmonetmemo1.setValue(monetlist.get(j).memo1);
                        staff2.setAttributeNode(attrmonetmemo1);
                        Attr attrmonetmemo2 = doc.createAttribute("memo2");
                        attrmonetmemo2.setValue(monetlist.get(j).memo2);
                        staff2.setAttributeNode(attrmonetmemo2);
                        Attr attrmonetmyprice = doc.createAttribute("myprice");
                        attrmonetmyprice.setValue(monetlist.get(j).myprice);
                        staff2.setAttributeNode(attrmonetmyprice);
                        Attr attrmonetraritet = doc.createAttribute("raritet");
                        attrmonetraritet.setValue(monetlist.get(j).raritet);
                        staff2.setAttributeNode(attrmonetraritet);
                        Attr attrmonethttp = doc.createAttribute("http");
                        attrmonethttp.setValue(monetlist.get(j).http);
                        staff2.setAttributeNode(attrmonethttp);
                        // j restarts at 0 for each series, so a monet is identified by the pair
                        // (i, j).
                        Attr attr2jmonet = doc.createAttribute("j");
                        attr2jmonet.setValue(Integer.toString(j));
                        staff2.setAttributeNode(attr2jmonet);
                    }
                }
                // A default Transformer applies no stylesheet; it just serializes the DOM tree as
                // it is.
                Transformer transformer = TransformerFactory.newInstance().newTransformer();
                DOMSource domSource = new DOMSource(doc);
                try {
                    // The DOM is first written into the File that FileUtil.from returns for the
                    // chosen URI; failures in either step land in the IOException handler further
                    // down.
                    File fileoutput = FileUtil.from(this, resultData.getData());
                    StreamResult streamResult = new StreamResult(fileoutput);
                    transformer.transform(domSource, streamResult);
                    OutputStream out = null;
                    InputStream in=null;
                    try {
                        // The serialized file is then streamed into the document provider for the
                        // same URI, so the user's chosen document receives the bytes.
                        out = getContentResolver().openOutputStream(resultData.getData());
                        in = new FileInputStream(fileoutput);
                        byte[] buffer = new byte[1024];
                        int read;
                        // Copies in 1024-byte chunks; for example, a 2500-byte file is read as
                        // 1024, 1024 and 452 bytes, and read then returns -1.
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                        // Only out is closed here, so the success toast appears after the copy is
                        // flushed; in is still closed in the finally block.
                        out.close();
                        Toast.makeText(this, getResources().getString(R.string.msg_excelsave), Toast.LENGTH_LONG).show();
                    } catch (IOException e) {
                        Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                    } finally {
                        // Runs on success and on failure so both streams get a close call; errors
                        // while closing are ignored.
                        try {
                            if (in != null) in.close();
                            if (out != null) out.close();
                        } catch (IOException e) {
                        }
                    }
                } catch (IOException e) {
                    // Reached when the output File cannot be obtained or written.
                    Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            } catch (ParserConfigurationException pce) {
                Toast.makeText(this, "error pce", Toast.LENGTH_LONG).show();
            } catch (TransformerException tfe) {
                Toast.makeText(this, "error tfe", Toast.LENGTH_LONG).show();
            }
            // Runs after every handled outcome, so the activity closes whether the export
            // succeeded or not.
            finish();
        }
    }

    /**
     * Handles the save and cancel buttons by view id; any other id does nothing.
     */
    public void button_Click(View view) {
        int id = view.getId();
        if (id == R.id.oksave) {
            // Only a completely empty name is rejected; a name of spaces passes the check.
            if (!(file.getText().toString().equals(""))) {
                Intent saveDialog = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                saveDialog.addCategory(Intent.CATEGORY_OPENABLE);
                saveDialog.setType("text/xml");
                // The typed name becomes the suggested title with ".xml" appended, for example
                // "coins" becomes "coins.xml"; the document UI may still let the user change it.
                saveDialog.putExtra(Intent.EXTRA_TITLE, file.getText().toString() + ".xml");
                // The result comes back through onActivityResult with MyCode.SaveFile_XML as the
                // request code, which is where the export actually runs.
                startActivityForResult(saveDialog, MyCode.SaveFile_XML);
            } else
                Toast.makeText(this, getResources().getString(R.string.msg_filename), Toast.LENGTH_LONG).show();
        } else if (id == R.id.cancelsave) {
            finish();
        }
    }

    /**
     * Closes the database and then its helper, and nulls both, so a second call in a row does
     * nothing.
     */
    public void CloseDB() {
        if (database != null) {
            database.close();
            database = null;
        }
        if (dbOpenHelper != null) {
            dbOpenHelper.close();
            dbOpenHelper = null;
        }
    }

}
