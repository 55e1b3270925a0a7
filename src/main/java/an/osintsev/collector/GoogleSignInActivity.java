/*
 * Handles Google sign-in through Firebase Auth and, once a user is signed in, shows the chat entry
 * points and keeps the user's profile in step between SharedPreferences and the Firebase Realtime
 * Database record under Certified/<uid>. onStart calls updateUI with the current Firebase user.
 * The sign-in button launches the Google account intent, and onActivityResult passes the returned
 * account to firebaseAuthWithGoogle, which swaps its ID token for a Firebase credential and calls
 * updateUI again. updateUI reloads the cached name, city and strike count from preferences, works
 * out the user's role from email lists in resources, reads the server record once, and writes back
 * any fields that are missing there. The fields display_name, city_name, remark_name, strike, mozg
 * and useradmin are shared between these callbacks, the profile editor result and the click
 * handlers, which use strike to decide whether each chat may be opened.
 */
package an.osintsev.collector;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GoogleSignInActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "GoogleActivity";
    /**
     * Request code that lets onActivityResult tell the Google sign-in result apart from the
     * MyCode.CHANGEPROFILE_REQUEST_CODE result.
     */
    private static final int RC_SIGN_IN = 9111;

    private GoogleSignInClient mGoogleSignInClient;
    private TextView mStatusTextView;
    TextView fio;

    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;
    ImageView imagemainchat;
    ImageView imageautorchat;
    ImageView imageprivatechat;
    ImageView imagepencil;
    DatabaseReference StatusRef;
    /**
     * mask[k] equals 1 << k for k from 0 to 9, so the resource R.integer.fullmask must lie in that
     * range. It picks the one bit of the server's fullversion value that is tested and set. For
     * example, with index 3 the mask is 8, and fullversion 13 (binary 1101) & 8 == 8 counts as
     * set.
     */
    private int[] mask = {1,2,4,8,16,32,64,128,256,512};
    /**
     * Cached from preferences in onCreate. updateUI turns it on when the server bit is set and
     * pushes the bit to the server when it is on but the server lacks it. Nothing in this class
     * sets it back to false, and signOut does not remove its preference key.
     */
    boolean mozg = false;
    /**
     * display_name and city_name are reloaded from preferences on every updateUI call. remark_name
     * is kept only in memory and is cleared by signOut. All three are handed to ChangeUser by
     * button_Click_pencil.
     */
    private String display_name = "";
    private String city_name = "";
    private String remark_name = "";
    /**
     * Strike count mirrored from the server into preferences. onClick blocks the public chats at 2
     * or more and the private contacts at 3 or more.
     */
    private int strike = 0;

    private SharedPreferences mSettings;
/**
 * Role passed to ChatActivity: 0 by default, 1 when the email is in autor_list, and 2 when it is
 * in admin_list. The admin list is checked second, so an email in both lists gets 2.
 */
