/*
 * Shows another user's profile screen, first from intent extras and then from two one-shot
 * Firebase Realtime Database reads. onCreate hides the optional views and starts both reads.
 * Report() reads ReportUser/<Uid> to show the review count and average rating. Status() reads
 * Certified/<Uid> to show strikes, a full-version badge, last activity time, city, card, name,
 * comment, photo and social links. Status() also stores the link fields that the social click
 * handlers open, and may replace username, which ClickEmail and ClickReport pass on.
 */
package an.osintsev.collector;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.util.Date;

public class UserProfile extends Activity {
	
	/**
	 * Private preferences that hold the viewer's own strike count, read once in onCreate.
	 */
	private SharedPreferences mSettings;

	private FirebaseAuth mAuth;
	private String username = "";
	private String Uid = "";
	private String foto = "";
	private String user = "";
	/**
	 * Social links from the Certified record; when the record lacks one it is set to "", so the
	 * click handlers' empty check skips it.
	 */
	private String uservk = "";
	private String userok = "";
	private String userfb = "";
	private String cityuser = "";
	private String userdisplayname = "";
	ImageView imagefoto;	
	TextView t_name;
	TextView t_cityuser;
	TextView t_cardnumber;
	TextView t_fiocard;	
	TextView t_usercomment;
	ImageView imagemessage;
	ImageView imagestopchat;
	ImageView imagefullver;
	ImageView imageyellow;
	ImageView imagered;
	TextView t_strike;
	TextView t_time;
	TextView t_report;
	TextView t_raiting;
	ImageView izvezda;
	ImageView imagestatus;
	Long currentProdavecTime = 0L;
	private  Integer strike;
    /**
     * The chained assignment starts both counts at 0. mystrike is the viewer's own count from
     * preferences; strike is the viewed user's count from the database.
     */
    private Integer mystrike=strike=0;

