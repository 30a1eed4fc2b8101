/*
 * Keeps one process-wide list of Activity objects so they can be finished one at a time or all
 * together, optionally ending the process. The list is a static field, so every AppManager
 * obtained from getInstance works on the same list. Callers add an activity when it starts and
 * finish it through this class so the list stays in step. Every method recreates the list if it
 * has become null.
 */
package com.sytetor.app;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * description: appManager to manage app
 * <br/>
 */
public class AppManager {
    private static List<Activity> activities = new   LinkedList<Activity>();
    private static AppManager mIntance;
    public static AppManager getInstance() {
        // Returns mIntance when set, otherwise a new AppManager; either way the static list is
        // shared.
        return mIntance == null ? new AppManager() : mIntance;
    }
    //add activity to activity stack
    public void addActivity(Activity activity) {
        if(activities == null) {
            activities = new LinkedList<Activity>();
        }
        activities.add(activity);
    }
    //finish activity and remove it from activity stack
    public void finishActivity(Activity activity){
        if(activities == null) {
            activities = new LinkedList<Activity>();
        }
        activity.finish();
        // remove matches by equals, so finishing an activity that was never added only calls
        // finish and leaves the list as it was.
        activities.remove(activity);
    }
    
    //finish all activities
    public void finishActivities(){
        if(activities == null) {
            activities = new LinkedList<Activity>();
        }
        try {
            for (Activity activity : activities) {
                if (null != activity) {
                    activity.finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Clearing in finally empties the list even if a finish call throws partway through
            // the loop.
            activities.clear();
        }
    }
    /**
     * 
     * description:关闭所有Activity并且退出整个应用程序
     */
    public void finishActivitiesAndExit(){
        if(activities == null) {
            activities = new LinkedList<Activity>();
        }
        try {
            for (Activity activity : activities) {
                if (null != activity) {
                    activity.finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            activities.clear();
            // Exit runs in finally, so the process ends even when a finish call throws.
            System.exit(0);
        }
    }
    /**
     * 
     * description:获取 List<Activity> activities中的当前activity个数
     * 即打开了的Activity的个数
     */
    public int  getActivityCount(){
    	return activities!= null ? activities.size():0 ;
    }
  
}
