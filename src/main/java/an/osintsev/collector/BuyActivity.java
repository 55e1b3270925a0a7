/*
 * Lets the user unlock the full version by typing an activation code tied to a per-user ID. The ID
 * is a chosen Google account name from the account picker, handled in onActivityResult. When the
 * picker cannot start, or returns nothing, the ID is instead derived from the device serial and
 * ANDROID_ID, hashed with MD5 and sampled to 8 hex chars. The ID is stored in shared preferences
 * so later visits reuse it. On OK, checkcode rebuilds the expected code from the ID, or accepts an
 * entry whose MD5 equals a fixed hash, and on success writes a full-version flag before the screen
 * closes.
 */
package an.osintsev.collector;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.AccountPicker;

import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class BuyActivity extends Activity {

	
	/**
	 * my_id is the displayed ID that the expected code is derived from; my_code and true_code hold
	 * the entered and expected codes during checkcode. Only true_code gets the "" initializer, the
	 * other two start as null.
	 */
	private String my_id,my_code,true_code = "";
	/**
	 * Lowercase hex MD5 compared against md5 of the raw entry, giving a second accepted code that
	 * does not depend on my_id.
	 */
	private final String truecodeMD5 = "1983aa9f1c0a677c722bca1ef0d124cc";
	
	private final String text = "\t\u0421\u043f\u043e\u0441\u043e\u0431\u044b \u043e\u043f\u043b\u0430\u0442\u044b: \u0421\u0431\u0435\u0440\u0431\u0430\u043d\u043a, WebMoney, \u041c\u043e\u043d\u0435\u0442\u0430, \u042f\u043d\u0434\u0435\u043a\u0441.\u0414\u0435\u043d\u044c\u0433\u0438, PayPal, "
		+ "QIWI(\u0434\u043e\u0441\u0442\u0443\u043f\u043d\u043e \u0438\u0437 \u043b\u044e\u0431\u043e\u0433\u043e \u0442\u0435\u0440\u043c\u0438\u043d\u0430\u043b\u0430), \u043e\u043f\u043b\u0430\u0442\u0430 \u0442\u0435\u043b\u0435\u0444\u043e\u043d\u0430.\n" 
		+"\t\u0421\u0442\u043e\u0438\u043c\u043e\u0441\u0442\u044c \u043f\u043e\u043b\u043d\u043e\u0439 \u0432\u0435\u0440\u0441\u0438\u0438: 200 \u0440\u0443\u0431\u043b\u0435\u0439.\n" 
		+"\t1. \u041e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c \u0432\u0430\u0448 ID (\u0435\u0441\u043b\u0438 \u043d\u0435\u0441\u043a\u043e\u043b\u044c\u043a\u043e \u0443\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432, \u0442\u043e \u0441\u043f\u0438\u0441\u043e\u043a, \u043c\u0430\u043a\u0441\u0438\u043c\u0443\u043c 3 \u0443\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432\u0430 \u043d\u0430 \u043e\u0434\u043d\u0443 \u043f\u043e\u043a\u0443\u043f\u043a\u0443) \u043d\u0430 \u043f\u043e\u0447\u0442\u0443:\n"
		+ "\t support@mail.example (\u043c\u043e\u0436\u043d\u043e \u0432\u044b\u0441\u043b\u0430\u0442\u044c \u0441\u043a\u0440\u0438\u043d\u0448\u043e\u0442 \u043d\u0430 \u043a\u043e\u0442\u043e\u0440\u043e\u043c \u0432\u0438\u0434\u0435\u043d ID), \u0432 \u043f\u0438\u0441\u044c\u043c\u0435 \u0443\u043a\u0430\u0437\u0430\u0442\u044c \u043d\u0430\u0437\u0432\u0430\u043d\u0438\u0435 \u043f\u0440\u043e\u0433\u0440\u0430\u043c\u043c\u044b \u0438 \u0441\u043f\u043e\u0441\u043e\u0431 \u043e\u043f\u043b\u0430\u0442\u044b.\n"
		+"\t2. \u041f\u043e\u043b\u0443\u0447\u0438\u0442\u044c \u043f\u043b\u0430\u0442\u0435\u0436\u043d\u044b\u0435 \u0440\u0435\u043a\u0432\u0438\u0437\u0438\u0442\u044b \u043f\u043e \u0432\u044b\u0431\u0440\u0430\u043d\u043d\u043e\u043c\u0443 \u0441\u043f\u043e\u0441\u043e\u0431\u0443, \u043e\u043f\u043b\u0430\u0442\u0438\u0442\u044c.\n" 
		+"\t3. \u041f\u043e\u0441\u043b\u0435 \u043e\u043f\u043b\u0430\u0442\u044b (\u0432 \u0442\u0435\u0447\u0435\u043d\u0438\u0438 \u0441\u0443\u0442\u043e\u043a) \u0432\u0430\u043c \u0431\u0443\u0434\u0435\u0442 \u0432\u044b\u0441\u043b\u0430\u043d \u043a\u043e\u0434 \u0430\u043a\u0442\u0438\u0432\u0430\u0446\u0438\u0438 \u0434\u043b\u044f \u0432\u0430\u0448\u0435\u0433\u043e \u0443\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432\u0430.\n" 
		+"\t4. \u0412\u0432\u0435\u0441\u0442\u0438 \u043f\u043e\u043b\u0443\u0447\u0435\u043d\u043d\u044b\u0439 \u043a\u043e\u0434 \u0432 \u043f\u043e\u043b\u0435 '\u041a\u043e\u0434 \u0430\u043a\u0442\u0438\u0432\u0430\u0446\u0438\u0438'.";
	
	/**
	 * Instruction text put into t_buy in onCreate, where Linkify turns its e-mail address into a
	 * tappable link.
	 */
	private final String textnew = "\t\u0415\u0441\u043b\u0438 \u0443 \u0432\u0430\u0441 \u043d\u0435\u0442 \u0432\u043e\u0437\u043c\u043e\u0436\u043d\u043e\u0441\u0442\u0438 \u043f\u0435\u0440\u0435\u0439\u0442\u0438 \u043d\u0430 \u043f\u043e\u043b\u043d\u0443\u044e \u0432\u0435\u0440\u0441\u0438\u044e \u0447\u0435\u0440\u0435\u0437 Google Play, \u0412\u044b \u043c\u043e\u0436\u0435\u0442\u0435 \u0441\u0434\u0435\u043b\u0430\u0442\u044c \u044d\u0442\u043e \u0447\u0435\u0440\u0435\u0437 \u043a\u043e\u0434 \u0430\u043a\u0442\u0438\u0432\u0430\u0446\u0438\u0438.\n"
		+"\t\u041f\u043e\u0434\u0440\u043e\u0431\u043d\u0443\u044e \u0438\u043d\u0441\u0442\u0440\u0443\u043a\u0446\u0438\u044e \u043c\u043e\u0436\u043d\u043e \u043f\u043e\u043b\u0443\u0447\u0438\u0442\u044c \u043d\u0430\u043f\u0438\u0441\u0430\u0432 \u043d\u0430 \u043f\u043e\u0447\u0442\u0443:\n\t "
		+"support@mail.example , \u0432 \u043f\u0438\u0441\u044c\u043c\u0435 \u0443\u043a\u0430\u0437\u0430\u0442\u044c \u043d\u0430\u0437\u0432\u0430\u043d\u0438\u0435 \u043f\u0440\u043e\u0433\u0440\u0430\u043c\u043c\u044b \u0438 \u0432\u0430\u0448 ID (\u043a\u043e\u0442\u043e\u0440\u044b\u0439 \u0443\u043a\u0430\u0437\u0430\u043d \u043d\u0430 \u044d\u0442\u043e\u0439 \u0441\u0442\u0440\u0430\u043d\u0438\u0446\u0435 \u0441\u0432\u0435\u0440\u0445\u0443 \u0441\u0438\u043d\u0438\u043c \u0446\u0432\u0435\u0442\u043e\u043c).";
	
	
	private TextView TID;
	EditText e_code;
	
	
	private SharedPreferences mSettings;
	
	/**
	 * Preference key for the persisted ID; while a value is stored, onCreate skips the account
	 * picker.
	 */
	private final String APP_PREFERENCES_MYID = "myid";
	
	/**
	 * ID read from preferences in onCreate; an empty string means none has been stored yet.
	 */
	private String setid = "";
	
	@Override
	protected void onCreate(Bundle sa) {
		super.onCreate(sa);
		
		setContentView(R.layout.buy);
		
		// Keeps the keyboard closed when the screen opens, even though the layout contains the
		// code field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		// The same preference file holds both the ID and the full-version flag written by buytrue.
		mSettings = getSharedPreferences(getResources().getString(R.string.APP_PREFERENCES), Context.MODE_PRIVATE);
		
		setid = mSettings.getString(APP_PREFERENCES_MYID, "");
		
		TID = (TextView)findViewById(R.id.textID); 
		
		
		e_code = (EditText)findViewById(R.id.e_KOD);
		
		t_buy = (TextView)findViewById(R.id.textBuy);
		t_buy.setText(textnew); 
		Linkify.addLinks(t_buy, Linkify.EMAIL_ADDRESSES);
		
		// No stored ID yet: ask for an account. The result arrives in onActivityResult under
		// request code 7001, which stores and shows the ID.
		if (setid.equals("") == true)
		{	
			
			
			try {
			
				// Offers only "com.google" accounts, and the true flag forces the picker to appear
				// even when there is a single account.
				Intent intent = AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"},
			            true, null, null, null, null);
			        startActivityForResult(intent, 7001);
				
			} catch (Exception e) {
				
				// Picker could not start: derive the 8-char device ID and persist it at once, so
				// the picker is not tried again on later visits.
				my_id = GetCode8(md5(GetID()+GetID4()));
				
				SharedPreferences.Editor editor = mSettings.edit();
	            editor.putString(APP_PREFERENCES_MYID, my_id);
	            editor.commit();
		        
		        TID.setText("\u0412\u0430\u0448 ID: "+my_id);
			}
		        
	
		} else
		{
			
			// A stored ID is reused unchanged.
			my_id = setid;
	        TID.setText("\u0412\u0430\u0448 ID: "+my_id);
		}
		
	}
	
	/**
	 * Handles only request code 7001. A missing result, a cancelled picker or an absent account
	 * name falls back to the device-derived ID. The result is then lowered, committed and shown.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    if (requestCode == 7001) {
	        String accountName = null;
	        if (resultCode == RESULT_OK && data != null) {
	            accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
	            if (accountName == null)
	            {
	            	my_id = GetCode8(md5(GetID()+GetID4()));
	            } else
	            {
	            	my_id = MyCode.Lower(accountName);
	            }
	        } else
	        {
	        	my_id = GetCode8(md5(GetID()+GetID4()));
	        }

	        // Every ID on this path, whether an account name or device-derived, passes through
	        // MyCode.Lower before it is stored.
	        my_id = MyCode.Lower(my_id);
	        
	        SharedPreferences.Editor editor = mSettings.edit();
            editor.putString(APP_PREFERENCES_MYID, my_id);
            editor.commit();
	        
	        TID.setText("\u0412\u0430\u0448 ID: "+my_id);
	        
	    }
	}
	
/**
 * Lets the user pick an account again even when an ID is already stored; the new ID overwrites the
 * old one in onActivityResult. If the picker cannot start, a toast is shown and the device-derived
 * ID is stored instead.
 */
