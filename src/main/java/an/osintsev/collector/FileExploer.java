/*
 * Lets the user browse external storage and pick an .xml file, returning its absolute path. getDir
 * rebuilds two parallel lists for a folder, display names and full paths, with one index per row.
 * onListItemClick looks up the path by row index, then either opens that folder or finishes with
 * result code 1005. Browsing starts at the storage root, and every deeper folder offers a jump
 * back to it.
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

public class FileExploer extends ListActivity {

  /**
   * Full path for each displayed row, in the same order as the adapter's names; replaced on every
   * getDir call.
   */
  private List<String> mPathList = null;
  private TextView mPathTextView;
  private String root;


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.file);
    setTitle(getResources().getString(R.string.filetitle));

    mPathTextView = (TextView) findViewById(R.id.textViewPath);
    root=Environment.getExternalStorageDirectory().getPath();
    getDir(root);
  }


  // сначала каталоги, затем файлы, внутри групп по имени без учета регистра
  Comparator<? super File> fileComparator = new Comparator<File>(){
    // Folders sort before files, and names compare in lower case, e.g. b/, A.xml, c.xml.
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
    // listFiles returns null for a folder it cannot list, so an empty listing is shown instead.
    if (files == null) {
      files = new File[0];
    }
    // Below the root, the first two rows jump to the root and, as ../, to the parent folder.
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
          // Only files ending in .xml, in any letter case, are offered; hidden and unreadable
          // entries were already dropped.
          if(file.getName().toString().toLowerCase().endsWith(".xml")){
            mPathList.add(file.getPath());
            nameList.add(file.getName());
          }
        }
      }
    }
    setListAdapter(new ArrayAdapter<String>(this, R.layout.file_list,nameList));
  }




  @Override
  protected void onListItemClick(ListView l, View v, int position, long id) {
    super.onListItemClick(l, v, position, id);
    // The row index is valid for mPathList because getDir added names and paths in pairs.
    File file = new File(mPathList.get(position).toString());
    if(file.isDirectory()) {
      if(file.canRead())
        getDir(mPathList.get(position).toString());
    } else {
      Intent intent = new Intent();
      intent.putExtra("an.osintsev.collector.xmlname", file.getAbsolutePath().toString());
      setResult(MyCode.FileExploer_RESULT_OK, intent);
      finish();
    }
  }
}