int useradmin = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google);
        setTitle(getResources().getString(R.string.label_google_sign_in));
        mStatusTextView = findViewById(R.id.status);
        fio=findViewById(R.id.fio);
        mSettings = getSharedPreferences(getResources().getString(R.string.APP_PREFERENCES), Context.MODE_PRIVATE);
        // Read before any server sync, so it holds the last stored value until the Certified
        // record has been read.
        mozg = mSettings.getBoolean(getResources().getString(R.string.APP_PREFERENCES_TYPEMOZG), false);

        findViewById(R.id.sign_in_button).setOnClickListener(this);
        findViewById(R.id.sign_out_button).setOnClickListener(this);
        imagemainchat=findViewById(R.id.sign_main_chat);
        imageautorchat=findViewById(R.id.sign_autor_chat);
        imageprivatechat=findViewById(R.id.sign_private_chat);
        imagepencil=findViewById(R.id.changefio);
        imagemainchat.setOnClickListener(this);
        imageautorchat.setOnClickListener(this);
        imageprivatechat.setOnClickListener(this);
        // Stays hidden until the single read of the Certified record returns. It is made visible
        // after that read whether or not the record had data.
        imagepencil.setVisibility(View.INVISIBLE);
        // requestIdToken makes the returned Google account carry the ID token that
        // firebaseAuthWithGoogle needs for GoogleAuthProvider.getCredential. requestEmail asks for
        // the email address as well.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        mAuth = FirebaseAuth.getInstance();
        // The listener is kept in mAuthListener so that onDestroy can unregister the same
        // instance.
        mAuth.addAuthStateListener(mAuthListener = new FirebaseAuth.AuthStateListener()
        {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth)
            {
                FirebaseUser user = firebaseAuth.getCurrentUser();
            }
        });
    }
    @Override
    public void onDestroy() {
        // Pairs with the addAuthStateListener call in onCreate.
        mAuth.removeAuthStateListener(mAuthListener);
        super.onDestroy();
    }
    @Override
    public void onStart() {
        super.onStart();
        FirebaseUser currentUser = mAuth.getCurrentUser();
        // Runs on every start, so the views match the current sign-in state, for example after
        // returning from ChangeUser or the chats. A null user gives the signed-out layout.
        updateUI(currentUser);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked here. A cancelled or failed sign-in makes getResult throw
        // ApiException, and that path shows the signed-out layout.
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // Google Sign In was successful, authenticate with Firebase
                GoogleSignInAccount account = task.getResult(ApiException.class);
                firebaseAuthWithGoogle(account);
            } catch (ApiException e) {
                // Google Sign In failed, update UI appropriately
                Log.w(TAG, "Google sign in failed", e);
                updateUI(null);
            }
        }
        // Handles the result from ChangeUser. Each extra is applied only when it is present. Name
        // and city are also committed to preferences, so the reload at the start of the next
        // updateUI keeps them. The remark stays in memory only.
        if (requestCode == MyCode.CHANGEPROFILE_REQUEST_CODE){
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String s_name = data.getStringExtra("an.osintsev.collector.displayname");
                    if(s_name!=null){
                        fio.setText(" " + s_name);
                        display_name = s_name;
                        SharedPreferences.Editor editor = mSettings.edit();
                        editor.putString(getString(R.string.APP_PREFERENCES_DISPLAYNAME), s_name);
                        editor.commit();
                    }
                    String s_city = data.getStringExtra("an.osintsev.collector.displaycity");
                    if(s_city!=null){
                        city_name = s_city;
                        SharedPreferences.Editor editor = mSettings.edit();
                        editor.putString(getString(R.string.APP_PREFERENCES_DEFCITY), s_city);
                        editor.commit();
                    }
                    String s_remark = data.getStringExtra("an.osintsev.collector.displayremark");
                    if(s_remark!=null){
                        remark_name = s_remark;
                    }
                }
            }

        }
    }
    /**
     * Exchanges the Google ID token for a Firebase sign-in. The progress dialog shown here is
     * hidden in onComplete, and again at the start of updateUI. Because the listener is registered
     * with the activity, it is scoped to the activity's lifecycle.
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        Log.d(TAG, "firebaseAuthWithGoogle:" + acct.getId());
        showProgressDialog();
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Log.d(TAG, "signInWithCredential:success");
                            FirebaseUser user = mAuth.getCurrentUser();
                            updateUI(user);
                        } else {
                            Log.w(TAG, "signInWithCredential:failure", task.getException());
                            Snackbar.make(findViewById(R.id.main_layout), "Authentication Failed.", Snackbar.LENGTH_SHORT).show();
                            updateUI(null);
                        }
                        hideProgressDialog();
                    }
                });
    }
    private void signIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }
    /**
     * Signs out of Firebase first. It then removes the cached display name, city and strike from
     * preferences so the next account does not inherit them, clears the in-memory remark, and
     * resets the views only after the Google client's sign-out task completes.
     */
    private void signOut() {
        mAuth.signOut();
        mSettings.edit().remove(getString(R.string.APP_PREFERENCES_DISPLAYNAME)).remove(getString(R.string.APP_PREFERENCES_DEFCITY)).remove(getString(R.string.APP_PREFERENCES_STRIKE)).commit();
        remark_name = "";
        mGoogleSignInClient.signOut().addOnCompleteListener(this,
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        updateUI(null);
                    }
                });
    }
/**
 * Builds the screen for a signed-in user, or for signed-out when user is null. For a signed-in
 * user it also starts three independent database operations: the private-contact status query, the
 * one-time read and merge of Certified/<uid>, and the ReportTime write. Each call replaces the
 * photo's click listener.
 */
