/*
 * Lists the launchable apps the user installed, meaning launcher activities that are neither
 * system apps nor this app itself, by querying the package manager for MAIN/LAUNCHER activities
 * and filtering each result's application info.
 */
package com.rensarix.nativereflect.activity.manager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

public class AppManager {
    private Context context;

    public AppManager(Context context) {
        this.context = context;
    }
    public ArrayList<ApplicationInfo> getAllApp(){
        ArrayList<ApplicationInfo>appList=new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        final Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Results come one per launcher activity, so an app with two launcher activities adds two
        // entries to the returned list.
        List<ResolveInfo> resolves = pm.queryIntentActivities(mainIntent, PackageManager.MATCH_UNINSTALLED_PACKAGES);
        for(int i=0;i<resolves.size();i++) {
            ApplicationInfo applicationInfo=resolves.get(i).activityInfo.applicationInfo;
            // A zero FLAG_SYSTEM bit excludes preinstalled system apps; the inner check then drops
            // this app's own package.
            if((applicationInfo.flags&ApplicationInfo.FLAG_SYSTEM)==0) {
                if(!applicationInfo.packageName.equals(context.getPackageName())) {
                    appList.add(resolves.get(i).activityInfo.applicationInfo);
                }
            }
        }

        return appList;
    }
}
