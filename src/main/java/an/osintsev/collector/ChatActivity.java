/*
 * Shows one chat room as a live list of its latest 100 messages and lets the signed-in user post
 * text or an uploaded picture. The integer chat extra indexes the ListChat string array to pick
 * the room's database path. The user extra is the viewer's level, and level 2 unlocks sender
 * emails and message deletion. A listener on the user's Certified strike value hides the posting
 * controls. Pictures go through the system picker, onActivityResult and uploadFromUri, which
 * stores the file and pushes a type 1 message holding its download URL.
 */
package an.osintsev.collector;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.util.Linkify;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.firebase.ui.database.FirebaseListAdapter;
import com.firebase.ui.database.FirebaseListOptions;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.squareup.picasso.Picasso;

import java.util.Date;

public class ChatActivity extends Activity {
    private FirebaseListAdapter<ChatMessage> adapter;
    ImageView fab, iconmainchat, iconsettingchat, iconmarketchat, upfoto;
    EditText input;
    private FirebaseAuth mAuth;
    /**
     * user is the viewer's level from the intent, type is the kind of message being posted (0
     * text, 1 picture), and chat is the index into ListChat.
     */
    private int user = 0, type = 0, chat = 0;
    /**
     * username starts as the account name but is replaced by a non-empty display name saved in
     * preferences; foto is the account photo URL or empty.
     */
    private String username = "", emailname = "", foto = "", chatname = "ChatEn", display_name="";
    private SharedPreferences mSettings;
    DatabaseReference StrikeRef;
    ValueEventListener StrikeListener = null;
    /**
     * Latest strike count from the database; a null read is stored as 0.
     */
    Integer strike = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_main);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mSettings = this.getSharedPreferences(getResources().getString(R.string.APP_PREFERENCES),Context.MODE_PRIVATE);
        chat =  getIntent().getIntExtra("an.osintsev.collector.chat",0);
        user =  getIntent().getIntExtra("an.osintsev.collector.user",0);
        if (chat==1)
            setTitle(getResources().getString(R.string.chatadmin));
        else
            setTitle(getResources().getString(R.string.chat));
        String[] chatlist = getResources().getStringArray(R.array.ListChat);
        // chat must be a valid index into ListChat, and it is 0 when the extra is missing.
        chatname = chatlist[chat];
        mAuth = FirebaseAuth.getInstance();
        if (mAuth.getCurrentUser()==null) {
            finish();
            return;
        }
        else {
            username = mAuth.getCurrentUser().getDisplayName();
            emailname = mAuth.getCurrentUser().getEmail();
            foto = mAuth.getCurrentUser().getPhotoUrl() == null ? "" : mAuth.getCurrentUser().getPhotoUrl().toString();
            // A display name saved in the app's preferences takes priority over the account name
            // in posted messages.
            display_name = mSettings.getString(getString(R.string.APP_PREFERENCES_DISPLAYNAME), "");
            if (!display_name.equals(""))
                username = display_name;
            fab = (ImageView) findViewById(R.id.fab);
            upfoto = (ImageView) findViewById(R.id.upfoto);
            input = (EditText) findViewById(R.id.input);
            // The strike level gates posting. Above 1 it hides both the text input and the send
            // button, and above 0 it hides the photo button. So a strike of 1 blocks only
            // pictures, and 2 blocks everything.
            StrikeRef = FirebaseDatabase.getInstance().getReference().child("Certified/" + mAuth.getCurrentUser().getUid()).child("strike");
            StrikeListener = StrikeRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // A missing strike value reads as null; that leaves the controls as they are
                    // and resets the field to 0.
                    strike = dataSnapshot.getValue(Integer.class);
                    if (strike != null) {
                        if (strike>1) {
                            fab.setVisibility(View.GONE);
                            input.setVisibility(View.GONE);
                        } else {
                            fab.setVisibility(View.VISIBLE);
                            input.setVisibility(View.VISIBLE);
                        }
                        if (strike>0)
                            upfoto.setVisibility(View.GONE);
                        else
                            upfoto.setVisibility(View.VISIBLE);
                    } else
                        strike = 0;
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
            displayChatMessages();
        }
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Text posts are always type 0, while the picture path writes type 1 directly.
                type = 0;
                // Blank or whitespace-only input is not sent. The stored text is trimmed, and
                // push() gives each message a new chronologically ordered key.
                if (!input.getText().toString().trim().equals("")) {
                    FirebaseDatabase.getInstance().getReference().child(chatname.toString()).push().setValue(new ChatMessage(input.getText().toString().trim(), username, emailname, foto, user, type,mAuth.getCurrentUser().getUid(),getResources().getInteger(R.integer.app)));
                    input.setText("");
                }
            }
        });
        upfoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Below Android M the permission cannot be checked at runtime this way, so the
                // flag stays true.
                boolean permission = true;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    permission =
                            ChatActivity.this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    == PackageManager.PERMISSION_GRANTED;
                    // When the permission is not held, the request dialog is shown and the picker
                    // does not open on this tap. It opens only on a tap made while the permission
                    // is held.
                    if (!permission) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},MyCode.PERMISSION_REQUEST_CODE);
                    }
                }
                if (permission) {
                    Intent i = new Intent();
                    i.setType("image/*");
                    i.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(i, getResources().getString(R.string.selectsource)), MyCode.UploadImage_REQUEST_GROUP);
                }
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful pick from this request, with data, proceeds; a cancelled chooser
        // uploads nothing.
        if (requestCode == MyCode.UploadImage_REQUEST_GROUP && data != null && resultCode == RESULT_OK) {
            Uri selectedImageUri = data.getData();

            if (selectedImageUri != null) {
                uploadFromUri(selectedImageUri);
            }
        }
    }
    /**
     * Uploads the picked file to Storage, posts a picture message pointing at its download URL,
     * and tags the file's metadata with the uploader's uid. The progress dialog is dismissed on
     * either outcome. A failure shows a toast and posts nothing.
     */
    private void uploadFromUri(Uri fileUri) {
        final ProgressDialog pd = new ProgressDialog(ChatActivity.this);
        pd.setTitle(getResources().getString(R.string.createbody));
        pd.setMessage(getResources().getString(R.string.progress_uploading));
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMax(100);
        // Stays indeterminate until the first progress callback arrives.
        pd.setIndeterminate(true);
        pd.show();
        // Files are grouped by two-digit month number; for example, a file uploaded in March goes
        // under chat/03.
        String data = Long.valueOf((new Date()).getTime()).toString();
        data = DateFormat.format("MM", Long.valueOf(data)).toString();
        final StorageReference photoRef = FirebaseStorage.getInstance().getReference()
                .child("chat/"+data)
                .child(mAuth.getUid() + "_" + new Date().getTime() + "_" + fileUri.getLastPathSegment());
        photoRef.putFile(fileUri).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                pd.setIndeterminate(false);
                // Percent of bytes sent; for example, 512 of 2048 bytes gives 25.
                pd.setProgress((int) (100.0 * taskSnapshot.getBytesTransferred() / taskSnapshot.getTotalByteCount()));
            }
        }).continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
            @Override
            public Task<Uri> then(Task<UploadTask.TaskSnapshot> task) throws Exception {
                // Rethrowing the upload error fails the chained task, so the failure listener
                // below handles both upload and download-URL errors.
                if (!task.isSuccessful()) {
                    throw task.getException();
                }
                return photoRef.getDownloadUrl();
            }
        }).addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri downloadUri) {
                if (pd != null) {
                    pd.dismiss();
                }
                // The message text carries the download URL with type 1, which populateView
                // renders as an image.
                if (downloadUri != null)
                    FirebaseDatabase.getInstance().getReference().child(chatname.toString()).push().setValue(new ChatMessage(downloadUri.toString(), username, emailname, foto, user, 1,mAuth.getCurrentUser().getUid(),getResources().getInteger(R.integer.app)));
                // The metadata is set only after the message is pushed, and its outcome is
                // ignored.
                StorageMetadata metadata = new StorageMetadata.Builder()
                        .setCustomMetadata("uID", mAuth.getUid())
                        .build();
                photoRef.updateMetadata(metadata).addOnSuccessListener(new OnSuccessListener<StorageMetadata>() {
                    @Override
                    public void onSuccess(StorageMetadata storageMetadata) {
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {
                    }
                });
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                if (pd != null) {
                    pd.dismiss();
                }
                Toast.makeText(ChatActivity.this, R.string.errorsavestorage, Toast.LENGTH_LONG).show();
            }
        });
    }
    private void displayChatMessages(){
        // Only the last 100 children of the room are bound to the list.
        Query chatref = FirebaseDatabase.getInstance().getReference().child(chatname).limitToLast(100);
        FirebaseListOptions<ChatMessage> options =
                new FirebaseListOptions.Builder<ChatMessage>()
                        .setQuery(chatref, ChatMessage.class)
                        .setLayout(R.layout.message)
                        .build();
        adapter = new FirebaseListAdapter<ChatMessage>(options) {
            // Binds one message row: avatar, author, time, and either text or a thumbnail, plus
            // tap actions on the avatar and the image.
            protected void populateView(View v, final ChatMessage model, final int position) {
                TextView messageText = (TextView)v.findViewById(R.id.message_text);
                TextView messageUser = (TextView)v.findViewById(R.id.message_user);
                TextView messageTime = (TextView)v.findViewById(R.id.message_time);
                TextView messageEmail = (TextView)v.findViewById(R.id.message_email);
                ImageView fotoUser=(ImageView) v.findViewById(R.id.fotouser);
                ImageView img=(ImageView) v.findViewById(R.id.fotourl);
                // A null or empty photo URL shows the default avatar. Otherwise Picasso loads the
                // URL through CircularTransformation and falls back to the default on error.
                if (model.getMessageFoto()==null)
                    fotoUser.setImageResource(R.drawable.deffoto);
                else
                if (!model.getMessageFoto().equals("") ) {
                    Picasso.get()
                            .load(model.getMessageFoto())
                            .fit()
                            .error(R.drawable.deffoto)
                            .transform(new CircularTransformation(0))
                            .into(fotoUser);
                } else
                    fotoUser.setImageResource(R.drawable.deffoto);
                fotoUser.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Messages without a sender uid cannot open a profile, so the tap does
                        // nothing.
                        if (model.getmessageUid()!=null) {
                            Intent intent = new Intent(ChatActivity.this, UserProfile.class);
                            intent.putExtra("an.osintsev.collector.username", model.getMessageUser().toString());
                            intent.putExtra("an.osintsev.collector.emailname", model.getMessageEmail().toString());
                            intent.putExtra("an.osintsev.collector.foto", model.getMessageFoto());
                            intent.putExtra("an.osintsev.collector.Uid",model.getmessageUid().toString());
                            startActivity(intent);
                        }
                    }
                });
                fotoUser.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // Only level 2 viewers can delete. The row's database reference is taken
                        // at long-press time and removed after confirmation.
                        if (user == 2) {
                            final DatabaseReference ref = adapter.getRef(position);
                            new AlertDialog.Builder(ChatActivity.this)
                                    .setTitle(getResources().getString(R.string.delete))
                                    .setMessage(getResources().getString(R.string.msg_del))
                                    .setNegativeButton(android.R.string.no, null)
                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            ref.removeValue();
                                        }
                                    }).create().show();
                        }
                        // Returning false leaves the long press unconsumed.
                        return false;
                    }
                });
                // Sender emails are shown only to level 2 viewers.
                if (user == 2) {
                    messageEmail.setVisibility(View.VISIBLE);
                    messageEmail.setText(model.getMessageEmail());
                }
                else
                    messageEmail.setVisibility(View.GONE);
                // Type 0 shows the text, type 1 treats the text as an image URL, and any other
                // type hides both.
                switch (model.gettype()) {
                    case 0:
                        messageText.setVisibility(View.VISIBLE);
                        messageText.setText(model.getMessageText());
                        img.setVisibility(View.GONE);
                        break;
                    case 1:
                        messageText.setVisibility(View.GONE);
                        img.setVisibility(View.VISIBLE);
                        // Thumbnails are scaled to 100 by 100 and cached on disk as transformed
                        // resources.
                        Glide.with(ChatActivity.this)
                                    .load(model.getMessageText())
                                    .apply(new RequestOptions()
                                            .override(100, 100)
                                            .fitCenter()
                                            .placeholder(R.drawable.progress_animation)
                                            .error(R.drawable.nofoto)
                                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                                    .into(img);
                        // A tap opens the image in FullImg and a long press opens it in
                        // ImageActivity; both receive the URL.
                        img.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (!model.getMessageText().toString().equals("")) {
                                    Intent intent = new Intent(ChatActivity.this, FullImg.class);
                                    intent.putExtra("an.osintsev.collector.img", model.getMessageText().toString());
                                    startActivity(intent);
                                }
                            }
                        });
                        img.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View view) {
                                if (!model.getMessageText().toString().equals("")) {
                                    Intent intent = new Intent(ChatActivity.this, ImageActivity.class);
                                    intent.putExtra("an.osintsev.collector.img", model.getMessageText().toString());
                                    startActivity(intent);
                                }
                                return false;
                            }
                        });
                        break;
                    default:
                        img.setVisibility(View.GONE);
                        messageText.setVisibility(View.GONE);
                        break;
                }
                // Runs after the text is set so that web URLs in it become clickable.
                Linkify.addLinks(messageText, Linkify.WEB_URLS);
                messageUser.setText(model.getMessageUser());
                // Day-month-year with a 24-hour clock, where kk runs from 1 to 24.
                messageTime.setText(DateFormat.format("dd-MM-yyyy (kk:mm:ss)", model.getMessageTime()));
                // The name colour follows the sender's stored level: 1 is blue, 2 is red, and
                // anything else uses the app's user colour.
                switch (model.getuser()) {
                    case 1:
                        messageUser.setTextColor(Color.BLUE);
                        messageEmail.setTextColor(Color.BLUE);
                        break;
                    case 2:
                        messageUser.setTextColor(Color.RED);
                        messageEmail.setTextColor(Color.RED);
                        break;
                    default:
                        messageUser.setTextColor(getResources().getColor(R.color.UserColor));
                        messageEmail.setTextColor(getResources().getColor(R.color.UserColor));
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
        adapter.startListening();
    }
    @Override
    protected void onStop() {
        super.onStop();
        adapter.stopListening();
    }
    @Override
    public void onDestroy() {
        // The strike listener lives until destroy. StrikeRef is null when onCreate returned early,
        // so removal is skipped then.
        if (StrikeRef != null)
            StrikeRef.removeEventListener(StrikeListener);
        super.onDestroy();
    }
}
