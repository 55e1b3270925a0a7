package an.osintsev.collector;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.firebase.ui.database.FirebaseListAdapter;
import com.firebase.ui.database.FirebaseListOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;

/**
 * A private conversation with one user (extras youUnId, youname, youfoto). Each message is kept on both
 * sides, PrivateMessage/<me>/Message/<you> and PrivateMessage/<you>/Message/<me>, and both sides' Contact
 * entries are updated: status 2 (sent) on mine, 1 (new) on the other's. Opening the conversation reads it.
 */
public class PrivateChatActivity extends Activity {
    private FirebaseListAdapter<ChatMessage> adapter;
    private String me, myname, myfoto, you, youname, youfoto;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_main);
        you = getIntent().getStringExtra("an.osintsev.collector.youUnId");
        youname = getIntent().getStringExtra("an.osintsev.collector.youname");
        youfoto = getIntent().getStringExtra("an.osintsev.collector.youfoto");
        if (youfoto == null) youfoto = "";
        setTitle(youname);
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null || you == null) {
            finish();
            return;
        }
        me = user.getUid();
        myname = getSharedPreferences(getString(R.string.APP_PREFERENCES), Context.MODE_PRIVATE)
                .getString(getString(R.string.APP_PREFERENCES_DISPLAYNAME), "");
        if (myname.equals("")) myname = user.getDisplayName();
        myfoto = user.getPhotoUrl() == null ? "" : user.getPhotoUrl().toString();
        final String email = user.getEmail();
        final DatabaseReference db = FirebaseDatabase.getInstance().getReference();

        db.child("PrivateMessage/" + me + "/Contact/" + you + "/status").runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                Integer status = mutableData.getValue(Integer.class);
                if (status != null && status == 1) mutableData.setValue(0);
                return Transaction.success(mutableData);
            }
            @Override
            public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {
            }
        });

        findViewById(R.id.upfoto).setVisibility(View.GONE);
        final EditText input = (EditText) findViewById(R.id.input);
        findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = input.getText().toString().trim();
                if (text.equals("")) return;
                ChatMessage message = new ChatMessage(text, myname, email, myfoto, 0, 0, me, getResources().getInteger(R.integer.app));
                String key = db.child("PrivateMessage/" + me + "/Message/" + you).push().getKey();
                db.child("PrivateMessage/" + me + "/Message/" + you + "/" + key).setValue(message);
                db.child("PrivateMessage/" + you + "/Message/" + me + "/" + key).setValue(message);
                db.child("PrivateMessage/" + me + "/Contact/" + you).setValue(new ContactMessage(you, text, youname, youfoto, 2));
                db.child("PrivateMessage/" + you + "/Contact/" + me).setValue(new ContactMessage(me, text, myname, myfoto, 1));
                input.setText("");
            }
        });

        FirebaseListOptions<ChatMessage> options = new FirebaseListOptions.Builder<ChatMessage>()
                .setQuery(db.child("PrivateMessage/" + me + "/Message/" + you), ChatMessage.class)
                .setLayout(R.layout.privatemessage)
                .build();
        adapter = new FirebaseListAdapter<ChatMessage>(options) {
            @Override
            protected void populateView(View v, ChatMessage model, final int position) {
                boolean mine = me.equals(model.getmessageUid());
                LinearLayout line = (LinearLayout) v.findViewById(R.id.pmesline);
                line.setGravity(mine ? Gravity.END : Gravity.START);
                v.findViewById(R.id.messageline).setBackgroundColor(getResources().getColor(mine ? R.color.OtvetFon : R.color.OtvetFon2));
                ((TextView) v.findViewById(R.id.message_text)).setText(model.getMessageText());
                ((TextView) v.findViewById(R.id.message_time)).setText(DateFormat.format("dd-MM-yyyy (kk:mm:ss)", model.getMessageTime()));
                line.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        new AlertDialog.Builder(PrivateChatActivity.this)
                                .setMessage(R.string.msg_delprivate)
                                .setNegativeButton(android.R.string.no, null)
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        adapter.getRef(position).removeValue();
                                    }
                                }).create().show();
                        return true;
                    }
                });
            }
        };
        ((ListView) findViewById(R.id.list_of_messages)).setAdapter(adapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (adapter != null) adapter.startListening();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (adapter != null) adapter.stopListening();
    }
}
