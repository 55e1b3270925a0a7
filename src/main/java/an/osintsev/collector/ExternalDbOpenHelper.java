/*
 * Provides a SQLite database that is first assembled from .db pieces in the assets and later
 * upgraded with statements from the update.xml resource. Either constructor sets the shared static
 * path and name, copies the pieces if the file is missing, then opens the database through the
 * helper. When the stored version is below DB_VERSION, onUpgrade only records the old version and
 * raises mNeedUpdate. The caller must then call updateDataBase, which either rebuilds the file
 * from the assets or runs the matching SQL; openDataBase returns a separate handle that close also
 * releases.
 */
package an.osintsev.collector;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.XmlResourceParser;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import org.xmlpull.v1.XmlPullParser;

public class ExternalDbOpenHelper extends SQLiteOpenHelper{

  /**
   * These are static, so every new helper overwrites the path and name used by all instances,
   * including checkDataBase and copyDBFile.
   */
  private static String DB_PATH = "";
  private static String DB_NAME = "collector.db";
  private static int DB_VERSION = 2;

  // массив сотрировки файлов для вывода из ассета
  final String[] NameSort = {
      "0","3","2","1","4","5","6","7","8","9",
      "10","11","12","13","14","15","16","17","18","19",
      "20","21","22"}; 

  /**
   * Version stored in the file before the upgrade; set by onUpgrade and advanced by updateDataBase
   * as each step succeeds.
   */
  private int cur_oldVersion = 0;
  private SQLiteDatabase mDataBase;

  /**
   * Raised inside getReadableDatabase in the constructor; updateDataBase does nothing until then
   * and clears it when done.
   */
  private boolean mNeedUpdate = false;

  private final Context mContext;



  // для DB по умолчанию
  public ExternalDbOpenHelper(Context context, String databaseName) {
    super(context,databaseName, null, DB_VERSION);
    DB_NAME = databaseName;
    // The folder the helper itself opens the file in, so the copy lands on the same file.
    DB_PATH =  context.getDatabasePath(databaseName).getParent();
    mContext = context;
    // The copy must come before getReadableDatabase, so that the helper opens the copied file and
    // a version gap reaches onUpgrade instead of onCreate.
    copyDataBase();
    this.getReadableDatabase();
  }

  // для внешней базы
  public ExternalDbOpenHelper(Context context, String databaseName, int version) {
    // Here the helper gets an absolute path under the app's external files folder, and DB_PATH is
    // set to that folder, so the copy lands on the same file.
    super(context,context.getExternalFilesDir(null).getAbsolutePath() + File.separator + databaseName, null, DB_VERSION);
    DB_NAME = databaseName;
    DB_PATH =  context.getExternalFilesDir(null).getAbsolutePath();
    mContext = context;
    copyDataBase();
    this.getReadableDatabase();
  }

