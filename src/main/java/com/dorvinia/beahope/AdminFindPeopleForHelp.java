/*
 * Shows the signed-in user's own location and every "People Need Help" entry on a map, and lets
 * them copy or call the number of a person whose marker info window is tapped. Once the map is
 * ready, CheckGps confirms a location provider is on. GetLastLocation then writes the device's
 * last known position, plus the Geocoder locality, under ownLocationNode/<uid>, reads it back and
 * drops a "You are here" marker, while FetchLoc turns each needy entry into a blue marker. A
 * tapped info window starts CurrentPhoneNumber, which scans the same list for the entry at the
 * marker's exact position and opens a contact dialog for it. Location and call permissions use
 * separate request codes, so onRequestPermissionsResult resumes whichever step was waiting.
 */
package com.dorvinia.beahope;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Implements OnMapReadyCallback so the map fragment can hand over the GoogleMap; every marker call
 * depends on adminMap, which stays null until onMapReady runs.
 */
public class AdminFindPeopleForHelp extends AppCompatActivity implements OnMapReadyCallback {
    private GoogleMap adminMap;
    //  Variable to check that GPS is enabled
    private boolean gps_enabled = false;
    /**
     * Set by CheckGps; either flag being true is enough to go on to the location lookup and the
     * markers, and both false shows the settings dialog instead.
     */
    private boolean network_enabled = false;

    /**
     * Used only to ask whether the GPS and network providers are switched on; the position itself
     * comes from the fused client.
     */
    private LocationManager adminlm;
    /**
     * Holds the last fix and is only assigned when getLastLocation returns a non-null location.
     */
    private Location adminlocation;
    /**
     * The two request codes must differ so onRequestPermissionsResult can tell a location grant
     * from a call grant.
     */
    private static final int REQUEST_CODE = 102;
    private static final int REQUEST_CALL = 11;

    private ImageView admin_myloc;
    FusedLocationProviderClient adminfusedLocationProviderClient;

