/*
 * Admin home screen: each image tile starts another activity, and the options menu opens profile
 * settings, password reset, contact, about, or signs out. Two tiles, adding a person and admin
 * registration, are each gated by their own interstitial ad. A click shows that ad if one is
 * loaded, and the ad's close listener then starts the same destination and loads the next ad; with
 * no loaded ad, the click navigates directly. A banner ad is requested once when the screen is
 * created.
 */
package com.dorvinia.beahope;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.auth.FirebaseAuth;

public class AdminDashBoard extends AppCompatActivity {
    private ImageView imageView_addforhelp_a, imageView_findforhelp_a;
    private ImageView imageView_reportfake_a, imageView_adminreg, imageView_fakeneedy_list,imageView_searchfake_needy;
    private Toolbar toolbar_admin;

    /**
     * Each interstitial is bound to one destination: mInterstitialAd1 to AddPeopleForHelp and
     * mInterstitialAd2 to AdminRegistration.
     */
    private AdView mAdView;
    private InterstitialAd mInterstitialAd1, mInterstitialAd2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_dash_board);
        imageView_addforhelp_a = findViewById(R.id.button_addforhelpadmin);
        imageView_findforhelp_a = findViewById(R.id.button_findforhelpadmin);
        imageView_reportfake_a = findViewById(R.id.imageView_fakeNumberadmin);
        imageView_adminreg = findViewById(R.id.button_adminreg);
        imageView_fakeneedy_list = findViewById(R.id.button_fake_needy_list);
        imageView_searchfake_needy = findViewById(R.id.button_find_fake);
        toolbar_admin = findViewById(R.id.toolbaradmin);
        setSupportActionBar(toolbar_admin);


        //Google admob banner
        mAdView = findViewById(R.id.adViewadmin);
        // One banner request is made per creation of the screen; it is not reloaded anywhere else
        // here.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        //Google admob Interstitial Ads
        MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
        // Each interstitial starts loading as soon as it is created, so it may already be ready by
        // the time a tile is tapped.
        mInterstitialAd1 = new InterstitialAd(this);
        mInterstitialAd1.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd1.loadAd(new AdRequest.Builder().build());
        mInterstitialAd1.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                Intent intent = new Intent(AdminDashBoard.this, AddPeopleForHelp.class);
                startActivity(intent);
                // An interstitial is shown once per load, so a new request is made right after
                // closing to have one ready for the next tap.
                mInterstitialAd1.loadAd(new AdRequest.Builder().build());
            }
        });
        //Interstitial Ad for admin reg
        mInterstitialAd2 = new InterstitialAd(this);
        mInterstitialAd2.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd2.loadAd(new AdRequest.Builder().build());
        mInterstitialAd2.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                Intent intent = new Intent(AdminDashBoard.this, AdminRegistration.class);
                startActivity(intent);
                mInterstitialAd2.loadAd(new AdRequest.Builder().build());
            }
        });

        imageView_addforhelp_a.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the ad is still loading or failed to load, the click goes straight to the
                // screen, so navigation never depends on the ad.
                if (mInterstitialAd1.isLoaded()) {
                    mInterstitialAd1.show();
                } else {
                    Intent addforhelp = new Intent(AdminDashBoard.this, AddPeopleForHelp.class);
                    startActivity(addforhelp);
                }
            }
        });
        // This and the other ungated tiles open their screens directly, with no ad in front.
        imageView_findforhelp_a.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent findforHelp = new Intent(AdminDashBoard.this, AdminFindPeopleForHelp.class);
                startActivity(findforHelp);
            }
        });

        imageView_reportfake_a.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent reportfake = new Intent(AdminDashBoard.this, Report_Fake_Needy_Number.class);
                startActivity(reportfake);
            }
        });
        imageView_adminreg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the add-person tile, using the second interstitial.
                if (mInterstitialAd2.isLoaded()) {
                    mInterstitialAd2.show();

                } else {
                    Intent intent = new Intent(AdminDashBoard.this, AdminRegistration.class);
                    startActivity(intent);
                }
            }
        });
        imageView_fakeneedy_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AdminDashBoard.this, ReportedNeediesList.class);
                startActivity(intent);
            }
        });
        imageView_searchfake_needy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AdminDashBoard.this, NeediesList.class);
                startActivity(intent);
            }
        });

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.admin_menu, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        // Items are matched by ID; an ID not listed here falls through with no action of its own.
        if (id == R.id.profilesettngadmin) {
            startActivity(new Intent(AdminDashBoard.this,AdminProfileSetting.class));
        } else if (id == R.id.passchangadmin) {
            startActivity(new Intent(AdminDashBoard.this,PasswordReset.class));
        } else if (id == R.id.contactusA) {
            startActivity(new Intent(AdminDashBoard.this,ContactUs.class));
        } else if (id == R.id.logoutadmin) {
            // Signing out first means the sign-in screen starts with no current user; the flags
            // clear the task so Back cannot return to this dashboard.
            FirebaseAuth.getInstance().signOut();
            Intent intentLogout = new Intent(AdminDashBoard.this, AdminSigninActivity.class);
            intentLogout.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intentLogout);
        } else if (id == R.id.aboutusA) {
            startActivity(new Intent(AdminDashBoard.this,AboutUs.class));
        }

        // The superclass result is returned for every item, whether or not it was handled above.
        return super.onOptionsItemSelected(item);
    }

}
