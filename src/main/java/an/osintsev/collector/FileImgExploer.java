/*
 * Lets the user browse external storage and pick any file, returning its absolute path. getDir
 * fills parallel lists of display names and full paths for one folder, so a row index finds its
 * path. onListItemClick opens a tapped folder or finishes with result code 1005's sibling 1006 and
 * the path under the imgname key. Navigation starts at the storage root and can always jump back
 * there.
 */
package an.osintsev.collector;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class FileImgExploer extends ListActivity {

  /**
   * Paths matching the displayed rows index for index; rebuilt by each getDir call.
   */
  private List<String> mPathList = null;
  private TextView mPathTextView;
  private String root;


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.file);
    setTitle(getResources().getString(R.string.imgtitle));

    mPathTextView = (TextView) findViewById(R.id.textViewPath);
    root=Environment.getExternalStorageDirectory().getPath();
    getDir(root);
  }


  // сначала каталоги, затем файлы, внутри групп по имени без учета регистра
  Comparator<? super File> fileComparator = new Comparator<File>(){
    // Folders come first, then files, each group ordered by lower-case name, e.g. b/, A.png,
    // c.jpg.
    public  int compare(File file, File newFile) {      
      if(file.isDirectory()) {
        if( newFile.isDirectory()) 
          return String.valueOf(file.getName().toLowerCase()).compareTo(newFile.getName().toLowerCase()); 
        else 
          return -1; 
      }
      else { 
        if(newFile.isDirectory()) 
          return 1; 
        else 
          return String.valueOf(file.getName().toLowerCase()).compareTo(newFile.getName().toLowerCase()); 
      } 
    } 
  };


  private void getDir(String dirPath) {
    mPathTextView.setText(getResources().getString(R.string.path) + " " + dirPath);
    List<String> nameList = new ArrayList<String>();
    mPathList = new ArrayList<String>();
    File f = new File(dirPath);
    File[] files = f.listFiles();
    // A folder that cannot be listed gives null, which is shown as an empty folder.
    if (files == null) {
      files = new File[0];
    }
    // Outside the root, two leading rows jump to the root and, as ../, to the parent folder.
    if(!dirPath.equals(root)) {
      nameList.add(root);
      mPathList.add(root);
      nameList.add("../");
      mPathList.add(f.getParent());
    }
    Arrays.sort(files, fileComparator);
    for(File file : files) {
      if(!file.isHidden() && file.canRead()){
        if(file.isDirectory()) {
          mPathList.add(file.getPath());
          nameList.add(file.getName()+"/");
        } else {
          // Every visible, readable file is listed, with no filter on the extension.
          mPathList.add(file.getPath());
          nameList.add(file.getName());
        }
      }
    }
    setListAdapter(new ArrayAdapter<String>(this, R.layout.file_list,nameList));
  }




  @Override
  protected void onListItemClick(ListView l, View v, int position, long id) {
    super.onListItemClick(l, v, position, id);
    // Row index and path index agree because names and paths were added together.
    File file = new File(mPathList.get(position).toString());
    if(file.isDirectory()) {
      if(file.canRead())
        getDir(mPathList.get(position).toString());
    } else {
      Intent intent = new Intent();
      intent.putExtra("an.osintsev.collector.imgname", file.getAbsolutePath().toString());

      setResult(MyCode.FileIMGExploer_RESULT_OK, intent);
      finish();
    }
  }
}