    /**
     * Powers of two from 2^0 to 2^9; R.integer.fullmask picks one of them as the bit tested in the
     * fullversion value.
     */
    private int[] mask=new int[]{1,2,4,8,16,32,64,128,256,512};
	/**
	 * Set when the profile belongs to the configured bot account, which blocks messaging and
	 * reviews.
	 */
	boolean bot = false;
    ImageView imagevk, imageok, imagefb;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.user_profile);
		mSettings = getSharedPreferences(getResources().getString(R.string.APP_PREFERENCES), Context.MODE_PRIVATE);
        // Defaults to 0 when the preference key has never been written.
        mystrike=mSettings.getInt(getString(R.string.APP_PREFERENCES_STRIKE), 0);
		imagevk= (ImageView) findViewById(R.id.iconvk);
		imageok= (ImageView) findViewById(R.id.iconok);
		imagefb= (ImageView) findViewById(R.id.iconfb);
		imagefoto= (ImageView) findViewById(R.id.iconrevers);
        izvezda= (ImageView) findViewById(R.id.zvez);

		t_name = (TextView) findViewById(R.id.message_name_profile);
		t_cityuser = (TextView) findViewById(R.id.cityuser);
		t_cardnumber = (TextView) findViewById(R.id.cardnumber);
		t_fiocard = (TextView) findViewById(R.id.fiocard);
		t_usercomment = (TextView) findViewById(R.id.usercomment);
		t_strike = (TextView) findViewById(R.id.strike);
		t_time = (TextView) findViewById(R.id.message_time);
		t_report =(TextView) findViewById(R.id.report);
        t_raiting =(TextView) findViewById(R.id.report2);
		username = getIntent().getStringExtra("an.osintsev.collector.username");
		foto = getIntent().getStringExtra("an.osintsev.collector.foto");
		Uid = getIntent().getStringExtra("an.osintsev.collector.Uid");
		
		// Missing extras become "", so the later equals calls and the extras passed to other
		// screens get a non-null value.
		if (foto == null) {foto = "";}
		if (username == null) {username = "";}

		// Picasso fits the image, crops it to a circle and falls back to deffoto if loading fails;
		// an empty URL shows deffoto without a request.
		if (!foto.equals("")){
			Picasso.get()
		    .load(foto)
		    .error(R.drawable.deffoto)
		            .fit()
					.transform(new CircularTransformation(0))
		    .into(imagefoto);
        } else {imagefoto.setImageResource(R.drawable.deffoto);}	
        	    
	    t_name.setText(username);
	    
	    imagestatus = (ImageView) findViewById(R.id.status);
	    imageyellow = (ImageView) findViewById(R.id.yellowcard);
	    imagered = (ImageView) findViewById(R.id.redcard);
	    imagestopchat = (ImageView) findViewById(R.id.stopchat);
		imagemessage = (ImageView) findViewById(R.id.iconemail);
	    imagefullver =(ImageView) findViewById(R.id.fullver);
	    
	    // Optional views stay hidden until the database callbacks decide to show them; INVISIBLE
	    // ones keep their layout space, while GONE ones collapse.
	    imagestatus.setVisibility(View.GONE);
	    imagestopchat.setVisibility(View.GONE);
	    imagefullver.setVisibility(View.GONE);
	    t_cityuser.setVisibility(View.INVISIBLE);
	    t_cardnumber.setVisibility(View.GONE);
	    t_fiocard.setVisibility(View.GONE);
	    t_usercomment.setVisibility(View.GONE);
	    t_time.setVisibility(View.GONE);
	    t_report.setVisibility(View.INVISIBLE);
        t_raiting.setVisibility(View.INVISIBLE);
        izvezda.setVisibility(View.INVISIBLE);
        imagevk.setVisibility(View.GONE);
        imageok.setVisibility(View.GONE);
        imagefb.setVisibility(View.GONE);
        t_strike.setVisibility(View.GONE);
	    imageyellow.setVisibility(View.GONE);
	    imagered.setVisibility(View.GONE);
	    
	    mAuth = FirebaseAuth.getInstance();
        // The signed-in user's id, compared with Uid to detect the viewer's own profile.
        if(mAuth.getCurrentUser() != null){
            user=mAuth.getCurrentUser().getUid();
        } else {finish();}
        // Nobody messages themselves, so the message icon is hidden on the viewer's own profile.
        if (user.equals(Uid)){imagemessage.setVisibility(View.INVISIBLE);}
        else {imagemessage.setVisibility(View.VISIBLE);}
		if (Uid.equals(getResources().getString(R.string.uIDbot))) {
			bot = true;
			imagemessage.setVisibility(View.INVISIBLE);
		}
	    // Both reads are asynchronous, and their callbacks may arrive in either order.
	    Report();
	    Status();
	}
	   
	// Открыть соцсети
    public void ClickVk(View view) {
		// Acts only while signed in and when Status() found a non-empty link; the link is opened
		// with a VIEW intent.
		if(mAuth.getCurrentUser() != null) {
    		if (uservk!=null && !uservk.equals("")) {
    			Intent i = new Intent("android.intent.action.VIEW");
                i.setData(Uri.parse(uservk));
                startActivity(i);
			}
		}
	}

	public void ClickOdnak(View view) {
        if(mAuth.getCurrentUser() != null) {
            if (userok!=null && !userok.equals("")) {
                Intent i = new Intent("android.intent.action.VIEW");
                i.setData(Uri.parse(userok));
                startActivity(i);
			}
		}
	}

	public void ClickFb(View view) {
        if(mAuth.getCurrentUser() != null) {
            if (userfb!=null && !userfb.equals("")) {
                Intent i = new Intent("android.intent.action.VIEW");
                i.setData(Uri.parse(userfb));
                startActivity(i);
			}
		}
	}

	public void ClickClose(View view) {
		   finish();
	   }

	public void ClickEmail(View view) {
        // A viewer with 0 or 1 strike may open the private chat; 2 or more only gets the strike
        // toast.
        if (mystrike<2) {
			Intent intent = new Intent(this, PrivateChatActivity.class);
			intent.putExtra("an.osintsev.collector.youUnId", Uid);
			intent.putExtra("an.osintsev.collector.youname", username);
			intent.putExtra("an.osintsev.collector.youfoto", foto);
			startActivity(intent);
        } else {Toast.makeText(this, getResources().getString(R.string.msg_strike), Toast.LENGTH_LONG).show();}
	}

    /**
     * The stop-chat and full-version icons only explain themselves in a dialog.
     */
    public void ClickStopchat(View view) {alert(getResources().getString(R.string.stopchat));}

    public void ClickFullver(View view) {
		alert(getResources().getString(R.string.havefull));
	}
	
	/**
	 * A neutral OK button with a null listener simply dismisses the dialog.
	 */
	void alert(String m) {	    
	    AlertDialog.Builder adb = new AlertDialog.Builder(this);	   
	    adb.setMessage(m);  
	    adb.setNeutralButton("OK", null);
	    adb.create().show();
	}
	
	public void ClickReport(View view) {
        // The bot cannot be reviewed. The request code lets onActivityResult reload the review
        // totals once RaitingActivity returns RESULT_OK.
        if(!bot) {
            if (mystrike<2) {
                Intent intent = new Intent(this, RaitingActivity.class);
                intent.putExtra("an.osintsev.collector.nameuser", username.toString());
                intent.putExtra("an.osintsev.collector.fotouser", foto.toString());
                intent.putExtra("an.osintsev.collector.uID", Uid.toString());
                startActivityForResult(intent, MyCode.Report_REQUEST_CODE);
            } else {Toast.makeText(this, getResources().getString(R.string.msg_strike), Toast.LENGTH_LONG).show();}
        }
	}

    /**
     * Durations in milliseconds: an hour is 3,600,000, a day 86,400,000, the online window 15
     * minutes (900,000) and a minute 60,000.
     */
    public static final long
            t_hour=3600000L,
            t_day=86400000L,
            t_online=900000L,
            hour1=3600000L,
            minute1=60000L;

    /**
     * Turns an epoch-millisecond timestamp into elapsed-time text. It yields "online" up to 15
     * minutes, whole minutes below an hour, whole hours up to and including a day, and the
     * calendar date after that.
     */
    public String TimeFormat(long mtime) {
        long time = new Date().getTime() - mtime;
        // A timestamp in the future gives negative elapsed time and an empty string.
        if (time < 0) {
            return "";
        }
        CharSequence dateString = "";

        if (time <= t_online) {dateString="online";}
        // Integer division drops the remainder: 20 minutes 40 seconds is 1,240,000 ms, which gives
        // "20" followed by the minute string.
        if (time > t_online && time < hour1) {dateString=Long.toString(time / minute1) + " " + getResources().getString(R.string.minute);}
        // For example, 9,000,000 ms (2.5 hours) / 3,600,000 gives "2" plus the hour string;
        // exactly 86,400,000 ms still reads as 24 hours.
        if (time >= hour1 && time <= t_day) {dateString=Long.toString(time / hour1) + getResources().getString(R.string.hour);}
        // The date is formatted from the original timestamp, not from the elapsed time.
        if (time > t_day) {dateString= DateFormat.format("dd-MM-yyyy", mtime).toString();}
        return dateString.toString();
    }

	/**
	 * Only the review screen's OK result triggers a reload; other request codes and cancelled
	 * results are ignored.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

		switch (requestCode) {
		case (MyCode.Report_REQUEST_CODE): {
				if (resultCode == Activity.RESULT_OK) {
					Report();
				}
				break;
			}
		}
	}

/**
 * Fills the profile from the viewed user's Certified record. Each optional field is shown only
 * when it is present and non-empty, and hidden otherwise.
 */
