/*
 * Shows and posts the messages of one catalog discussion, stored in Firebase Realtime Database
 * under "ReportCatalog/<chatname>". onCreate reads the intent extras and requires a signed-in
 * user. It then gives that user a role: 2 for an email found in MyCode.AutorAdmin, 1 when the
 * signed-in email equals the "email" extra, and 0 otherwise. Next it builds a list adapter over
 * the newest 150 messages. The send button pushes a ChatMessage2 with the text, display name,
 * email and role under the same path. onStart and onStop switch the adapter's live listening on
 * and off, so the adapter must already exist when onStart runs.
 */
package an.osintsev.collector;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.util.Linkify;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.firebase.ui.database.FirebaseListAdapter;
import com.firebase.ui.database.FirebaseListOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;

public class ChatActivity2 extends Activity {

    /**
     * Created in displayChatMessages. Its live listening is switched on in onStart and off in
     * onStop.
     */
    private FirebaseListAdapter<ChatMessage2> adapter;
    private FirebaseAuth mAuth;
    /**
     * Role of the viewer: 0 ordinary, 1 for the owner matched by the email extra, 2 for an admin.
     * It is stored in every message sent and decides whether authors' emails are shown.
     */
    private int user=0;
    private int chat=0;
    private String username="";
    private String emailname="";
    private String email="";
    private String namecatalog="";

    /**
     * The default is overwritten in onCreate by the chatname extra, which names the database child
     * that is read and written.
     */
    private String chatname="Chat";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_main2);

        // Keeps the keyboard hidden when the screen opens, until the user taps the input.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.
                SOFT_INPUT_STATE_HIDDEN);

       // This email is compared with the signed-in account's email to decide role 1.
       email=getIntent().getStringExtra("an.osintsev.collector.email");
       namecatalog=getIntent().getStringExtra("an.osintsev.collector.namecatalog");
        chatname=getIntent().getStringExtra("an.osintsev.collector.chatname");

       setTitle(namecatalog);

         mAuth = FirebaseAuth.getInstance();
        // Without a signed-in user the activity finishes, and no role or adapter is set up.
        if (mAuth.getCurrentUser() == null) {
            finish();
        } else {

            username = mAuth.getCurrentUser().getDisplayName();
            emailname= mAuth.getCurrentUser().getEmail();

            // The admin check runs first, so an admin whose email also equals the extra still gets
            // role 2.
            if (MyCode.AutorAdmin.indexOf(emailname) != -1)
            {
                user = 2;
            }
            else
            {
                // For example, an extra and an account email that are both the same address give
                // role 1. Any other address gives 0.
                if (email.equals(emailname)) {
                    user = 1;
                }
                else {
                    user = 0;
                }

            }

            // Runs only after the role is known, because populateView reads user to decide whether
            // to show emails.
            displayChatMessages();
        }

        ImageView fab =  findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                EditText input =  findViewById(R.id.input);

                // Read the input field and push a new instance
                // of ChatMessage2 to the Firebase database
                if(!input.getText().toString().equals(""))
                {
                    // push() adds a child with a new unique key. The stored role lets every reader
                    // colour the author's name.
                    FirebaseDatabase.getInstance()
                            .getReference().child("ReportCatalog/"+chatname.toString())
                            .push()
                            .setValue(new ChatMessage2(input.getText().toString(),
                                    username,
                                    emailname,user));

                    // Clear the input
                    input.setText("");
                }
            }
        });

    }

    private void displayChatMessages() {
       // Reads the same path that sends write to. limitToLast(150) keeps only the last 150
       // children, so older messages drop off as new ones arrive.
       Query query = FirebaseDatabase.getInstance()
               .getReference().child("ReportCatalog/"+chatname.toString())
               .limitToLast(150);

        FirebaseListOptions<ChatMessage2> options =  new FirebaseListOptions.Builder<ChatMessage2>()
                .setQuery( query,ChatMessage2.class)
                .setLayout(R.layout.message2)
                .build();

        adapter = new FirebaseListAdapter<ChatMessage2>(options) {
            @Override
            protected void populateView(View v, ChatMessage2 message, int position) {
                // Get references to the views of message2.xml
                TextView messageText = (TextView)v.findViewById(R.id.message_text);
                TextView messageUser = (TextView)v.findViewById(R.id.message_user);
                TextView messageTime = (TextView)v.findViewById(R.id.message_time);

                // Set their text
                messageText.setText(message.getMessageText());
                // Makes web addresses in the message text tappable.
                Linkify.addLinks(messageText, Linkify.WEB_URLS);

                // Only a viewer with role 2 sees each author's email on a second line under the
                // name.
                if (user == 2) {
                    messageUser.setText(message.getMessageUser()+"\n("+message.getMessageEmail()+")");
                } else {
                    messageUser.setText(message.getMessageUser());
                }

                // Format the date before showing it
                messageTime.setText(DateFormat.format("dd-MM-yyyy (HH:mm:ss)",
                        message.getMessageTime()));

                // The colour follows the author's stored role, not the viewer's. Role 1 is blue,
                // role 2 is red, and 0 or any other value uses R.color.UserColor.
                switch (message.getuser()) {
                    default:
                        messageUser.setTextColor(getResources().getColor(R.color.UserColor));
                        break;
                    case 1:
                        messageUser.setTextColor(Color.BLUE);
                        break;
                    case 2:
                        messageUser.setTextColor(Color.RED);
                        break;
                }


            }
        };

         ListView listOfMessages = (ListView)findViewById(R.id.list_of_messages);
        listOfMessages.setAdapter(adapter);



    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts loading data and receiving live updates into the list.
        adapter.startListening();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops live updates while the screen is not visible.
        adapter.stopListening();
    }
}
