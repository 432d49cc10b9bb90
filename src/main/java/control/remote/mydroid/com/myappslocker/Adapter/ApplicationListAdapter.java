/*
 * Binds each AppInfo in the given list to an inflated app_list_item row, and turns the row's
 * switch into a live edit of the locked packages kept by SharedPreference. Rows are recycled:
 * onCreateViewHolder inflates a row and looks up its three views once, and onBindViewHolder
 * refills them for each position. It reads the locked list again on every bind, so the switch
 * shows what is stored rather than what a previous row left behind.
 */
package control.remote.mydroid.com.myappslocker.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.mydroid.my.apps.locker.R;

import control.remote.mydroid.com.myappslocker.Data.AppInfo;
import control.remote.mydroid.com.myappslocker.Utils.SharedPreference;

import java.util.List;

/**
 * One row per app with its icon, its name and a switch that adds the package to the locked list
 * that AppCheckServices watches, or removes it. requiredAppsType names the list that the
 * fragment asked for; every app that the list holds is shown.
 */
public class ApplicationListAdapter extends RecyclerView.Adapter<ApplicationListAdapter.ViewHolder> {
    /**
     * Kept by reference, so the caller's list supplies both the row count and the rows; a change
     * to it shows only after the adapter is notified of it.
     */
    List<AppInfo> installedApps;
    Context context;
    SharedPreference sharedPreference;

    public ApplicationListAdapter(List<AppInfo> appInfoList, Context context, String requiredAppsType) {
        installedApps = appInfoList;
        this.context = context;
        sharedPreference = new SharedPreference();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView applicationName;
        ImageView applicationIcon;
        SwitchCompat lockSwitch;

        public ViewHolder(View itemView) {
            super(itemView);
            applicationName = itemView.findViewById(R.id.applicationName);
            applicationIcon = itemView.findViewById(R.id.applicationIcon);
            lockSwitch = itemView.findViewById(R.id.lockSwitch);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Final so the switch listener set below writes the package of this bind.
        final AppInfo appInfo = installedApps.get(position);
        holder.applicationName.setText(appInfo.getName());
        holder.applicationIcon.setImageDrawable(appInfo.getIcon());
        // The recycled row's listener is removed first, so showing the stored state writes nothing.
        holder.lockSwitch.setOnCheckedChangeListener(null);
        // Checked exactly when the package is in the stored locked list, which is read from
        // preferences again on every bind.
        holder.lockSwitch.setChecked(sharedPreference.getLocked(context).contains(appInfo.getPackageName()));
        holder.lockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle writes at once; addLocked ignores a package already listed, and
                // removeLocked writes nothing for one that is absent.
                if (isChecked) {
                    sharedPreference.addLocked(context, appInfo.getPackageName());
                } else {
                    sharedPreference.removeLocked(context, appInfo.getPackageName());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return installedApps.size();
    }
}