public  void Status() {
	FirebaseDatabase.getInstance().getReference().child("Certified/"+Uid).addListenerForSingleValueEvent(
    	      new ValueEventListener() {
    	        @Override
    	        public void onDataChange(DataSnapshot dataSnapshot) {
    	        	// An empty record leaves every view as onCreate set it.
    	        	if (dataSnapshot.getChildrenCount()>0){
    	   		        strike =dataSnapshot.child("strike").getValue(Integer.class);
    	   		        if (strike!=null){
    	   		        	// One strike shows the strike text and the yellow card. Two or more
    	   		        	// also show the red card and the stop-chat icon, and hide the message
    	   		        	// icon.
    	   		        	if (strike > 0){t_strike.setVisibility(View.VISIBLE); imageyellow.setVisibility(View.VISIBLE);} 
    	   		        	if (strike > 1){imagestopchat.setVisibility(View.VISIBLE);
										   		        	imagered.setVisibility(View.VISIBLE);imagemessage.setVisibility(View.INVISIBLE);}
    	   		        else {imagestopchat.setVisibility(View.GONE);}}
    	   		        else {imagestopchat.setVisibility(View.GONE);}
										if (dataSnapshot.child("fullversion").getValue(Integer.class) != null){
											// Bit test: if the mask picked were 8 and fullversion
											// were 13 (binary 1101), then 13 & 8 = 8 and the badge
											// shows; with 5 (0101) the result is 0 and it stays
											// hidden.
											if ((dataSnapshot.child("fullversion").getValue(Integer.class) & mask[getResources().getInteger(R.integer.fullmask)]) ==
													mask[getResources().getInteger(R.integer.fullmask)]){
												imagefullver.setVisibility(View.VISIBLE);
											} else {imagefullver.setVisibility(View.GONE);}
										} else {imagefullver.setVisibility(View.GONE);}
    	   		        // The last activity time is rendered through TimeFormat, so a future
    	   		        // timestamp shows a visible but empty label.
    	   		        if (dataSnapshot.child("ReportTime").getValue(Long.class) != null){
    	   		        	t_time.setVisibility(View.VISIBLE);
										t_time.setText(TimeFormat(dataSnapshot.child("ReportTime").getValue(Long.class)));
    	   		        } else {t_time.setVisibility(View.GONE);}

    	   		        cityuser=dataSnapshot.child("city").getValue(String.class);
    	   		        if (cityuser != null){
    	   		        	if (!cityuser.equals("")){
    	   		        		t_cityuser.setVisibility(View.VISIBLE);
    	   		        		t_cityuser.setText(cityuser.toString());
    	   		        	} else {t_cityuser.setVisibility(View.INVISIBLE);}
    	   		        } else {t_cityuser.setVisibility(View.INVISIBLE);}

    	   		        String card = dataSnapshot.child("card").getValue(String.class);
    	   		        if (card != null){
    	   		        	if (!card.equals("")){
    	   		        		t_cardnumber.setVisibility(View.VISIBLE);
    	   		        		t_cardnumber.setText(card.toString());
    	   		        	} else {t_cardnumber.setVisibility(View.GONE);}
    	   		        } else {t_cardnumber.setVisibility(View.GONE);}

    	   		        // A non-empty database photo replaces the one loaded from the intent;
    	   		        // otherwise the earlier image stays.
    	   		        String Img = dataSnapshot.child("img").getValue(String.class);
    	   		        if (Img != null && !Img.equals("")){
    	   		        	 Picasso.get()
    	 	  	      	    .load(Img)
    	 	  	      	    .error(R.drawable.deffoto)
    	 			            .fit()
    	 						.transform(new CircularTransformation(0))
    	 	  	      	    .into(imagefoto);
    	   		        }

    	   		        String fio = dataSnapshot.child("fio").getValue(String.class);
    	   		        if (fio != null){
    	   		        	if (!fio.equals("")){
    	   		        		t_fiocard.setVisibility(View.VISIBLE);
    	   		        		t_fiocard.setText(fio.toString());
    	   		        	} else {t_fiocard.setVisibility(View.GONE);}
    	   		        } else {t_fiocard.setVisibility(View.GONE);}

    	   		        String remark = dataSnapshot.child("remark").getValue(String.class);
    	   		        if (remark !=null){
    	   		        	if (!remark.equals("")){
    		      		        t_usercomment.setVisibility(View.VISIBLE);
    		  	   		        t_usercomment.setText(remark.toString());
    	   		        	} else {t_usercomment.setVisibility(View.GONE);}
    	   		        } else {t_usercomment.setVisibility(View.GONE);}

    	   		        // The stored links are read later by ClickVk, ClickOdnak and ClickFb when
    	   		        // the user taps an icon.
    	   		        uservk = dataSnapshot.child("vk").getValue(String.class);
    	   		        if (uservk != null) {
    	   		        	if (!uservk.equals("")) {
    	   		        		imagevk.setVisibility(View.VISIBLE);
    	   		        		imagevk.setImageResource(R.drawable.vk);
    	   		        	} else {imagevk.setVisibility(View.GONE);}
    	   		        } else {uservk =""; imagevk.setVisibility(View.GONE);}

    	   		      userok = dataSnapshot.child("ok").getValue(String.class);
  	   		        if (userok != null) {
  	   		        	if (!userok.equals("")) {
  	   		        		imageok.setVisibility(View.VISIBLE);
  	   		        		imageok.setImageResource(R.drawable.odnak);
  	   		        	} else {imageok.setVisibility(View.GONE);}
  	   		        } else {userok ="";imageok.setVisibility(View.GONE);}

    	   		    userfb = dataSnapshot.child("fb").getValue(String.class);
      		        if (userfb != null) {
      		        	if (!userfb.equals("")) {
      		        		imagefb.setVisibility(View.VISIBLE);
      		        		imagefb.setImageResource(R.drawable.fb);
      		        	} else {imagefb.setVisibility(View.INVISIBLE);}
      		        } else {userfb ="";imagefb.setVisibility(View.INVISIBLE);}
							// A non-empty display name overrides the intent username, both on
							// screen and in the extras sent to chat and review.
							userdisplayname = dataSnapshot.child("displayname").getValue(String.class);
							if (userdisplayname != null) {
								if (!userdisplayname.equals("")) {username = userdisplayname; t_name.setText(username);}
							}
						}
    	        }
    	        @Override
    	        public void onCancelled(DatabaseError databaseError) {
    	        	// A failed read only re-hides the status icon; everything else keeps its
    	        	// onCreate state.
    	        	imagestatus.setVisibility(View.GONE);
    	        }
    	      });
}	