public void button_Click_id(View sa) {
		
		
	try {	
		Intent intent = AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"},
        true, null, null, null, null);
    startActivityForResult(intent, 7001);
    
	} catch (Exception e) {
		Toast toast = Toast.makeText(this, 
				"\u0412\u044b\u0431\u043e\u0440 \u0430\u043a\u043a\u0430\u0443\u043d\u0442\u0430 \u043d\u0435 \u0432\u043e\u0437\u043c\u043e\u0436\u0435\u043d!", 
				Toast.LENGTH_LONG); 
    			
    		toast.show();
		
		my_id = GetCode8(md5(GetID()+GetID4()));
        
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putString(APP_PREFERENCES_MYID, my_id);
        editor.commit();
        
        TID.setText("\u0412\u0430\u0448 ID: "+my_id);
	}
        
	}	
	
	/**
	 * Reads the hardware serial through reflection. It returns "emulator" when the lookup fails or
	 * yields an empty value, so the result is never empty.
	 */
	public String GetID()
	{
		 String textHolder = null;
		 try {
	            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
	            Method get = systemProperties.getMethod("get", String.class);
	 
	            Object[] params = new Object[1];
	            params[0] = "ro.serialno";
	            // SystemProperties.get is static, so the Class object passed as the receiver is
	            // ignored; any reflection failure is swallowed and caught by the empty check
	            // below.
	            textHolder = (String)get.invoke(systemProperties, params);
	            
	            
	        } catch(Exception ignored) { }
		 
		 if (TextUtils.isEmpty(textHolder)) {
		        textHolder = "emulator";
		    }
		 
		return textHolder;
	}
	
	/**
	 * Sums the length mod 10 of thirteen Build strings, giving a decimal string from 0 to 117. For
	 * example, if every field had length 5 the result is "65". It returns "" if any access throws.
	 */
	public String GetID3()
	{
		
		String m_szDevIDShort = "";
		
		try{
			m_szDevIDShort = Integer.toString(
			        (Build.BOARD.length()%10)+ (Build.BRAND.length()%10) + (Build.CPU_ABI.length()%10) +
			         (Build.DEVICE.length()%10) + (Build.DISPLAY.length()%10) +
			         (Build.HOST.length()%10) +  (Build.ID.length()%10) +
			         (Build.MANUFACTURER.length()%10) + (Build.MODEL.length()%10) + (Build.PRODUCT.length()%10) +
			         (Build.TAGS.length()%10) + (Build.TYPE.length()%10)+
			         (Build.USER.length()%10));
		}catch(Exception e){}
	
		return m_szDevIDShort;
	}

	/**
	 * Returns ANDROID_ID, or "" if the lookup throws.
	 */
	public String GetID4() {
		 
	    String android_id = "";

	try {
	    android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
	} catch (Exception e) {
	}
	    
	    return android_id;
	}
	
	/**
	 * Routes the two dialog buttons; clicks from any other view id do nothing.
	 */
	public void button_Click(View sa) {
	
		switch (sa.getId()) {
		case R.id.buy_ok: 
			buybuy();
			break;
		case R.id.buy_cancel: 
			finish();
			break;
		
		}
	}	
	
	public void buybuy()
	{
		
		// An empty field skips the check, and the screen closes either way, so checkcode's toast
		// is the only feedback.
		if (e_code.getText().toString().equals("") == false)
		{
			checkcode();
		}
		finish();
	}
	
	/**
	 * Records the full-version flag under a key taken from resources, committed synchronously,
	 * then confirms with a toast.
	 */
	public void buytrue()
	{ 
		
		SharedPreferences.Editor editor = mSettings.edit();
		editor.putBoolean(getResources().getString(R.string.APP_PREFERENCES_TYPEMOZG), true);
        editor.commit();
		
		Toast toast = Toast.makeText(this, 
				"\u0412\u044b \u043f\u0435\u0440\u0435\u0448\u043b\u0438 \u043d\u0430 \u043f\u043e\u043b\u043d\u0443\u044e \u0432\u0435\u0440\u0441\u0438\u044e!", 
				Toast.LENGTH_LONG); 
 			
 		toast.show();
	}
	public void buyfalse()
	{
		
		Toast toast = Toast.makeText(this, 
				"\u041d\u0435\u0432\u0435\u0440\u043d\u044b\u0439 \u043a\u043e\u0434", 
				Toast.LENGTH_LONG); 
 			
 		toast.show();
	}
	
	public void checkcode()
	{
		my_code = e_code.getText().toString();
		
		// The expected code is my_id rotated by md, hashed to 32 hex chars, then every fifth char
		// kept, giving 7 chars.
		true_code = GetCode(md5(md(my_id)));
		
		
		// The entry is passed through MyCode.Lower and then trimmed before it is compared with
		// true_code. The raw, untrimmed entry is what gets hashed for the truecodeMD5 comparison.
		if ((MyCode.Lower(my_code).trim().equals(true_code) == true) || (md5(my_code).equals(truecodeMD5) == true))
		{
			buytrue();
		} else
		{
			buyfalse();
		}

	}
	
	/**
	 * Rotates the string left by 11 positions: char i is taken from index (i+11) mod length. For
	 * example, "abcdefghijklm" (13 chars) becomes "lmabcdefghijk". An empty input returns "".
	 */
	private String md(String sa)
	{
		String v1 = "";
		int ost;
		
		 
		for (int i = 0; i < sa.length(); i++)
		{
			
			ost = i+11;
			v1 = v1 + sa.charAt(ost % sa.length()); 
			
		}
		
		return v1;
	}
	
	/**
	 * Hashes the text with MD5 and returns 32 lowercase hex chars, two per digest byte, high
	 * nibble first.
	 */
	private String md5(String password) {
	    MessageDigest md;
	    try {
	        md = MessageDigest.getInstance("MD5");

	        md.reset();
            // getBytes uses the platform default charset, so hashes of non-ASCII input depend on
            // it.
            md.update(password.getBytes());

            byte[] bMessageDigest = md.digest();
            int len=bMessageDigest.length;
            char[] hexChars = new char[len<<1]; // len*2

            for (int i = 0; i < len; i++) {
                // Masking turns the signed byte into 0–255, so the nibble shifts do not carry sign
                // bits.
                int v = bMessageDigest[i] & 0xFF; // -128 - 127 <=> 0 - 255
                hexChars[(i << 1)] = Character.forDigit((v & 0xF0) >> 4, 16); // first 4 bits
                hexChars[(i << 1) + 1] = Character.forDigit(v & 0x0F, 16); // second 4 bits
            }

            return new String(hexChars);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // When MD5 is unavailable the result is null, and GetCode and GetCode8 would then
            // throw when they call length().
            return null;
        }
	    
	    
	}
	
 /**
  * Keeps the chars at indices 0, 5, 10 and so on; a 32-char MD5 hex string yields 7 chars (indices
  * 0 to 30).
  */
 private String GetCode(String sa)
 {
	 
	    String v1 = "";
 		
 		for (int i = 0; i < sa.length(); i++)
 		{
 			if (i%5 == 0)
 			{	
 				v1 = v1 + sa.charAt(i); 
 			}	
 		}
 		
 		return v1;
	}

 /**
  * Keeps the chars at indices 0, 4, 8 and so on; a 32-char MD5 hex string yields 8 chars (indices
  * 0 to 28).
  */
 private String GetCode8(String sa)
 {
	 
	    String v1 = "";
 		
 		for (int i = 0; i < sa.length(); i++)
 		{
 			if (i%4 == 0)
 			{	
 				v1 = v1 + sa.charAt(i); 
 			}	
 		}
 		
 		return v1;
	}
 
 
/**
 * Instruction view, looked up in onCreate before it is filled with textnew.
 */
TextView t_buy;

}
