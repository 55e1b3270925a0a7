/*
 * Edits the signed-in user's display name, city and remark under Certified/<uid>. The current
 * values arrive as intent extras and prefill the fields. ClickSave writes only the fields whose
 * trimmed text differs from those values, and it returns the new values to the caller in a result
 * intent. Each write is a transaction that replaces the stored value outright. Its completion
 * callback is empty, so the screen finishes without waiting for the database.
 */
package an.osintsev.collector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;

public class ChangeUser extends Activity {
    EditText e_name, e_city, e_remark;
    private FirebaseAuth mAuth;
    /**
     * Original values from the caller; ClickSave compares the edited text against them to decide
     * what changed.
     */
    private String username = "", usercity = "", userremark = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_profile);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        username =  getIntent().getStringExtra("an.osintsev.collector.username");
        usercity =  getIntent().getStringExtra("an.osintsev.collector.usercity");
        userremark =  getIntent().getStringExtra("an.osintsev.collector.userremark");
        e_name = (EditText) findViewById(R.id.displayname);
        e_name.setText(username);
        e_city = (EditText) findViewById(R.id.displaycity);
        e_city.setText(usercity);
        e_remark = (EditText) findViewById(R.id.displayremark);
        e_remark.setText(userremark);
        mAuth = FirebaseAuth.getInstance();
        if (mAuth.getCurrentUser()==null) {
            finish();
        }
    }

    public void ClickCancel(View v) {
        finish();
    }

    public void ClickSave(View v) {
        if (mAuth.getCurrentUser()!=null) {
            Intent intent = new Intent();
            // The name is written only when its trimmed text is non-blank and differs from the
            // original. For example, an original "Ann" and an input " Ann " trims to "Ann", so
            // nothing is written. A null original never equals the text, so any non-blank name
            // then counts as changed.
            if (!e_name.getText().toString().trim().equals("") && !e_name.getText().toString().trim().equals(username)) {
                // Holds the raw text; it is trimmed both when stored and when put in the result.
                final String trimname = e_name.getText().toString();
                FirebaseDatabase.getInstance().getReference().child("Certified/" + mAuth.getCurrentUser().getUid()).child("displayname").runTransaction(new Transaction.Handler() {
                    @Override
                    public Transaction.Result doTransaction(MutableData mutableData) {
                        // The handler ignores the currently stored value and always succeeds with
                        // the new one.
                        mutableData.setValue(trimname.trim());
                        return Transaction.success(mutableData);
                    }

                    @Override
                    public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {
                    }
                });
                // Extras are added only for written fields, so a missing extra means that field
                // was left unchanged.
                intent.putExtra("an.osintsev.collector.displayname", trimname.trim());
            }
            // The city follows the same rule as the name: blank input keeps the old city.
            if (!e_city.getText().toString().trim().equals("") && !e_city.getText().toString().trim().equals(usercity)) {
                final String trimcity = e_city.getText().toString();
                FirebaseDatabase.getInstance().getReference().child("Certified/" + mAuth.getCurrentUser().getUid()).child("city").runTransaction(new Transaction.Handler() {
                    @Override
                    public Transaction.Result doTransaction(MutableData mutableData) {
                        mutableData.setValue(trimcity.trim());
                        return Transaction.success(mutableData);
                    }

                    @Override
                    public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {

                    }
                });
                intent.putExtra("an.osintsev.collector.displaycity", trimcity.trim());
            }
            // Unlike the name and city, the remark may be cleared. Blank input differs from a
            // non-empty original, so it is written as an empty string.
            if (!e_remark.getText().toString().trim().equals(userremark)){
                final String trimremark = e_remark.getText().toString();
                FirebaseDatabase.getInstance().getReference().child("Certified/" + mAuth.getCurrentUser().getUid()).child("remark").runTransaction(new Transaction.Handler() {
                    @Override
                    public Transaction.Result doTransaction(MutableData mutableData) {
                        mutableData.setValue(trimremark.trim());
                        return Transaction.success(mutableData);
                    }

                    @Override
                    public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {

                    }
                });
                intent.putExtra("an.osintsev.collector.displayremark", trimremark.trim());
            }
            // RESULT_OK is set even when nothing changed, in which case the intent carries no
            // extras. Without a signed-in user no result is set before finishing.
            setResult(RESULT_OK, intent);
        }
        finish();
    }
    public void ClickClose(View v) {
        finish();
    }
}