/**
 * Shows how many reviews the viewed user has received and their average messageRaiting. It runs
 * from onCreate and again after a successful review.
 */
public void Report(){

    FirebaseDatabase.getInstance().getReference().child("ReportUser/" + Uid).addListenerForSingleValueEvent(
			new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // For the bot account nothing is shown, not even the count.
                    if (!bot) {
                        long count = dataSnapshot.getChildrenCount();
                        t_report.setVisibility(View.VISIBLE);
                        // The label is the report string followed by the child count in
                        // parentheses, shown even when the count is zero.
                        t_report.setText(getResources().getString(R.string.report) + "(" + Long.toString(count) + ")");
                        if (count>0){

                            long sum=0;
                            for (DataSnapshot child : dataSnapshot.getChildren()) {
                                // Sums every review's messageRaiting to get the total used for the
                                // average.
                                sum = sum + child.child("messageRaiting").getValue(int.class);
                            }
                            // With reviews rated 5, 4 and 3, sum is 12 and count 3, so the average
                            // is 4.0. When every rating sums to 0, the rating views keep their
                            // earlier state.
                            if (sum>0) {
                                float average = (float) sum / count;
                                t_raiting.setVisibility(View.VISIBLE);
                                izvezda.setVisibility(View.VISIBLE);
                                // Rounded half-up to one decimal place, so an average of 3.5
                                // (ratings 4 and 3) displays as "3.5".
                                t_raiting.setText("" + new BigDecimal(average).setScale(1, BigDecimal.ROUND_HALF_UP));
                                // Colour bands: 4 and above is green, from 3 up to below 4 is
                                // Zheltiy, and below 3 is raritet2.
                                if (average >= 4) {
                                    t_raiting.setTextColor(getResources().getColor(R.color.Green));
                                }

                                if (average < 4 && average >= 3) {
                                    t_raiting.setTextColor(getResources().getColor(R.color.Zheltiy));
                                }
                                if (average < 3) {
                                    t_raiting.setTextColor(getResources().getColor(R.color.raritet2));
                                }
                            }

						    } else {
                            // With no reviews the average and star are hidden, covering a reload
                            // after earlier data.
                            t_raiting.setVisibility(View.INVISIBLE);
                            izvezda.setVisibility(View.INVISIBLE);
                        }
					}
				}

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // On a failed read the count, average and star are all hidden.
                    t_raiting.setVisibility(View.INVISIBLE);
                    izvezda.setVisibility(View.INVISIBLE);
                    t_report.setVisibility(View.INVISIBLE);
                }
            });
	}
}