  // метод обновления структуры базы
  // если версия файла БД не выше 1, то БД затирается новой, иначе происходит обновление структуры БД, если SQL строка найдена в
  // xml ресурсе update.xml
  public void updateDataBase() throws IOException { 
    if(mNeedUpdate){
      Log.e("updateDataBase=",Integer.toString(cur_oldVersion));
      // A stored version of 1 or lower is not upgraded in place: the file is deleted and rebuilt
      // from the assets.
      if(cur_oldVersion <=1){
        // версия в существующей БД не с начало отсчета, а от двоечки с единицы просто не попадаю в обновление.
        // поэтому если версия БД меньше или равно 1 то создаем новую БД заменяя текущую тоесть удаляем ее а далее создаем новую
        File dbFile = new File(DB_PATH + File.separator + DB_NAME);
        if (dbFile.exists()) dbFile.delete();
        copyDataBase();
      } else {
        try {
          // пытаемся обновить структуру базы
          SQLiteDatabase dbw = SQLiteDatabase.openDatabase(DB_PATH + File.separator + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
          if (dbw != null) {
            try (XmlResourceParser xml = mContext.getResources().getXml(R.xml.update)) {
              while (xml.getEventType()!=XmlPullParser.END_DOCUMENT) {
                if (xml.getEventType()==XmlPullParser.START_TAG) {
                  if (xml.getName().equals("updatelist")) {
                    // Each updatelist tag carries its target version ver, a count nsql, and
                    // statements sql1 to sqlN; missing statements are skipped.
                    int ver = Integer.parseInt(xml.getAttributeValue(null, "ver"));
                    int nsql = Integer.parseInt(xml.getAttributeValue(null, "nsql"));
                    // попали в свой обновись номер тот же что и для хранимой базы тоесть "OldVersion"
                    if((ver-1)==cur_oldVersion){
                      try {
                        dbw.beginTransaction();
                        for (int n = 0; n < nsql; n++) {
                          String s = xml.getAttributeValue(null, "sql"+Integer.toString(n+1));
                          if(s!=null)dbw.execSQL(s);
                        }
                        // Reached only when every statement ran; an SQLException skips this line
                        // and setTransactionSuccessful, so endTransaction rolls the step back and
                        // later steps no longer match.
                        cur_oldVersion=ver;
                        dbw.setTransactionSuccessful();
                      } catch (SQLException e) {
                      } finally {
                        dbw.endTransaction();
                      }
                      Log.e("curent_version=",Integer.toString(cur_oldVersion));
                    }
                  }
                }
                xml.next();
              }
            } catch (Throwable t) {
              Log.e(this.getClass().toString(), "XML error: " + t.toString());
            } 
            dbw.close();
          }
        } catch (SQLException e) {
          Log.e(this.getClass().toString(), "Error while checking db");
        }
      }
      // Cleared even when a step failed, so a later call does not retry.
      mNeedUpdate = false;
    } 
  }

  private boolean checkDataBase() {        
    File dbFile = new File(DB_PATH + File.separator + DB_NAME);  
    return dbFile.exists();  
  }

  private void copyDataBase() {
    if(!checkDataBase()){
      // When the file is missing, the helper first creates an empty database at that path and
      // closes it, and copyDBFile then writes over that file.
      this.getReadableDatabase();
      this.close();

      try { 
        copyDBFile(); 
      } catch(IOException mIOException) {
        // An IOException during the copy becomes an unchecked Error thrown out of the constructor.
        throw new Error("ErrorCopyingDataBase"); 
      } 
    } 
  }

  private void copyDBFile() throws IOException {  
    AssetManager assets = mContext.getAssets();

    String path = DB_PATH + File.separator + DB_NAME;

    OutputStream mOutput = new FileOutputStream(path);
    try {
      // в буффер
      byte[] mBuffer = new byte[1024];
      // сортировка массива файлов из ассета
      String[] fs = assets.list("");
      Arrays.sort(fs);
      // Joins the pieces named by NameSort entries 1 to 4, namely 3.db, 2.db, 1.db and 4.db in that
      // order, into one file; the first missing piece ends the join. binarySearch needs fs sorted,
      // hence the sort above.
      for(int i=1;i<5;i++){
        if(Arrays.binarySearch(fs,NameSort[i]+".db") <0) {break;}
        InputStream mInput = assets.open(NameSort[i]+".db");
        try {
          int mLength;
          while ((mLength = mInput.read(mBuffer)) != -1){
            mOutput.write(mBuffer, 0, mLength);
          }
        } finally {
          mInput.close();
        }
      }
      mOutput.flush();
    } finally {
      //Закрываем потоки
      mOutput.close();
    }
  }  

  public SQLiteDatabase openDataBase() throws SQLException { 
    String path = DB_PATH + File.separator + DB_NAME;
    // Opens a handle separate from the helper's own, creating the file if it is absent; close
    // releases it.
    mDataBase = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.CREATE_IF_NECESSARY );
    return mDataBase; 
  }

  @Override
  public synchronized void close() {
    if(mDataBase != null) 
      mDataBase.close(); 
    super.close(); 
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    if(newVersion>oldVersion) {
      cur_oldVersion = oldVersion;
      mNeedUpdate = true;
    }
  }     

}
