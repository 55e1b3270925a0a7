/*
 * Lists the signed-in user's private-message contacts from "PrivateMessage/<uid>/Contact", sorted
 * by messageTime and shown newest first. Each row shows the photo, name, last text, time and a
 * status icon. Tapping the photo opens UserProfile, and tapping the row opens PrivateChatActivity
 * for that contact. A long press asks for confirmation, then deletes the contact entry and its
 * message thread under the user's own node. The adapter listens for changes between onStart and
 * onStop.
 */
package an.osintsev.collector;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.firebase.ui.database.FirebaseListAdapter;
import com.firebase.ui.database.FirebaseListOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.squareup.picasso.Picasso;

public class ContactActivity extends Activity {
    /**
     * Built in displayContact. Its listening is switched on in onStart and off in onStop.
     */
    private FirebaseListAdapter<ContactMessage> adapter;
    private FirebaseAuth mAuth;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_main);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.
                SOFT_INPUT_STATE_HIDDEN);

        setTitle(getResources().getString(R.string.privatemessage));

        mAuth = FirebaseAuth.getInstance();
        // Without a signed-in user the activity finishes before the contact query is built.
        if (mAuth.getCurrentUser() == null) {
            finish();
        } else {
            displayContact();
        }
    }


    /**
     * Функция отображения списка контактов
     */

    private void displayContact() {
        // orderByChild sorts ascending, so the oldest contacts come first here and getItem below
        // reverses that order.
        Query query = FirebaseDatabase.getInstance()
                .getReference().child("PrivateMessage/" + mAuth.getCurrentUser().getUid() + "/Contact")
                .orderByChild("messageTime");

        FirebaseListOptions<ContactMessage> options = new FirebaseListOptions.Builder<ContactMessage>()
                .setQuery(query, ContactMessage.class)
                .setLayout(R.layout.wanthave2)
                .build();

        adapter = new FirebaseListAdapter<ContactMessage>(options) {
            // Newest contacts first
            @Override
            public ContactMessage getItem(int position) {
                // Maps list positions in reverse. With 5 contacts, position 0 reads item 4 (the
                // newest) and position 4 reads item 0.
                return super.getItem(getCount() - (position + 1));
            }

            @Override
            protected void populateView(View v, ContactMessage model, int position) {
                // Get references to the views of wanthave2.xml
                TextView messageUser = (TextView) v.findViewById(R.id.message_text);
                // The contact name goes into the view with id message_text, and the last text goes
                // into message_user.
                TextView messageText = (TextView) v.findViewById(R.id.message_user);
                TextView messageTime = (TextView) v.findViewById(R.id.message_time);
                ImageView fotoUser = (ImageView) v.findViewById(R.id.fotouser);
                ImageView FotoSend = (ImageView) v.findViewById(R.id.fotosend);



                // An empty photo string shows the default picture. Otherwise Picasso loads the
                // image, fits it, makes it circular and falls back to deffoto on error.
                if (!model.getuserFoto().equals("")) {
                    Picasso.get().load(model.getuserFoto())
                            .fit()
                            .error(R.drawable.deffoto)
                            .transform(new CircularTransformation(0))
                            .into(fotoUser);
                } else {

                    fotoUser.setImageResource(R.drawable.deffoto);
                }


                // Rows are reused, so the listeners are set again on each bind and capture the
                // model for this position.
                fotoUser.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        Intent myIntent = new Intent(ContactActivity.this, UserProfile.class);
                        myIntent.putExtra("an.osintsev.collector.username", model.getuserName().toString());
                        myIntent.putExtra("an.osintsev.collector.foto", model.getuserFoto().toString());
                        myIntent.putExtra("an.osintsev.collector.Uid", model.getunID().toString());
                        ContactActivity.this.startActivity(myIntent);

                    }
                });

                LinearLayout line = (LinearLayout) v.findViewById(R.id.line);
                line.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Opens the private chat, passing the contact's id, name and photo as
                        // extras.
                        Intent myIntent = new Intent(ContactActivity.this, PrivateChatActivity.class);
                        myIntent.putExtra("an.osintsev.collector.youUnId", model.getunID());
                        myIntent.putExtra("an.osintsev.collector.youname", model.getuserName());
                        myIntent.putExtra("an.osintsev.collector.youfoto", model.getuserFoto());

                        ContactActivity.this.startActivity(myIntent);

                    }
                });

                // Returning true consumes the long press, so the normal click does not also open
                // the chat.
                line.setOnLongClickListener(new View.OnLongClickListener() {
                    public boolean onLongClick(View v) {


                        new AlertDialog.Builder(ContactActivity.this)
                                .setTitle(model.getuserName())
                                .setMessage(getResources().getString(R.string.msg_contact))

                                .setNegativeButton(android.R.string.no, null)
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface arg0, int arg1) {

                                        // Removes the contact entry and then the message thread.
                                        // Both paths sit under the current user's uid, so this
                                        // code changes no other user's node.
                                        FirebaseDatabase.getInstance()
                                                .getReference().child("PrivateMessage/" + mAuth.getCurrentUser().getUid()
                                                + "/Contact/" + model.getunID()).removeValue();

                                        FirebaseDatabase.getInstance()
                                                .getReference()
                                                .child("PrivateMessage/" + mAuth.getCurrentUser().getUid()
                                                        + "/Message/" + model.getunID())
                                                .removeValue();
                                    }
                                }).create().show();

                        return true;
                    }
                });


                // Format the date before showing it
                messageTime.setText(DateFormat.format("dd-MM-yyyy (kk:mm:ss)",
                        model.getMessageTime()));

                // Set their text
                messageUser.setText(model.getuserName().toString());

                messageText.setText(model.getLastText().toString());

                // Set background and direction icon by status
                if (model.getstatus() == 1) {
                    line.setBackgroundColor(getResources().getColor(R.color.fonstatus));
                    FotoSend.setVisibility(View.VISIBLE);
                    FotoSend.setImageResource(R.drawable.inmessage);
                } else if (model.getstatus() == 2) {
                    line.setBackgroundColor(Color.WHITE);
                    FotoSend.setVisibility(View.VISIBLE);
                    FotoSend.setImageResource(R.drawable.outmessage);
                } else {
                    line.setBackgroundColor(Color.WHITE);
                    FotoSend.setVisibility(View.GONE);
                }


            }
        };

        ListView listOfMessages = (ListView) findViewById(R.id.list_of_messages);
        listOfMessages.setAdapter(adapter);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts loading contacts and receiving live updates into the list.
        adapter.startListening();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops live updates while the screen is not visible.
        adapter.stopListening();
    }

}
