/*
 * Home screen for a signed-in user. It reads the user's record under Users/<uid> in the Firebase
 * Realtime Database to set a welcome title, and shows a banner ad, an interstitial ad and an
 * auto-cycling image slider. Taps are routed to the add-help, find-help and fake-number report
 * screens, and menu items to settings, contact, about and logout. The value listener attached in
 * onCreate stays live until onDestroy removes it, so the title follows later changes to the Name
 * child. Add-for-help goes through the interstitial when one is loaded and otherwise opens its
 * screen directly.
 */
package com.dorvinia.beahope;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.dorvinia.beahope.MapModule.SliderAdapterExample;
import com.smarteist.autoimageslider.IndicatorAnimations;
import com.smarteist.autoimageslider.SliderAnimations;
import com.smarteist.autoimageslider.SliderView;

import org.jetbrains.annotations.NotNull;

public class ProfileActivity extends AppCompatActivity {

    private ImageView btn_addforhelp,btn_findforhelp,imageView_fake;
    /**
     * namepro is filled only by the database listener; currentuId is the signed-in user's uid and
     * is the key of this user's node under Users.
     */
    private String namepro,currentuId;
    /**
     * psRef and psListener are kept as fields so that onDestroy can detach the exact listener that
     * onCreate attached.
     */
    private DatabaseReference psRef;
    private ValueEventListener psListener;
    private FirebaseAuth firebaseAuth;
    private Toolbar toolbar;
    private AdView mAdView;
    private InterstitialAd mInterstitialAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        btn_findforhelp= findViewById(R.id.button_findforhelp);
        btn_addforhelp= findViewById(R.id.button_addforhelp);
        imageView_fake= findViewById(R.id.imageView_fakeNumber);
        toolbar =  findViewById(R.id.toolbara);
        setSupportActionBar(toolbar);
        firebaseAuth= FirebaseAuth.getInstance();
        // Assumes a user is already signed in when this screen opens, since the uid is taken
        // straight from FirebaseAuth's current user.
        currentuId = firebaseAuth.getCurrentUser().getUid();
        psRef = FirebaseDatabase.getInstance().getReference().child("Users").child(currentuId);

        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        MobileAds.initialize(this,
                "ca-app-pub-0000000000000000~0000000000");
        // The interstitial is created and its first ad is requested up front, so it may be ready
        // by the time the add-for-help button is tapped.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        // Once the interstitial is closed, open the help form and preload the next ad
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                Intent interintent = new Intent(ProfileActivity.this, AddPeopleForHelp.class);
                startActivity(interintent);
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
        // addValueEventListener fires once with the current data and again on every change, so
        // saving a new Name in Profile_Setting also updates this title.
        psListener = psRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull @NotNull DataSnapshot snapshot) {
                // The map's saved location alone also makes the node exist
                if(snapshot.child("Name").exists()){
                    // For a stored Name of "Sam", the toolbar shows "Welcome back Sam"; without a
                    // Name child the title is left as it was.
                    namepro = snapshot.child("Name").getValue().toString();
                    toolbar.setTitle("Welcome back "+namepro);

                }
            }

            @Override
            public void onCancelled(@NonNull @NotNull DatabaseError error) {

            }
        });

        btn_addforhelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both branches end on AddPeopleForHelp. When an ad is loaded it is shown, and the
                // listener's onAdClosed opens the screen afterwards; when the first request is
                // still pending or produced no ad, the screen opens at once.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
                else {
                    Intent intent = new Intent(ProfileActivity.this, AddPeopleForHelp.class);
                    startActivity(intent);
                }
            }
        });

        btn_findforhelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProfileActivity.this, FindPeopleForHelp.class);
                startActivity(intent);
            }
        });

        imageView_fake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProfileActivity.this, Report_Fake_Needy_Number.class);
                startActivity(intent);
            }
        });

        SliderView sliderView = findViewById(R.id.imageSlider);
        // The adapter supplies the slider's pages; the settings below cycle them back and forth
        // automatically, switching every 5 seconds.
        SliderAdapterExample adapter = new SliderAdapterExample(this);

        sliderView.setSliderAdapter(adapter);
        sliderView.setIndicatorAnimation(IndicatorAnimations.WORM);
        sliderView.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION);
        sliderView.setAutoCycleDirection(SliderView.AUTO_CYCLE_DIRECTION_BACK_AND_FORTH);
        sliderView.setIndicatorSelectedColor(Color.WHITE);
        sliderView.setIndicatorUnselectedColor(Color.GRAY);
        sliderView.setScrollTimeInSec(5);
        sliderView.startAutoCycle();


    }

    @Override
    protected void onDestroy() {
        // Detaching here stops callbacks from reaching this activity's views once it is destroyed.
        psRef.removeEventListener(psListener);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.profile_menu, menu);

        // Returning true makes the inflated profile menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id ==R.id.profilesettng){
            Intent intent = new Intent(ProfileActivity.this,Profile_Setting.class);
            startActivity(intent);
        }
        else if(id == R.id.contactus){
            Intent intent = new Intent(ProfileActivity.this, ContactUs.class);
            startActivity(intent);
        }
        else if(id == R.id.logout){
            // The user is signed out before the login screen opens. NEW_TASK plus CLEAR_TASK drops
            // the current back stack, so Back cannot return to this signed-in screen.
            FirebaseAuth.getInstance().signOut();
            Intent intent = new Intent(ProfileActivity.this,LoginActivity.class);

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        else if(id == R.id.aboutusu){
            Intent intent = new Intent(ProfileActivity.this, AboutUs.class);
            startActivity(intent);
        }
        // Every branch, matched or not, still falls through to the superclass handler for the
        // return value.
        return super.onOptionsItemSelected(item);
    }
}
