/*
 * Lists launchable installed apps in a RecyclerView and holds a switch whose state is saved as the
 * "incomming_call" boolean in the default shared preferences. On the first view creation, MyTask
 * shows a progress dialog and builds an ApplicationListAdapter from getListOfInstalledApp_new on a
 * background thread. It then attaches the adapter and, on Lollipop and newer, checks usage-stats
 * access and prompts for it through GotoUsage. On Marshmallow and newer, turning the switch on
 * starts the READ_PHONE_STATE request chain of mypermissions, marshmallow_permission_phone and
 * showSettingsAlert. The gotopermission flag links GotoUsage to onResume, so the usage-access
 * check repeats after the user returns from Settings.
 */
package control.remote.mydroid.com.myappslocker.Fragments;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.provider.Telephony;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.mydroid.my.apps.locker.R;

import control.remote.mydroid.com.myappslocker.Adapter.ApplicationListAdapter;
import control.remote.mydroid.com.myappslocker.Data.AppInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Each instance filters its list by requiredAppsType, which comes from its arguments. Create it
 * through newInstance so that argument exists, since onCreate reads it without a check.
 */
public class AllAppFragment extends Fragment {
    android.support.v7.widget.SwitchCompat incomming_call_switch;
    android.content.SharedPreferences.Editor editor;
    SharedPreferences sharedPreferences;
    LinearLayout toplayout;
    /**
     * Request code sent with each READ_PHONE_STATE request and matched in
     * onRequestPermissionsResult.
     */
    public static final int MY_PERMISSIONS_REQUEST_PHONE = 200;
    /**
     * Kept across onCreateView calls: once the view is inflated, later calls return the same view
     * and skip setup and reloading.
     */
    View myview;
    /**
     * Read from the argument that newInstance sets, so each instance keeps its own type, also when
     * the system recreates the fragment.
     */
    String requiredAppsType;
    /**
     * Set when the user accepts the usage-access tip; from then on each onResume rechecks usage
     * access.
     */
    Boolean gotopermission=false;
    private RecyclerView mRecyclerView;
    /**
     * Written by MyTask on its background thread and attached on the UI thread in onPostExecute;
     * it stays null if building the list failed.
     */
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    ProgressDialog mProgressDialog;
    /**
     * Name of a separate preference file read by getFromPref, distinct from the default
     * preferences that hold the switch state.
     */
    public static final String PHONE_STATE_PREF = "PHONE_STATE_PREF";

    public static final String ALLOW_KEY = "ALLOWED";