    /**
     * Stays null until the Geocoder returns an address and then keeps its last value across
     * lookups; it becomes the snippet of the own-location marker.
     */
    String adminlocality;
    // The live listeners on the people's list: markers, and the lookup for a tapped marker
    private DatabaseReference peopleRef;
    private ChildEventListener needyListener, phoneListener;
    // The number waiting for the call permission
    private String pendingCall;
    // Where the own location is saved and read back: Management/<uid>, Users/<uid> for FindPeopleForHelp
    String ownLocationNode = "Management";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_find_people_for_help);

        admin_myloc=findViewById(R.id.mylocadmin);

        //  Initialize map fragment
        final SupportMapFragment adminmapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.mapadmin);
        // The map arrives later through onMapReady, which is where the location and marker work
        // starts.
        adminmapFragment.getMapAsync(this);
        //  Variable Initialize
        adminfusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);

        adminlm=(LocationManager)getSystemService(Context.LOCATION_SERVICE);
        // Shared by FetchLoc, CurrentPhoneNumber and onDestroy, so the listeners are added to and
        // removed from the same reference.
        peopleRef=FirebaseDatabase.getInstance().getReference().child("People Need Help");

        admin_myloc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CheckGps runs on this instance, which then finishes and relaunches itself with
                // its own intent; the new instance repeats onCreate and onMapReady, so its map and
                // markers are built from scratch.
                CheckGps();
                Intent intent=getIntent();
                finish();
                startActivity(intent);
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map is stored before CheckGps because the marker callbacks started from there read
        // adminMap.
        this.adminMap=googleMap;
        // The markers and the own location need the map, so they start once it is ready
        CheckGps();
        }

    private void CheckGps(){
        //  Exceptions will be thrown if provider is not permitted.
        try{
            // isProviderEnabled can throw; the catch leaves the flag at its previous value, which
            // is false the first time.
            gps_enabled=adminlm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }catch(Exception ex){
            ex.printStackTrace();
        }
        try{
            network_enabled=adminlm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }catch(Exception ex){
            ex.printStackTrace();
        }
        // Only when both providers are off does the user get the dialog, which can open the system
        // location settings; on this path no location is saved and no markers are loaded.
        if (!gps_enabled && !network_enabled) {
            new AlertDialog.Builder(this)
                    .setTitle("GPS not enabled")
                    .setMessage(R.string.gps_network_not_enabled)
                    .setPositiveButton(R.string.open_location_settings, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent myIntent = new  Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(myIntent);
                        }
                    }).setNegativeButton(android.R.string.no, null)
                    .setIcon(R.drawable.wrong_number_report)
                    .show();
        }else{
            // The two run independently: FetchLoc loads the needy markers even while the location
            // permission request from GetLastLocation is still pending.
            GetLastLocation();
            FetchLoc();
        }
    }
    /**
     * Without the fine-location permission this only sends the request and returns;
     * onRequestPermissionsResult calls it again once the permission is granted.
     */
    private void GetLastLocation(){
        //  Check Permission
        if(ActivityCompat.checkSelfPermission(AdminFindPeopleForHelp.this,Manifest.permission.ACCESS_FINE_LOCATION)
                !=PackageManager.PERMISSION_GRANTED){
            //  When permission is not granted
            //  Request permission.
            ActivityCompat.requestPermissions(AdminFindPeopleForHelp.this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},REQUEST_CODE);
        }else {
            //  When permission granted
            //   Get last Location
            Task<Location> adminTask=adminfusedLocationProviderClient.getLastLocation();

            // getLastLocation can succeed with a null location when no fix is cached, which is
            // what the else branch reports.
            adminTask.addOnSuccessListener(new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    if (location!=null){
                        //  when location result is not null
                        //  set current latitude
                        //  Save current location

                        adminlocation= location;
                        double adminLatitude=adminlocation.getLatitude();
                        //  Save current longitude
                        double adminLongitude=adminlocation.getLongitude();

                        Geocoder geocoder=new Geocoder(AdminFindPeopleForHelp.this, Locale.getDefault());

                        //Initialize address list

                        try {
                            // Asks for at most one address; an IOException is only printed, so
                            // adminlocality keeps whatever it held before.
                            List<Address> adminaddresses=geocoder.getFromLocation(adminLatitude,adminLongitude,1);

                            if(adminaddresses.size()>0){
                                Address adminaddress=adminaddresses.get(0);
                                // String.valueOf on a null locality gives the text "null", so once
                                // an address is found the field is never null again.
                                adminlocality=String.valueOf(adminaddress.getLocality());

                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                         HashMap<String, Object> adminhashmap=new HashMap<>();
                         adminhashmap.put("Latitude",adminLatitude);
                         adminhashmap.put("Longitude",adminLongitude);
                         // Leaving Locality out of the map keeps any stored Locality untouched,
                         // because updateChildren only writes the keys it is given.
                         if (adminlocality != null) adminhashmap.put("Locality",adminlocality);

                        // updateChildren merges into the node instead of replacing it, so the
                        // profile fields other screens keep under the same uid survive.
                        FirebaseDatabase.getInstance().getReference().child(ownLocationNode).child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                        .updateChildren(adminhashmap).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (task.isSuccessful()){
                                    // The marker is placed only after the write succeeds and from
                                    // the values read back, so it shows what is actually stored.
                                    FirebaseDatabase.getInstance().getReference().child(ownLocationNode).child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                            .addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                    if (snapshot.exists()){
                                                        double lat= (double) snapshot.child("Latitude").getValue();
                                                        double lon= (double) snapshot.child("Longitude").getValue();

                                                        LatLng adminlatLng=new LatLng(lat,lon);
                                                        MarkerOptions adminoptions=new MarkerOptions();
                                                        adminoptions.title("You are here");
                                                        adminoptions.snippet(adminlocality);
                                                        adminoptions.position(adminlatLng);
                                                        // Every run adds another marker; earlier "You are
                                                        // here" markers on the same map are not removed.
                                                        adminMap.addMarker(adminoptions);

                                                        //Moving camera to my location
                                                       adminMap.animateCamera(CameraUpdateFactory.newLatLngZoom(adminlatLng,17f));

                                                        // The toast shows the raw coordinates, for example
                                                        // "51.5,-0.12".
                                                        Toast.makeText(AdminFindPeopleForHelp.this,lat+","+lon,Toast.LENGTH_LONG).show();

                                                    }
                                                }

                                                @Override
                                                public void onCancelled(@NonNull DatabaseError error) {

                                                }
                                            });
                                }
                            }
                        });

                        } else {
                        //  When location result is null, notify the user
                        Toast.makeText(AdminFindPeopleForHelp.this,"No Location detected. " +
                                "Check your GPS settings",Toast.LENGTH_LONG).show();
                    }
                }
            });

        }
    }

    /**
     * Each branch needs a matching code and a granted first result; a denial or an empty result
     * array does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Check condition
        if (requestCode==REQUEST_CODE &&
                grantResults.length>0
                && grantResults[0]==PackageManager.PERMISSION_GRANTED){

            //  When permission granted
            //    Call method
            GetLastLocation();
        }
        else if (requestCode==REQUEST_CALL && grantResults.length>0
                && grantResults[0]==PackageManager.PERMISSION_GRANTED){
            // pendingCall holds the number that was set just before the call permission was
            // requested from the dialog.
            CallNumber(pendingCall);
        }
    }

    /**
     * ACTION_CALL dials at once without the dialer's confirmation and needs CALL_PHONE;
     * "+441234567890" becomes the URI "tel:+441234567890".
     */
    private void CallNumber(String number){
        Intent admincall=new Intent(Intent.ACTION_CALL);
        admincall.setData(Uri.parse("tel:"+number));
        startActivity(admincall);
    }

    /**
     * The previous listener is removed first so only one listener feeds markers; the new one
     * replays onChildAdded for every existing entry, and markers already on the map stay.
     */
    private void FetchLoc(){
        if (needyListener!=null) peopleRef.removeEventListener(needyListener);
        needyListener=peopleRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                // Going through toString lets Latitude and Longitude be stored either as numbers
                // or as numeric strings.
                double adminneedyLat=Double.parseDouble(snapshot.child("Latitude").getValue().toString());
                double adminneedyLng=Double.parseDouble(snapshot.child("Longitude").getValue().toString());

                String adminNeedyName=snapshot.child("Name").getValue().toString();
                String adminNeedyPhone=snapshot.child("Needy_Phone").getValue().toString();

                LatLng adminNeedyLatLng=new LatLng(adminneedyLat,adminneedyLng);
                MarkerOptions adminneedyCurrentLoc=new MarkerOptions();
                // The title reads "<Name> Need your help" and the snippet "Ph#<phone>"; the phone
                // shown here is not reused, as the dialog looks it up again.
                adminneedyCurrentLoc.title(adminNeedyName+" Need your help");
                adminneedyCurrentLoc.snippet("Ph#"+adminNeedyPhone);
                adminneedyCurrentLoc.position(adminNeedyLatLng);
                adminneedyCurrentLoc.icon(BitmapDescriptorFactory.defaultMarker
                        (BitmapDescriptorFactory.HUE_BLUE));
                adminMap.addMarker(adminneedyCurrentLoc);

                // Set again for each entry, each time replacing the previous listener with the
                // same behaviour, so one listener serves every marker.
                adminMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(@NonNull Marker marker) {
                        CurrentPhoneNumber(marker);
                    }
                });
            }

            // Changes, removals and moves are ignored, so existing markers keep their old place
            // and text until the markers are rebuilt.
            @Override
            public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot snapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * Finds the tapped entry by replaying all children and comparing the marker's position with
     * each stored coordinate pair for exact equality; a marker with no matching entry, such as
     * "You are here", opens nothing.
     */
    private void CurrentPhoneNumber(Marker marker){
        // Replacing the previous lookup keeps at most one search running when markers are tapped
        // in quick succession.
        if (phoneListener!=null) peopleRef.removeEventListener(phoneListener);
        phoneListener=peopleRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                double adminneedyLat=Double.parseDouble(snapshot.child("Latitude").getValue().toString());
                double adminneedyLng=Double.parseDouble(snapshot.child("Longitude").getValue().toString());

                LatLng admincurrpos=new LatLng(adminneedyLat,adminneedyLng);
                // Equality works because the marker was built from the same stored doubles; any
                // change to the stored coordinates after the marker was added stops the match.
                if (marker.getPosition().equals(admincurrpos)){
                    String cpn=snapshot.child("Needy_Phone").getValue().toString();
                    String cname=snapshot.child("Name").getValue().toString();
                    String caddress=snapshot.child("Address").getValue().toString();

                    // A plain Dialog with the app's custom theme and layout is used instead of the
                    // map's own info window.
                    final Dialog adndialog = new Dialog(AdminFindPeopleForHelp.this,R.style.MyCustomTheme);
                    adndialog.setContentView(R.layout.custom_info_window);

                    //Initialize
                    TextView adminnumberin=adndialog.findViewById(R.id.infoNumber);
                    TextView admininname=adndialog.findViewById(R.id.infowinName);
                    TextView admininaddress=adndialog.findViewById(R.id.infowinAddress);
                    ImageView admincopyn=adndialog.findViewById(R.id.copynmberbtninfowin);
                    Button admincallnow=adndialog.findViewById(R.id.infowincall);
                    Button adminwincancel=adndialog.findViewById(R.id.infowincancel);

                    //Set Values
                    admininname.setText(cname);
                    adminnumberin.setText(cpn);
                    admininaddress.setText(caddress);

                    //Copy Number
                    admincopyn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ClipboardManager clipboard=(ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                            // An empty number is not copied and produces no toast.
                            if (!cpn.equals("")){
                                ClipData clip = ClipData.newPlainText("text", cpn);
                                clipboard.setPrimaryClip(clip);
                                Toast.makeText(AdminFindPeopleForHelp.this,"Number copied succefully",Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                    //Call Now
                    admincallnow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (ContextCompat.checkSelfPermission(AdminFindPeopleForHelp.this,
                                    Manifest.permission.CALL_PHONE)!=PackageManager.PERMISSION_GRANTED){
                                    // The number is stored before the request because the
                                    // permission result callback receives no other way to know
                                    // which number to call.
                                    pendingCall=cpn;
                                    ActivityCompat.requestPermissions(AdminFindPeopleForHelp.this, new String[]{
                                            Manifest.permission.CALL_PHONE
                                    }, REQUEST_CALL);
                            } else{
                                CallNumber(cpn);
                            }
                        }
                    });

                    //Info Win cancel
                    adminwincancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            adndialog.dismiss();
                        }
                    });
                    // The dialog belongs to this tap; the three buttons work on the cpn captured
                    // here.
                    adndialog.show();
                    // Found: this lookup is done
                    peopleRef.removeEventListener(this);
                }
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot snapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * Removing both listeners stops database callbacks from adding markers or opening dialogs for
     * an activity that is gone.
     */
    @Override
    protected void onDestroy() {
        if (needyListener!=null) peopleRef.removeEventListener(needyListener);
        if (phoneListener!=null) peopleRef.removeEventListener(phoneListener);
        super.onDestroy();
    }
}
