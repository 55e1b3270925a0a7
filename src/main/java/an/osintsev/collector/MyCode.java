package an.osintsev.collector;

import android.content.Context;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import java.util.Arrays;
import java.util.List;

public class MyCode {
    // Коды переходов Activity
    public static final int PICK_GroupEdit_REQUEST = 9001; // Перейти на редактирование группы
    public static final int PICK_GroupEdit_RESULT_OK = 9002; // Вернуться из редактировании группы и обновить grid
    public static final int PICK_MainEdit_RESULT_OK = 9003; // Вернуться из редактировании группы в главное окно
    public static final int PICK_EditGroup_REQUEST = 9011; // Перейти на редактирование поля Group
    public static final int PICK_GroupAdd_REQUEST = 9013; // Новая группа
    public static final int PICK_EditCatalog_REQUEST = 9021; // Перейти на редактирование каталога
    public static final int PICK_CatalogAdd_REQUEST = 9023; // Перейти на добавление каталога
    public static final int PICK_AddCatalog_REQUEST = 9033; // Перейти на добавление или редактирование каталога
    public static final int MainActivity2_REQUEST = 9043;
    public static final int MainActivity2_Change = 9053;
    public static final int LoadCatalog_REQUEST = 9063;

    public static final int IMAGE_REQUEST_REVERS = 1000; // Загрузка фото из галлереи для обратки в реверсе
    public static final int IMAGE_REQUEST_AVERS = 1001;  // Загрузка фото из галлереи для обратки в авесрсе
    public static final int Picasso_REQUEST_REVERS = 1002; // Загрузка фото из Picasso для реверса
    public static final int Picasso_REQUEST_AVERS = 1003;  // Загрузка фото из Picasso для авесрса
    public static final int FileExploer_REQUEST = 1004; //Загрузка файлов для gateway
    public static final int FileExploer_RESULT_OK = 1005; //Запиьь файлов для gateway

    public static final int FileIMGExploer_RESULT_OK = 1006; //Запиьь файлов для Img
    public static final int SeriesActivity_REQUEST_MonetActivity = 1007;

    public static final int SaveFile_REQUEST_CODE = 11013;
    public static final int SaveFile_XML = 11014;
    public static final int LoadFile_REQUEST_CODE = 11015;
    public static final int PickImg_REQUEST_CODE = 11016;
    public static final int SaveFile_DB = 11016;
    public static final int LoadFile_DB = 11017;

    public static final int SET_IMAGE_RESULT_OK = 2000;
    public static final int GET_FILE_RESULT_OK = 2001;

    public static final int NEW_RESULT_OK = 3001;

    public static final int MoveMonet_REQUEST = 5001;
    public static final int MoveMonet_RESULT_OK = 5002;
    public static final int MoveSeries_REQUEST = 5011;
    public static final int MoveSeries_RESULT_OK = 5012;
    public static final int MoveCatalog_REQUEST = 5101;
    public static final int MoveCatalog_RESULT_OK = 5111;
    public static final int UploadImage_REQUEST_GROUP = 1111;
    public static final int Report_REQUEST_CODE = 1112;
    public static final int CHANGEPROFILE_REQUEST_CODE = 1110;
    public static final int IMAGE_REQUEST_GROUP = 1010; // Загрузка фото из галлереи для группы
    public static final int Picasso_REQUEST_GROUP = 1013; // Загрузка фото из Picasso для группы

    public static final int PERMISSION_REQUEST_CODE = 6002;
    public static final int PICK_ACCOUNT_REQUEST = 7001;
    public static final int RC_SIGN_IN =60007;
    public static final int PICK_SETTING_REQUEST = 8001;

    public static final int ByiGoogle_REQUEST = 4001;
    public static final int ByiCode_REQUEST = 4002;


    public static final int SIGN_IN_REQUEST_CODE = 9999;

    public static final int REQUEST_CODE_OPENDRIVE = 1014;

    public static final int REQUEST_CODE_CREATOR = 1024;

    public static final int REQUEST_CODE_RESOLUTION = 1034;

    public static final List<String> AutorAdmin= Arrays.asList(
            "collector.admin@example.com"
    );

    public static String Lower(String st)
    {
        String res="";
        for (int i=0; i<st.length(); i++)
            res+=Character.toLowerCase(st.toString().charAt(i));
        return res;
    }

    public static void alert(String Mess, Context context)
    {
        AlertDialog.Builder ad = new AlertDialog.Builder(context,R.style.MyAlertDialog);
        ad.setMessage(Mess);
        ad.setNeutralButton("OK", null);
        ad.create().show();
    }


    public class BlockContentProvider {
        public static final int NATIVE_BANNER = 1;
        public static final int DEFAULT = 0;
        public static final int NONE_TYPE = -1;

    }

    public static String GetID4(Context context){
        String id="error";

        try {
            id = Settings.Secure.getString(context.getContentResolver(),"android_id");
        }
        catch (Exception t)
        {
            // оставляем значение "error"
        }
        return id;
    }

}