    //A static method to create fragment object when fragmnet have to pass any argument
    public static AllAppFragment newInstance(String myrequiredAppsType) {
        AllAppFragment fragment = new AllAppFragment();
        Bundle args = new Bundle();
        args.putString("requiredAppsType", myrequiredAppsType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the arguments set by newInstance; without them getArguments() returns null.
        requiredAppsType = getArguments().getString("requiredAppsType");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (myview == null) {
            myview = inflater.inflate(R.layout.fragment_all_apps, container, false);
            mRecyclerView = myview.findViewById(R.id.my_recycler_view);
            toplayout = myview.findViewById(R.id.toplayout);
            incomming_call_switch = myview.findViewById(R.id.incomming_call_switch);
            // Restores the saved switch state before the listener below is attached, so loading
            // neither writes the preference again nor asks for permission.
            getting_prefrence();
            // Tapping anywhere on the row flips the switch, which runs the change listener just as
            // a direct tap would.
            toplayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (incomming_call_switch.isChecked()) {
                        incomming_call_switch.setChecked(false);
                    } else {
                        incomming_call_switch.setChecked(true);
                    }
                }
            });
            incomming_call_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // Only turning the switch on asks for READ_PHONE_STATE, and only on
                    // Marshmallow and newer where runtime permissions exist; the new state is
                    // committed either way, before any permission answer arrives.
                    if (isChecked) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            mypermissions();
                        }
                        editor = sharedPreferences.edit();
                        editor.putBoolean("incomming_call", isChecked);
                        editor.commit();
                    }
                    else {
                        editor = sharedPreferences.edit();
                        editor.putBoolean("incomming_call", isChecked);
                        editor.commit();
                    }
                }
            });
            mRecyclerView.setHasFixedSize(true);
            mLayoutManager = new LinearLayoutManager(getActivity());
            mRecyclerView.setLayoutManager(mLayoutManager);
            // Loading sits inside the null check, so it runs only on the first inflation.
            new MyTask().execute();
        }
        return myview;
    }
    /**
     * Reads from the PHONE_STATE_PREF file, not the default preferences; a missing key gives
     * false.
     */
    public static Boolean getFromPref(Context context, String key) {
        SharedPreferences myPrefs = context.getSharedPreferences(PHONE_STATE_PREF,
                Context.MODE_PRIVATE);
        return (myPrefs.getBoolean(key, false));
    }

    /**
     * Shows a dialog asking the user to allow the phone state permission.
     */
    private void showSettingsAlert() {
        AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
        alertDialog.setTitle("Alert");
        alertDialog.setCancelable(false);
        alertDialog.setMessage("App needs to access Permissions");
        // Declining unchecks the switch, whose listener then stores false for incomming_call.
        alertDialog.setButton(alertDialog.BUTTON_NEGATIVE, "DONT ALLOW",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        incomming_call_switch.setChecked(false);
                    }
                });
        alertDialog.setButton(alertDialog.BUTTON_POSITIVE, "ALLOW",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Accepting restarts the request chain, so the dialog and request can
                        // repeat until the permission is granted or the user declines.
                        mypermissions();
                    }
                });
        alertDialog.show();
    }

    /**
     * Does nothing once READ_PHONE_STATE is granted. If ALLOW_KEY in PHONE_STATE_PREF is true, it
     * shows the alert dialog instead of a system request. Otherwise both rationale branches send
     * the same request with code 200.
     */
    private void marshmallow_permission_phone() {
        // This applies to marshmallow and newer.
        boolean mPermissionAlreadyGranted = ContextCompat.checkSelfPermission(
                getContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
        if (!mPermissionAlreadyGranted) {
            if (getFromPref(getContext(), ALLOW_KEY)) {
                showSettingsAlert();
            } else if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_PHONE_STATE)) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_PHONE_STATE}, MY_PERMISSIONS_REQUEST_PHONE);
                } else {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_PHONE_STATE}, MY_PERMISSIONS_REQUEST_PHONE);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Only request code 200 is handled. An empty grantResults means the request was cancelled
        // and is treated like a denial, which reopens the alert.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_PHONE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // permission denied, ask the user again
                    showSettingsAlert();
                }
                return;
            }
        }
    }

    /**
     * Loads the default SharedPreferences into the field the switch listener writes to, so it must
     * run before that listener can fire.
     */
    private void getting_prefrence() {
        sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(getContext());
        incomming_call_switch.setChecked(sharedPreferences.getBoolean("incomming_call", false));

    }
    /**
     * Returns without doing anything once READ_PHONE_STATE is granted.
     */
    private void mypermissions() {

        boolean mPermissionAlreadyGranted_phone = ContextCompat.checkSelfPermission(
                getContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
        if (!mPermissionAlreadyGranted_phone) {
            marshmallow_permission_phone();
        }
    }

    /**
     * Inner, non-static task that reads and writes the fragment's fields and calls getActivity()
     * in its steps, so it relies on the fragment still being attached.
     */
    public class MyTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            // Not cancelable, so the screen stays behind the dialog until onPostExecute or onPause
            // dismisses it.
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage("Loading apps.....");
            mProgressDialog.setCancelable(false);
            if (mProgressDialog != null) {
                mProgressDialog.show();
            }
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {

                // Builds the list and adapter off the UI thread. Any Exception or OutOfMemoryError
                // is swallowed, which leaves mAdapter unchanged and the RecyclerView without
                // entries.
                mAdapter = new ApplicationListAdapter(getListOfInstalledApp_new(getActivity()),getActivity(),requiredAppsType);
            }catch (OutOfMemoryError e){

            }catch (Exception e){

            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            mRecyclerView.setAdapter(mAdapter);
            mProgressDialog.dismiss();
            // Usage-stats access exists only from Lollipop. The NullPointerException catch covers
            // cases such as getActivity() returning null when the fragment is no longer attached.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
               try {

                   if(!doIHavePermission()) {
                       GotoUsage();
                   }
               }catch (NullPointerException e){
               }
            }
        }
        /**
         * Scans every installed package and returns those with a launch intent, sorted by label.
         * Non-system apps are kept except this app's own package. System apps are kept only if
         * their package name matches one of the listed names or the default SMS or camera app, or
         * contains gallery, music or photos.
         */
        public List<AppInfo> getListOfInstalledApp_new(Context context) {
            final PackageManager pm = context.getPackageManager();
            List<AppInfo> list = new ArrayList<>();
            String smsapp_packageName = "";
            // Below KitKat no default SMS app can be queried, and a phone may have none: both keep
            // the empty string.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                smsapp_packageName = Telephony.Sms.getDefaultSmsPackage(context);
                if (smsapp_packageName == null) {
                    smsapp_packageName = "";
                }
            }
            // Resolves which activity handles image capture, so that camera app is kept even when
            // its package is not one of the fixed names; with no handler the name is empty.
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            ComponentName cameraComponent = cameraIntent.resolveActivity(pm);
            String camearApppackagename = cameraComponent == null ? "" : cameraComponent.getPackageName();
            List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
            for (int i = 0; i < packageInfos.size(); i++) {
                PackageInfo packageInfo = packageInfos.get(i);
                try {
                    // Looked up to read the FLAG_SYSTEM bit. A package removed since
                    // getInstalledPackages throws NameNotFoundException, which is caught below and
                    // skips only that package.
                    ApplicationInfo ai = pm.getApplicationInfo(packageInfo.packageName, 0);
                    AppInfo app = new AppInfo();
                    app.setName(packageInfo.applicationInfo.loadLabel(pm).toString());
                    app.setPackageName(packageInfo.packageName);
                    app.setVersionName(packageInfo.versionName);
                    app.setVersionCode(packageInfo.versionCode);
                    app.setIcon(packageInfo.applicationInfo.loadIcon(pm));
                    // A null launch intent fails both branch conditions, so such a package is
                    // never added.
                    Intent launchIntent = app.getLaunchIntent(context);
                    //Add 3rd party app
                    if (launchIntent != null && (ai.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                        if (!(packageInfo.packageName.matches(context.getPackageName())))
                            list.add(app);
                    }
                    //Add all default system apps
                    else if( launchIntent != null && (ai.flags & ApplicationInfo.FLAG_SYSTEM) == 1){
                        if (packageInfo.packageName.matches("com.android.contacts") ||
                                packageInfo.packageName.matches("com.google.android.gm") ||
                                packageInfo.packageName.matches("com.android.email") ||
                                packageInfo.packageName.matches("com.android.camera") ||
                                packageInfo.packageName.matches("com.android.settings") ||
                                packageInfo.packageName.matches(smsapp_packageName))
                            list.add(app);
                        else if (packageInfo.packageName.contains("gallery") ||
                                packageInfo.packageName.matches(camearApppackagename) ||
                                packageInfo.packageName.contains("music") ||
                                packageInfo.packageName.matches("com.android.alarmclock") ||
                                packageInfo.packageName.matches("com.android.deskclock") ||
                                packageInfo.packageName.matches("com.htc.android.worldclock") ||
                                packageInfo.packageName.matches("com.sec.android.app.clockpackage") ||
                                packageInfo.packageName.matches("com.sec.android.app.clockpackage.alarm.AlarmAlert") ||
                                packageInfo.packageName.contains("photos") ||
                                packageInfo.packageName.matches("com.google.android.apps.maps") ||
                                packageInfo.packageName.matches("com.android.chrome") ||
                                packageInfo.packageName.matches("com.whatsapp") ||
                                packageInfo.packageName.matches("com.google.android.youtube"))
                            list.add(app);
                    }


                }catch (NullPointerException e){

                } catch (OutOfMemoryError e){
                    // Running out of memory stops the scan and returns the partial list unsorted;
                    // any other failure, such as a package removed meanwhile, skips that package.
                    return list;
                }catch (Exception e){
                }
            }
            // Compares labels lower-cased in the default locale, so case is ignored: Zoom, alarm
            // and Maps sort to alarm, Maps, Zoom.
            Collections.sort(list, new Comparator<AppInfo>() {
                public int compare(AppInfo appInfo, AppInfo t1) {
                    return  appInfo.getName().toLowerCase(Locale.getDefault()).compareTo(t1.getName().toLowerCase(Locale.getDefault()));
                }
            });
            return  list;
        }}

    /**
     * Shows a non-cancelable tip whose OK button opens the usage-access settings screen. Setting
     * gotopermission there makes onResume repeat the check when the user comes back, and reopens
     * this tip while access is still missing.
     */
    private void GotoUsage() {

        android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle("TIPS");
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder
                .setMessage("Open the appropiate permissions, to ensure the normal use of App Locking functionality")
                .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        gotopermission=true;
                        try {
                            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // A SecurityException from starting the settings screen is ignored,
                            // and the tip is already closed by then.
                            startActivity(intent);
                        } catch (SecurityException e) {
                        }
                    }
                });

        android.support.v7.app.AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Until the first OK on the tip, gotopermission is false and a plain resume does not
        // prompt; the prompt on first load comes from onPostExecute.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {

            if(gotopermission) {
                if (!doIHavePermission()) {
                    GotoUsage();
                }
            }

        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean doIHavePermission() {
        // Daily stats are queried from epoch 0 until now; an empty result is read as usage access
        // not granted.
        UsageStatsManager lUsageStatsManager = (UsageStatsManager) getActivity().getSystemService(Context.USAGE_STATS_SERVICE);
        List stats = lUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, 0,  System.currentTimeMillis());

        if (!stats.isEmpty()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Dismissing here keeps the dialog from outliving the paused screen. Any exception,
            // such as a dialog not yet created, is ignored so pausing continues.
            mProgressDialog.dismiss();
        }catch (Exception e){

        }
    }
}
