/*
 * Lets the signed-in user write, edit or delete a rating-and-text report about another user, whose
 * uid arrives as an intent extra. The report lives at ReportUser/<target uid>/<own uid>, so each
 * reviewer has one slot per target, and saving overwrites it. A value listener attached in
 * onCreate fills the form and shows the delete button whenever that slot holds data. onDestroy
 * detaches that listener. Each click handler writes a ReportMessage, removes the slot or just
 * closes, then finishes the activity.
 */
package an.osintsev.collector;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class AddReportActivity extends Activity {
    DatabaseReference ReportRef;
    ValueEventListener ReportListener;
    private FirebaseAuth mAuth;
    RatingBar braiting;
    EditText t_report;
    private Button butSave, butDel;
    private String Uid="";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addreport);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        butSave = (Button) findViewById(R.id.butSave);
        butDel = (Button) findViewById(R.id.butDel);
        braiting = (RatingBar) findViewById(R.id.Myrating);
        // Delete stays hidden until the listener finds an existing report.
        butDel.setVisibility(View.GONE);
        t_report = (EditText) findViewById(R.id.text_report);
        braiting.setStepSize(1f);
        braiting.setRating(5f);
        // Keeps the rating at one star or more: dragging it to 0 snaps it back to 1, so a saved
        // rating is never below 1.
        braiting.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (rating <1)
                    ratingBar.setRating(1);
            }
        });
        Uid = getIntent().getStringExtra("an.osintsev.collector.Uid");
        mAuth = FirebaseAuth.getInstance();
        // Without a signed-in user no report path can be built, so the screen closes before it
        // touches the database.
        if (mAuth.getCurrentUser()==null) {
            finish();
            return;
        }
        ReportRef = FirebaseDatabase.getInstance().getReference().child("ReportUser/" +Uid+"/"+mAuth.getCurrentUser().getUid());
        ReportListener = ReportRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Any child means a report already exists, and its stored rating and text replace
                // the defaults.
                if (dataSnapshot.getChildrenCount()>0) {
                    int messageRaiting = dataSnapshot.child("messageRaiting").getValue(Integer.class);
                    String report = dataSnapshot.child("report").getValue(String.class);
                    butDel.setVisibility(View.VISIBLE);
                    braiting.setRating(messageRaiting);
                    t_report.setText(report);
                }else
                    butDel.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                braiting.setRating(0);
                t_report.setText("");
                t_report.setVisibility(View.GONE);
            }
        });
    }
    public void ClickClose(View v) {
        finish();
    }

    public void ClickSave(View v){
        // The cast truncates the float rating to an int, and a missing profile photo is stored as
        // an empty string.
        FirebaseDatabase.getInstance().getReference().child("ReportUser/" +Uid+"/"+mAuth.getCurrentUser().getUid()).setValue(new ReportMessage(t_report.getText().toString(),mAuth.getCurrentUser().getDisplayName(), mAuth.getCurrentUser().getPhotoUrl() == null ? "" : mAuth.getCurrentUser().getPhotoUrl().toString(), (int) braiting.getRating()));
        finish();
    }

    @Override
    public void onDestroy() {
        // ReportRef stays null when onCreate returned early, so the listener is removed only when
        // it was attached.
        if (ReportRef != null)
            ReportRef.removeEventListener(ReportListener);
        super.onDestroy();
    }

    public void ClickDel(View v){
        FirebaseDatabase.getInstance().getReference().child("ReportUser/" +Uid+"/"+mAuth.getCurrentUser().getUid()).removeValue();
        finish();
    }
}