private void updateUI(final FirebaseUser user) {
    hideProgressDialog();
    // Preferences are the local copy of the profile. Values set from ChangeUser were committed
    // there as well, so this reload does not lose them.
    display_name=mSettings.getString(getString(R.string.APP_PREFERENCES_DISPLAYNAME),"");
    city_name=mSettings.getString(getString(R.string.APP_PREFERENCES_DEFCITY),"");
    strike=mSettings.getInt(getString(R.string.APP_PREFERENCES_STRIKE),0);
    final ImageView imageFoto = findViewById(R.id.foto);
    if (user != null) {
        // The role is recomputed from zero on each call, so an email removed from the resource
        // lists loses its earlier role.
        useradmin = 0;
        List<String> autorList = new ArrayList<String>();
        for (int i = 0; i<getResources().getStringArray(R.array.autor_list).length; i++) {
            autorList.add(getResources().getStringArray(R.array.autor_list)[i]);
        }
        if (autorList.indexOf(mAuth.getCurrentUser().getEmail())!= -1) {
            useradmin=1;
        }
        List<String> adList = new ArrayList<String>();
        for (int i = 0; i<getResources().getStringArray(R.array.admin_list).length; i++) {
            adList.add(getResources().getStringArray(R.array.admin_list)[i]);
        }
        if (adList.indexOf(mAuth.getCurrentUser().getEmail()) != -1) {
            useradmin = 2;
        }
        setTitle(getResources().getString(R.string.chat));
        // A name already cached in preferences wins over the Google profile name. With neither,
        // the label shows just the leading space.
        if(display_name.equals("")) {
            display_name = user.getDisplayName() == null ? "" : user.getDisplayName();
        }
        Picasso.get()
                .load(user.getPhotoUrl())
                .error(R.drawable.deffoto)
                .transform(new CircularTransformation(0))
                .into(imageFoto);
        fio.setText(" " + display_name);
        mStatusTextView.setText(user.getEmail());
        findViewById(R.id.sign_in_button).setVisibility(View.GONE);
        imagemainchat.setVisibility(View.VISIBLE);
        // The author chat icon is shown only for roles 1 and 2, while the main and private chat
        // icons are shown to every signed-in user.
        if (useradmin>0){
            imageautorchat.setVisibility(View.VISIBLE);
        } else {
            imageautorchat.setVisibility(View.GONE);
        }
        imageprivatechat.setVisibility(View.VISIBLE);
        findViewById(R.id.sign_out_and_disconnect).setVisibility(View.VISIBLE);

        // One-time query for contacts under PrivateMessage/<uid>/Contact whose status is 1. Any
        // match switches the icon to the "on" image. The icon is not updated live, and a cancelled
        // read leaves it unchanged.
        FirebaseDatabase.getInstance().getReference()
                .child("PrivateMessage/" +  user.getUid() + "/Contact")
                .orderByChild("status")
                .equalTo(1)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if(dataSnapshot.getChildrenCount()>0){
                            imageprivatechat.setImageResource(R.drawable.privatechaton);
                        } else {
                            imageprivatechat.setImageResource(R.drawable.privatechatoff);
                        }
                    }
                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });

        //однократно читаем запись пользователя
        StatusRef = FirebaseDatabase.getInstance().getReference().child("Certified/" + user.getUid());
        // The merge below runs only when the record has at least one child. A record with no
        // children causes no writes from this listener, but the pencil is still shown afterwards.
        StatusRef.addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot.getChildrenCount()>0) {
                    String s_name = dataSnapshot.child("displayname").getValue(String.class);
                    // A missing displayname on the server is filled with the trimmed local name.
                    // The transaction sets the value without looking at the current one.
                    if(s_name==null){//пишем в запись DisplayName
                        FirebaseDatabase.getInstance().getReference()
                                .child("Certified/" + user.getUid())
                                .child("displayname")
                                .runTransaction(new Transaction.Handler() {
                                    @Override
                                    public Transaction.Result doTransaction(MutableData mutableData) {
                                        mutableData.setValue(display_name.trim());
                                        return Transaction.success(mutableData);
                                    }
                                    @Override
                                    public void onComplete(DatabaseError databaseError, boolean b,
                                                           DataSnapshot dataSnapshot) {
                                    }
                                });
                    } else {
                        // An empty server name changes nothing. A different server name replaces
                        // the local one and is committed. For example, server "Ann" against local
                        // "Ann " are not equal, so the local name becomes "Ann". When they are
                        // equal, the trimmed local value is written back.
                        if(!s_name.equals("")) {
                            if (!s_name.equals(display_name)) {//имя изменилось
                                fio.setText(" " + s_name);
                                display_name = s_name;
                                SharedPreferences.Editor editor = mSettings.edit();
                                editor.putString(getString(R.string.APP_PREFERENCES_DISPLAYNAME), s_name);
                                editor.commit();
                            } else {//пишем в запись
                                FirebaseDatabase.getInstance().getReference()
                                        .child("Certified/" + user.getUid())
                                        .child("displayname")
                                        .runTransaction(new Transaction.Handler() {
                                            @Override
                                            public Transaction.Result doTransaction(MutableData mutableData) {
                                                mutableData.setValue(display_name.trim());
                                                return Transaction.success(mutableData);
                                            }
                                            @Override
                                            public void onComplete(DatabaseError databaseError, boolean b,
                                                                   DataSnapshot dataSnapshot) {
                                            }
                                        });
                            }
                        }
                    }
                    String s_devaiceid = dataSnapshot.child("DevaiceId").getValue(String.class);
                    // DevaiceId is written only when the field is absent, using MyCode.GetID4. An
                    // existing value is never overwritten here.
                    if(s_devaiceid==null){
                        FirebaseDatabase.getInstance().getReference()
                                .child("Certified/" + user.getUid())
                                .child("DevaiceId")
                                .runTransaction(new Transaction.Handler() {
                                    @Override
                                    public Transaction.Result doTransaction(MutableData mutableData) {
                                        mutableData.setValue(MyCode.GetID4(GoogleSignInActivity.this));
                                        return Transaction.success(mutableData);
                                    }
                                    @Override
                                    public void onComplete(DatabaseError databaseError, boolean b,
                                                           DataSnapshot dataSnapshot) {
                                    }
                                });
                    }
                    String s_img = dataSnapshot.child("img").getValue(String.class);
                    // img is written only when absent. It holds the Google photo URL, or an empty
                    // string when the account has no photo.
                    if(s_img==null){
                        FirebaseDatabase.getInstance().getReference()
                                .child("Certified/" + user.getUid())
                                .child("img")
                                .runTransaction(new Transaction.Handler() {
                                    @Override
                                    public Transaction.Result doTransaction(MutableData mutableData) {
                                        mutableData.setValue(user.getPhotoUrl() == null ? "" : user.getPhotoUrl().toString());
                                        return Transaction.success(mutableData);
                                    }
                                    @Override
                                    public void onComplete(DatabaseError databaseError, boolean b,
                                                           DataSnapshot dataSnapshot) {
                                    }
                                });
                    }
                    String s_city = dataSnapshot.child("city").getValue(String.class);
                    if(s_city!=null){
                        // A non-empty server city that differs from the local one replaces it and
                        // is committed. An empty or missing server city leaves the local value as
                        // it is.
                        if(!s_city.equals("") && !s_city.equals(city_name)) {//город изменился
                            city_name = s_city;
                            SharedPreferences.Editor editor = mSettings.edit();
                            editor.putString(getString(R.string.APP_PREFERENCES_DEFCITY), s_city);
                            editor.commit();
                        }
                    }
                    String s_remark = dataSnapshot.child("remark").getValue(String.class);
                    if(s_remark!=null){
                        // The remark is taken from the server only when it is non-empty. Unlike
                        // name and city, it is not stored in preferences.
                        if(!s_remark.equals("")) {
                            remark_name = s_remark;
                        }
                    }
                    Integer sstrike = dataSnapshot.child("strike").getValue(Integer.class);
                    // The server value always wins. For example, server 2 with local 0 stores 2,
                    // and the public chats are then refused. sstrike is unboxed for the comparison
                    // with the int field.
                    if (sstrike!=null) {
                        if (sstrike != strike) {
                            SharedPreferences.Editor editor = mSettings.edit();
                            editor.putInt(getString(R.string.APP_PREFERENCES_STRIKE), sstrike);
                            strike = sstrike;
                            editor.commit();
                        }
                    } else {
                        if (strike>0) {
                            strike = 0;
                            SharedPreferences.Editor editor = mSettings.edit();
                            editor.putInt(getString(R.string.APP_PREFERENCES_STRIKE), 0);
                            editor.commit();
                        }
                    };
                    //полная версия
                    Integer integerfullversion = dataSnapshot.child("fullversion").getValue(Integer.class);
                    if (integerfullversion!=null) {
                        // True only when the chosen bit is set, whatever the other bits hold.
                        boolean fullvert = ((integerfullversion & mask[getResources().getInteger(R.integer.fullmask)]) == mask[getResources().getInteger(R.integer.fullmask)]);
                        if (fullvert) {
                            // Enables the full version locally the first time the server bit is
                            // seen, and shows the toast only on that change.
                            if(!mozg) {
                                mozg=fullvert;
                                SharedPreferences.Editor editor = mSettings.edit();
                                editor.putBoolean(getResources().getString(R.string.APP_PREFERENCES_TYPEMOZG), fullvert);
                                editor.commit();
                                Toast.makeText(GoogleSignInActivity.this, getString(R.string.msg_fullrest), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            // Local full version without the server bit: the transaction ORs the
                            // bit into whatever is stored, so other bits are kept. For example,
                            // stored 5 with mask 8 becomes 13.
                            if(mozg) {//записываем полную версию на сервер
                                FirebaseDatabase.getInstance().getReference()
                                        .child("Certified/" + user.getUid() + "/fullversion")
                                        .runTransaction(new Transaction.Handler() {
                                            @Override
                                            public Transaction.Result doTransaction(MutableData mutableData) {
                                                Integer bval = mutableData.getValue(Integer.class);
                                                if (bval != null) {
                                                    mutableData.setValue((bval | mask[getResources().getInteger(R.integer.fullmask)]));
                                                } else {
                                                    // With no stored value, the field is created holding
                                                    // only the mask bit.
                                                    mutableData.setValue(mask[getResources().getInteger(R.integer.fullmask)]);
                                                }
                                                return Transaction.success(mutableData);
                                            }

                                            @Override
                                            public void onComplete(DatabaseError databaseError, boolean b,
                                                                   DataSnapshot dataSnapshot) {
                                            }
                                        });
                            }
                        }
                    } else {
                        // Same upload as above, for a record that has no fullversion field at all.
                        if(mozg) {//записываем полную версию на сервер
                            FirebaseDatabase.getInstance().getReference()
                                    .child("Certified/" + user.getUid() + "/fullversion")
                                    .runTransaction(new Transaction.Handler() {
                                        @Override
                                        public Transaction.Result doTransaction(MutableData mutableData) {
                                            Integer bval = mutableData.getValue(Integer.class);
                                            if (bval != null) {
                                                mutableData.setValue((bval | mask[getResources().getInteger(R.integer.fullmask)]));
                                            } else {
                                                mutableData.setValue(mask[getResources().getInteger(R.integer.fullmask)]);
                                            }
                                            return Transaction.success(mutableData);
                                        }

                                        @Override
                                        public void onComplete(DatabaseError databaseError, boolean b,
                                                               DataSnapshot dataSnapshot) {
                                        }
                                    });
                        }
                    }
                }
                // Runs after every completed read, so ChangeUser opens only once server values
                // have been merged into the fields.
                imagepencil.setVisibility(View.VISIBLE);
            }
            public void onCancelled(DatabaseError error) {
            }
        });
        // Stamps the current time in epoch milliseconds on every signed-in updateUI call,
        // independent of the read above. Because this creates a child under Certified/<uid>, the
        // record has children on later reads.
        FirebaseDatabase.getInstance().getReference()
                .child("Certified/" + user.getUid())
                .child("ReportTime")
                .runTransaction(new Transaction.Handler() {
                    @Override
                    public Transaction.Result doTransaction(MutableData mutableData) {
                        mutableData.setValue(new Date().getTime());
                        return Transaction.success(mutableData);
                    }
                    @Override
                    public void onComplete(DatabaseError databaseError, boolean b,
                                           DataSnapshot dataSnapshot) {
                    }
                });
    } else {
        // Signed-out layout. It looks up the chat views by id, which are the same views as the
        // imagemainchat, imageautorchat and imageprivatechat fields.
        setTitle(getResources().getString(R.string.label_google_sign_in));
        imagepencil.setVisibility(View.INVISIBLE);
        mStatusTextView.setText(R.string.sign_out_status);
        Picasso.get()
                .load(R.drawable.deffoto)
                .transform(new CircularTransformation(0))
                .into(imageFoto);
        fio.setText("");
        findViewById(R.id.sign_in_button).setVisibility(View.VISIBLE);
        findViewById(R.id.sign_main_chat).setVisibility(View.GONE);
        findViewById(R.id.sign_autor_chat).setVisibility(View.GONE);
        findViewById(R.id.sign_private_chat).setVisibility(View.GONE);
        findViewById(R.id.sign_out_and_disconnect).setVisibility(View.GONE);
    }
    imageFoto.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Checks the sign-in state at click time, so a tap after sign-out does nothing. The
            // photo extra is an empty string when the account has no photo URL.
            if (mAuth.getCurrentUser()!=null) {
                Intent mainIntent = new Intent(GoogleSignInActivity.this, UserProfile.class);
                mainIntent.putExtra("an.osintsev.collector.username", display_name);
                mainIntent.putExtra("an.osintsev.collector.foto", mAuth.getCurrentUser().getPhotoUrl() == null ? "" : mAuth.getCurrentUser().getPhotoUrl().toString());
                mainIntent.putExtra("an.osintsev.collector.Uid", mAuth.getCurrentUser().getUid());
                GoogleSignInActivity.this.startActivity(mainIntent);
            }
        }
    });
}
    @Override
    public void onClick(View v) {
        // Sign-in and sign-out are exclusive branches. The chat checks below are separate ifs, but
        // each compares a different id, so a click reaches at most one of them.
        int i = v.getId();
        if (i == R.id.sign_in_button) {
            signIn();
        } else if (i == R.id.sign_out_button) {
            signOut();
        }
        if (v.getId() == R.id.sign_main_chat) {
            // For example, with strike 2 both public chats show the strike toast while the private
            // contacts still open. They are blocked from 3.
            if(strike<2) {
                Intent intent = new Intent(this, ChatActivity.class);
                // The chat extra is 0 for the main chat and 1 for the author chat, and the
                // computed role travels with it.
                intent.putExtra("an.osintsev.collector.chat", 0);
                intent.putExtra("an.osintsev.collector.user", useradmin);
                startActivity(intent);
            } else {
                Toast.makeText(this, getResources().getString(R.string.msg_strike), Toast.LENGTH_LONG).show();
            }
        }
        if (v.getId() == R.id.sign_autor_chat){
            if(strike<2) {
                Intent intent = new Intent(this, ChatActivity.class);
                intent.putExtra("an.osintsev.collector.chat", 1);
                intent.putExtra("an.osintsev.collector.user", useradmin);
                startActivity(intent);
            } else {
                Toast.makeText(this, getResources().getString(R.string.msg_strike), Toast.LENGTH_LONG).show();
            }
        }
        if (v.getId() == R.id.sign_private_chat){
            if(strike<3) {
                Intent intent = new Intent(this, ContactActivity.class);
                startActivity(intent);
            } else {
                Toast.makeText(this, getResources().getString(R.string.msg_strike), Toast.LENGTH_LONG).show();
            }
        }

    }
    /**
     * Opens the profile editor with the current name, city and remark. The edited values come back
     * through onActivityResult under MyCode.CHANGEPROFILE_REQUEST_CODE.
     */
    public void button_Click_pencil(View v) {
        Intent intent = new Intent(this, ChangeUser.class);
        intent.putExtra("an.osintsev.collector.username", display_name);
        intent.putExtra("an.osintsev.collector.usercity", city_name);
        intent.putExtra("an.osintsev.collector.userremark", remark_name);
        startActivityForResult(intent, MyCode.CHANGEPROFILE_REQUEST_CODE);
    }
}
