/*
 * Main screen, opened after the welcome screen, with a side drawer whose items either swap
 * fragments in MainFrameLayout or start outside actions: store listings, sharing, a suggestion
 * mail or the terms text. onCreate registers a receiver that appends broadcast notifications as
 * "title|message" lines to the private file MyNotifications. It also builds a TrainSearcher,
 * starts BackgroundService, and loads Name and Mobile from the MySettings preferences into static
 * fields exposed by static getters. A saved name opens the home fragment; without one, the terms
 * dialog is shown over the settings fragment. Back pops the fragment back stack until one entry
 * remains, then asks before exiting.
 */
package in.org.galvodor.railpartner;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.navigation.NavigationView;

import java.io.FileOutputStream;

import app.fragments.NotificationsFragment;

public class HomeActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener{

    /**
     * Set to true by the ACCEPT button of the terms dialog; being static, it lasts for the whole
     * process rather than one activity instance.
     */
    public static boolean termsAccepted = false;
    HomeFragment homeFragment;
    ProfileSettingsFragment settingsFragment;
    NotificationsFragment notificationFragment;
    DrawerLayout drawerLayout;
    Intent backgroundIntent;
    Toolbar toolbar;
    String defaultName = "";
    /**
     * The receiver appends to this file name, and MyFirebaseMessagingService and WelcomeScreen
     * append to the same name, so all three feed one file.
     */
    String notificationsFile = "MyNotifications";
    String settingsPrefsName = "MySettings";
    /**
     * Static user profile values shared across the process; onCreate fills userName and userMobile
     * from preferences, and the others keep their empty start value here.
     */
    public static String userDob = "";
    public static String detailsUpdateDate = "";
    public static String userMail = "";
    public static String userName = "";
    public static String userMobile = "";
    public static String spareText1 = "";
    public static String spareText2 = "";
    public static String spareText3 = "";
    /**
     * Handles broadcasts with action INTENT_FILTER, registered in onCreate; each one that carries
     * extras becomes one "title|message" line, ended by a newline, in the notifications file.
     */
    private BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                String message = extras.getString("message");
                String title = extras.getString("title");
                Log.d("Message:", message);
                appendNotificationToFile(title + "|" + message + "\n");
            }
        }
    };

    /**
     * Both getters return the static values loaded in onCreate; before that they are empty
     * strings.
     */
    public static String getUserName() {
        return userName;
    }
    public static String getUserMobile() {
        return userMobile;
    }

    private void openStoreListing(String appPackageName) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException unused) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Builds an ACTION_SEND mail with fixed recipients, cc and bcc, and a subject ending in "Name
     * ( Mobile )" taken from the static fields. setPackage pins the intent to one mail app, so the
     * chooser offers only that app's targets.
     */
    private void sendSuggestionMail() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"suggestions@app.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, "Suggestion for Improvement of App - " + getUserName()+" ( "+getUserMobile()+" )");
        intent.putExtra(Intent.EXTRA_TEXT, "NOTE:\n\n Only suggestions on Rail Partner are Welcome here.\nFor any  Inquiry, Assistance, Grievance Redressal; Passengers are requested to use Integrated Railway Helpline; RAIL MADAD No. 139");
        intent.putExtra(Intent.EXTRA_CC, new String[]{"cc@app.example"});
        intent.putExtra(Intent.EXTRA_BCC, new String[]{"bcc@app.example"});
        intent.setType("text/html");
        intent.setPackage("com.google.android.gm");
        startActivity(Intent.createChooser(intent, "Send mail"));
    }

    /**
     * Shown when no name is saved. ACCEPT sets termsAccepted and DECLINE finishes the activity.
     * show() returns at once, so onCreate carries on and shows the settings fragment behind the
     * dialog.
     */
    private void showTermsDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle("Terms of Service");
        dialog.setMessage(getResources().getString(R.string.termsofservice));
        dialog.setIcon(R.mipmap.ic_launcher);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "ACCEPT", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                HomeActivity.termsAccepted = true;
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "DECLINE", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                HomeActivity.this.finish();
            }
        });
        dialog.show();
    }

    /**
     * Same terms text as showTermsDialog, but for reading only: its single OK button just
     * dismisses the dialog and leaves termsAccepted unchanged.
     */
    private void showTermsNotice() {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle("Terms of Service");
        dialog.setMessage(getResources().getString(R.string.termsofservice));
        dialog.setIcon(R.mipmap.ic_launcher);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        dialog.show();
    }

    private void appendNotificationToFile(String notification) {
        try {
            // MODE_APPEND adds each call to the end of the file rather than replacing it.
            FileOutputStream outputStream = openFileOutput(notificationsFile, Context.MODE_APPEND);
            // getBytes uses the platform default charset. A failed open or write is only printed,
            // so the notification is lost and the caller is not told.
            byte[] bytes = notification.getBytes();
            outputStream.write(bytes);
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * YES finishes the activity, then shows the toast through the application context, which
     * outlives the finishing activity. NO only dismisses the dialog.
     */
    public void confirmExit() {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Are you sure you want to exit?");
        dialog.setIcon(R.mipmap.ic_launcher);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                HomeActivity.this.finish();
                Toast.makeText(HomeActivity.this.getApplicationContext(), "Thank you. Welcome. Come back soon!", Toast.LENGTH_SHORT).show();
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        dialog.show();
    }


    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Each drawer item either picks a fragment to show or performs an action and leaves
        // selectedFragment null, so the current screen stays. In every case the drawer is closed
        // and true is returned, marking the item as handled.
        int itemId = menuItem.getItemId();
        Fragment selectedFragment = null;
        if (itemId == R.id.railSahoHome) {
            selectedFragment = homeFragment;
        } else if (itemId == R.id.IRCTCRailConnect){
            openStoreListing("cris.org.in.prs.ima");
        } else if (itemId == R.id.UTSonMobile){
            openStoreListing("com.cris.utsmobile");
        } else if (itemId == R.id.NTES){
            openStoreListing("cris.icms.ntes");
        } else if (itemId == R.id.MDURail){
            openStoreListing("com.varnikcloud.MDURail02");
        } else if (itemId == R.id.TPJRail){
            openStoreListing("com.varnikcloud.TPJRail01");
        } else if (itemId == R.id.Notification) {
            // Choosing Notifications while the notifications fragment already fills the frame acts
            // as Back, so the item toggles that screen rather than showing it again.
            if (getSupportFragmentManager().findFragmentById(R.id.MainFrameLayout) instanceof  NotificationsFragment) {onBackPressed();} else {
                selectedFragment = notificationFragment;
            }
        } else if (itemId == R.id.ShareThisApp) {
            selectedFragment = null;
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            // Plain text is sent through a chooser, and it ends with the app's store link.
            intent.putExtra(Intent.EXTRA_TEXT, "Check out Rail Partner the brand new passenger interface App from Example Transit, with a host of valuable utilities and information.\n"+"\n"+ "https://play.google.com/store/apps/details?id=in.org.galvodor.railpartner \n"+"\n"+"");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, "Share this App via"));
        } else if (itemId == R.id.Settings) {
            selectedFragment = settingsFragment;
        } else if (itemId == R.id.WriteToUs) {
            selectedFragment = null;
            sendSuggestionMail();
        } else if (itemId == R.id.TermsOfService) {
            selectedFragment = null;
            showTermsNotice();
        }
        // only items that open a screen switch the fragment
        if (selectedFragment != null) {
            UiHelper.showFragment(R.id.MainFrameLayout, selectedFragment, getSupportFragmentManager().beginTransaction());
        }
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onBackPressed() {
        // With more than one back stack entry, Back pops to the previous fragment. With exactly
        // one, the exit dialog is shown instead. With none, default handling applies. Example: 2
        // entries become 1 on the first Back, and the next Back asks to exit.
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        if (supportFragmentManager.getBackStackEntryCount() > 1) {
            Log.i("MainActivity", "popping backstack");
            supportFragmentManager.popBackStack();
        } else if (supportFragmentManager.getBackStackEntryCount() == 1) {
            confirmExit();
        } else {
            super.onBackPressed();
        }
    }

    @SuppressLint("CommitTransaction")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Notifications broadcast while this screen lives are appended to the notifications file.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13 a receiver registered at runtime takes an export flag;
            // RECEIVER_NOT_EXPORTED accepts only broadcasts sent from inside this app.
            registerReceiver(notificationReceiver, new IntentFilter("INTENT_FILTER"), RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(notificationReceiver, new IntentFilter("INTENT_FILTER"));
        }
        // The instance is not kept. It is built before BackgroundService starts, and the service's
        // work calls TrainSearcher's static loadReservedTrains.
        new TrainSearcher(getApplicationContext());
        // The intent is kept in a field so that onDetachedFromWindow can stop the same service.
        backgroundIntent = new Intent(this, BackgroundService.class);
        startService(backgroundIntent);
        // These fragments are created once per activity instance and reused by every later drawer
        // selection.
        homeFragment = new HomeFragment();
        settingsFragment = new ProfileSettingsFragment();
        notificationFragment = new NotificationsFragment();
        toolbar = findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_launcher);
        toolbar.setContentDescription("Tool Bar");
        toolbar.setNavigationContentDescription(getString(R.string.Home));
        drawerLayout = findViewById(R.id.drawer_layout);
        // Ties the toolbar's navigation button to the drawer. syncState makes the toggle icon
        // match the drawer's current open or closed state. The two strings are the accessibility
        // texts for opening and closing.
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.welcome, R.string.thank_you);
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        Fragment fragmentToShow;
        // This is the same preferences file WelcomeScreen reads.
        SharedPreferences sP = getSharedPreferences(settingsPrefsName, Context.MODE_PRIVATE);
        // The current static values serve as defaults, so a missing key leaves the field as it
        // was: empty in a fresh process.
        userName = sP.getString("Name", userName);
        userMobile = sP.getString("Mobile", userMobile);
        // A non-empty saved Name picks the home fragment. Otherwise the terms dialog opens and the
        // settings fragment is shown instead of home.
        if (!TextUtils.isEmpty(sP.getString("Name", defaultName))) {
            fragmentToShow = homeFragment;
        } else {
            showTermsDialog();
            fragmentToShow = settingsFragment;
        }
        UiHelper.showFragment(R.id.MainFrameLayout, fragmentToShow, getSupportFragmentManager().beginTransaction());
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(notificationReceiver);
        } catch (IllegalArgumentException e) {
            // receiver was never registered
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // When the window detaches, BackgroundService is stopped using the same intent that
        // started it, and the activity is finished.
        super.onDetachedFromWindow();
        stopService(backgroundIntent);
        finish();
    }

    @SuppressLint("CommitTransaction")
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Exit from the options menu goes through the same confirmation dialog as Back on the last
        // screen. The superclass result is returned for every item, Exit included.
        if (menuItem.getItemId() == R.id.Exit) {
            confirmExit();
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
