/*
 * Shows the reviews left for one user. The user's name, photo URL and id arrive as intent extras,
 * and the header shows the photo (made circular, with a default image as fallback) and the name.
 * If no one is signed in to Firebase the screen closes at once; otherwise displayReport binds a
 * live FirebaseListAdapter over that user's review subtree, newest first. onStart and onStop start
 * and stop the adapter's listening. A floating button to write a review is added only when the
 * profile belongs to someone other than the signed-in user.
 */
package an.osintsev.collector;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.firebase.ui.database.FirebaseListAdapter;
import com.firebase.ui.database.FirebaseListOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.squareup.picasso.Picasso;

public class RaitingActivity extends Activity {

    /**
     * Built in displayReport and used by the lifecycle methods and by each row's photo click,
     * which reads row keys through it.
     */
    private FirebaseListAdapter<ReportMessage> adapter;
    private String username = "";
    private String uID = "";
    private String foto = "";
    private FirebaseAuth mAuth;
    ImageView imagefoto;
    TextView t_name;
    FloatingActionButton fabRep;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.raiting_main);

        // uID picks the database subtree that is listed and is compared with the signed-in user's
        // id below.
        username = getIntent().getStringExtra("an.osintsev.collector.nameuser");
        foto = getIntent().getStringExtra("an.osintsev.collector.fotouser");
        uID = getIntent().getStringExtra("an.osintsev.collector.uID");

        setTitle(getResources().getString(R.string.report));
        imagefoto = findViewById(R.id.iconrevers);

        // An empty URL goes straight to the default drawable; a URL that fails to load falls back
        // to the same drawable through error().
        if (!foto.equals("")){
            Picasso.get().load(foto).error(R.drawable.deffoto).fit().transform(new CircularTransformation(0)).into(imagefoto);
        }else{
            imagefoto.setImageResource(R.drawable.deffoto);
        }
        t_name = findViewById(R.id.message_name_profile);
        t_name.setText(username);

        mAuth = FirebaseAuth.getInstance();

        // Returning here skips the button setup below, which calls getUid() on the current user.
        if(mAuth.getCurrentUser() == null) {
            finish();
            return;
        }else {
            displayReport();
        }

        // No review button on one's own profile, so a user cannot rate themselves.
        if(!mAuth.getCurrentUser().getUid().equals(uID)){
            fabRep = new FloatingActionButton.Builder(this)
                    .withDrawable(getResources().getDrawable(R.drawable.report))
                    .withButtonColor(Color.WHITE)
                    .withGravity(Gravity.BOTTOM|Gravity.RIGHT)
                    .withMargins(0, 0, 16, 16)
                    .create();

            fabRep.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent repintent = new Intent(RaitingActivity.this, AddReportActivity.class);
                    // The profile owner's id tells AddReportActivity whose subtree the new review
                    // belongs to.
                    repintent.putExtra("an.osintsev.collector.Uid",uID);
                    startActivity(repintent);
                    setResult(RESULT_OK);
                }
            });
        }

    }

    private void displayReport(){

        // Lists the children of ReportUser/<uID>, sorted ascending by their messageTime value.
        Query query = FirebaseDatabase.getInstance().getReference().child("ReportUser/" +uID).orderByChild("messageTime");

        FirebaseListOptions<ReportMessage> options = new FirebaseListOptions.Builder()
                .setQuery(query, ReportMessage.class)
                .setLayout(R.layout.raiting)
                .build();
        adapter = new FirebaseListAdapter<ReportMessage>(options) {
            @Override
            public ReportMessage getItem(int position) {
                // Reverses the ascending order so the newest review is on top: with 5 reviews,
                // position 0 maps to index 4 and position 4 maps to index 0.
                return super.getItem(getCount() - (position + 1));
            }

            @Override
            protected void populateView(View v, final ReportMessage model, final int position) {
                // Get references to the views of the list item
                TextView messageText = v.findViewById(R.id.message_text);
                TextView messageUser = v.findViewById(R.id.message_user);
                TextView messageTime = v.findViewById(R.id.message_time);
                RatingBar rBar = v.findViewById(R.id.ratingBar);
                ImageView fotouser = v.findViewById(R.id.fotouser);

                if (!model.getMessageFoto().equals("")){
                    Picasso.get().load(model.getMessageFoto()).fit().transform(new CircularTransformation(0)).into(fotouser);
                }else{
                    fotouser.setImageResource(R.drawable.deffoto);
                }

                fotouser.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //Переходим в профиль пользователя
                        Intent iprof = new Intent(RaitingActivity.this, UserProfile.class);
                        iprof.putExtra("an.osintsev.collector.username",model.getUserName());
                        iprof.putExtra("an.osintsev.collector.foto",model.getMessageFoto());
                        // Uses the same reversed index as getItem, so the key belongs to the node
                        // this row's model was read from.
                        iprof.putExtra("an.osintsev.collector.Uid",adapter.getRef(getCount() - (position + 1)).getKey());
                        startActivity(iprof);
                    }
                });

                // Set their text
                messageText.setText(model.getReport());
                messageUser.setText(model.getUserName());
                // The Integer rating is unboxed and widened to the float that the star bar shows.
                rBar.setRating(model.getMessageRaiting());
                rBar.isIndicator();

                // Format the date before showing it
                messageTime.setText(DateFormat.format("dd-MM-yyyy (HH:mm:ss)",
                        model.getMessageTime()));
            }
        };

        // The adapter fills and updates this list as the query's data changes.
        ListView listOfMessages = findViewById(R.id.list_of_want);
        listOfMessages.setAdapter(adapter);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The adapter receives data only between startListening and stopListening.
        adapter.startListening();
    }

    protected void onStop() {
        super.onStop();
        adapter.stopListening();
    }

}
