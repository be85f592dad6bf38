/*
 * Singleton that persists SDK settings in one private SharedPreferences file. It holds per-ad
 * "shown today" markers, a location-disable flag paired with a "was saved" flag, and an ordered
 * target browser list. The list is stored as a single "|"-joined string. Each list operation reads
 * the string, splits it into a fresh ArrayList, changes it, and rejoins and saves it. Writes use
 * apply() where available (asynchronous) and commit() otherwise. Most methods catch exceptions,
 * log them and return a default such as "" or false instead of throwing.
 */
package com.sollarex.sdks.lib.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.sollarex.sdks.lib.utils.MoleLog;
import com.sollarex.sdks.lib.utils.Preconditions;
import com.sollarex.sdks.lib.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public final class TGSharedPreferencesHelper {
    /**
     * volatile makes the instance published by the locked block visible to threads taking the
     * unlocked fast path in getInstance().
     */
    private volatile static TGSharedPreferencesHelper sInstance;
    public static final String DEFAULT_PREFERENCE_NAME = "moleSettings";

    private static String IS_SAVE_LOCATION_DISABLE_KEY = "is.save.location.disable";
    private static String IS_LOCATION_DISABLE_KEY = "is.location.disable";
    private static String TARGET_BROWSER_KEY = "target.browser";
    /**
     * Holds the SharedPreferences for DEFAULT_PREFERENCE_NAME once first fetched, so later calls
     * reuse it whichever Context they pass.
     */
    private static Map<String,SharedPreferences> map = new HashMap<String,SharedPreferences>();

    public static TGSharedPreferencesHelper getInstance() {
        if (sInstance != null) {
            return sInstance;
        }

        // Double check, but just once
        synchronized (TGSharedPreferencesHelper.class) {
            if (sInstance == null) {
                TGSharedPreferencesHelper sharedPreferencesHelper = new TGSharedPreferencesHelper();
                sInstance = sharedPreferencesHelper;
                return sInstance;
            }

            return sInstance;
        }
    }

    private TGSharedPreferencesHelper() {}

    private static SharedPreferences getSharedPreferences(final Context context) {
        // The context is checked before use because it is needed to open the preferences file the
        // first time.
        Preconditions.checkNotNull(context);

        if(map.containsKey(DEFAULT_PREFERENCE_NAME))
            return map.get(DEFAULT_PREFERENCE_NAME);

        SharedPreferences sp = context.getSharedPreferences(DEFAULT_PREFERENCE_NAME, Context.MODE_PRIVATE);
        map.put(DEFAULT_PREFERENCE_NAME, sp);
        return sp;
    }

    /**
     * Wipes every key in the file: today-show markers, both location flags and the browser list.
     */
    public void clear(final Context context) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    /**
     * Builds the key as pid_adid_type, e.g. "p1", "a2", "show" gives "p1_a2_show". It returns the
     * stored value, or "" if the key was never set or reading failed.
     */
    public String getTodayShow(final Context context, String pid,String adid, String type ) {
        String key = "";
        key = pid+"_"+adid+"_"+type;
        try {
            SharedPreferences sharedPreferences = getSharedPreferences(context);
            String time = sharedPreferences.getString(key, "");
            return time;
        } catch (Exception ex) {
            MoleLog.e("Caught non-fatal exception while get " + key + " : " + ex);
        }
        return "";
    }

    public void setTodayShow(final Context context, String pid,String adid, String type) {
        // Stores whatever TimeUtils.today() returns under the same pid_adid_type key that
        // getTodayShow reads.
        String time = TimeUtils.today();
        String key = pid+"_"+adid+"_"+type;
        try {
            SharedPreferences.Editor editor = getSharedPreferences(context).edit();
            editor.putString(key, time);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                editor.apply();
            } else {
                editor.commit();
            }
        } catch (Exception ex) {
            MoleLog.e("Caught non-fatal exception while setLocationDisable("+key+", "+time+") : " + ex);
        }
    }

    /**
     * Stays false until setLocationDisable has written once; this lets callers tell "never chosen"
     * apart from "chosen false".
     */
    boolean isSaveLocationDisable(final Context context) {
        try {
            SharedPreferences sharedPreferences = getSharedPreferences(context);
            boolean isSaveLocationDisable = sharedPreferences.getBoolean(IS_SAVE_LOCATION_DISABLE_KEY, false);
            return isSaveLocationDisable;
        } catch (Exception ex) {
            MoleLog.e("Caught non-fatal exception while get isSaveLocationDisable : " + ex);
        }
        return false;
    }

    /**
     * Both keys go into one editor, so the saved flag and the value are written together.
     */
    boolean setLocationDisable(final Context context, boolean disable) {
        try {
            SharedPreferences.Editor editor = getSharedPreferences(context).edit();
            editor.putBoolean(IS_SAVE_LOCATION_DISABLE_KEY, true);
            editor.putBoolean(IS_LOCATION_DISABLE_KEY, disable);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                editor.apply();
            } else {
                editor.commit();
            }
            return true;
        } catch (Exception ex) {
            MoleLog.e("Caught non-fatal exception while setLocationDisable("+IS_LOCATION_DISABLE_KEY+", "+disable+") : " + ex);
        }
        return false;
    }

    /**
     * Defaults to false when nothing was stored; isLocationDisable consults this only after
     * isSaveLocationDisable is true.
     */
    boolean getLocationDisable(final Context context) {
        try {
            SharedPreferences sharedPreferences = getSharedPreferences(context);
            boolean isLocationDisable = sharedPreferences.getBoolean(IS_LOCATION_DISABLE_KEY, false);
            return isLocationDisable;
        } catch (Exception ex) {
            MoleLog.e("Caught non-fatal exception while isSaveLocationDisable : " + ex);
        }
        return false;
    }

    /**
     * Raw stored list, e.g. "a|b|c"; gives "" when unset or on error.
     */
    String getTargetData(final Context context) {
        try {
            SharedPreferences sharedPreferences = getSharedPreferences(context);
            String data = sharedPreferences.getString(TARGET_BROWSER_KEY, "");
            return data;
        } catch (Exception ex) {
            MoleLog.e("Caught non-fatal exception while getTargetList : " + ex);
        }
        return "";
    }

    /**
     * Exact, case-sensitive match against each entry.
     */
    boolean hasTarget(ArrayList<String> list,String target){
        for(String b : list){
            if(target.equals(b))
                return true;
        }
        return false;
    }

    /**
     * Joins with "|" and no trailing separator, e.g. ["a","b","c"] becomes "a|b|c" and an empty
     * list becomes "". An entry that itself contains "|" comes back as several entries when read.
     */
    boolean saveTargetData(final Context context, ArrayList<String> data) {
        String temp = "";

        int i = 0;
        for(String s : data){
            if(i>0)
                temp+="|";
            temp+=s;
            i++;
        }

        return saveTargetData(context, temp);

    }

    boolean saveTargetData(final Context context, String data) {
        try {
            SharedPreferences.Editor editor = getSharedPreferences(context).edit();
            editor.putString(TARGET_BROWSER_KEY, data);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                editor.apply();
            } else {
                editor.commit();
            }
            return true;
        } catch (Exception ex) {
            MoleLog.e("Caught non-fatal exception while saveTargetData : " + ex);
        }
        return false;
    }

    /**
     * Returns an empty list for an empty store. split() takes a regex, so the pipe is escaped, and
     * "a|b" gives [a, b]. The fixed-size Arrays.asList result is copied into a new ArrayList so
     * callers can add and remove.
     */
    ArrayList<String> getTargetBrowserList(final Context context) {
        String data = getTargetData(context);
        ArrayList<String> list = new ArrayList<String>();
        if(!TextUtils.isEmpty(data)){
            String[] temp = data.split("\\|");
            List<String> tempList = Arrays.asList(temp);
            list.addAll(tempList);
            return list;

        }
        return list;
    }

    /**
     * An out-of-range index, negative included, gives "" rather than an exception.
     */
    String getTargetBrowser(final Context context, int locat) {
        ArrayList<String> list = getTargetBrowserList(context);
        if(locat >= 0 && locat < list.size()){
            return list.get(locat);
        }
        return "";
    }

    /**
     * Appends a trimmed, non-empty, not-yet-present entry, e.g. stored "a" plus " b " becomes
     * "a|b". The separator is added only when the store already has data. An empty or duplicate
     * target returns false.
     */
    boolean addTargetBrowser(final Context context, String target) {
        target = target.trim();
        if(TextUtils.isEmpty(target))
            return false;
        String data = getTargetData(context);
        if(!TextUtils.isEmpty(data)){
            if(hasTarget(getTargetBrowserList(context),target)) return false;
            data+="|";
        }
        data+=target;
        return saveTargetData(context, data);
    }

    /**
     * Inserts at locat, e.g. [a, b] with c at 1 gives [a, c, b]. An index at or past the end falls
     * back to a plain append, and a negative index, empty target or duplicate returns false.
     */
    boolean addTargetBrowser(final Context context,String target ,int locat) {
        target = target.trim();
        if(locat < 0 || TextUtils.isEmpty(target))
            return false;
        ArrayList<String> list = getTargetBrowserList(context);
        if(hasTarget(list,target)) return false;
        if(locat >= list.size()){
            return addTargetBrowser(context, target);
        }
        list.add(locat, target);
        return saveTargetData(context, list);
    }

    /**
     * An empty argument returns false without touching the store. New entries are appended, then a
     * LinkedHashSet drops duplicates while keeping first positions, e.g. [a, b] plus [b, c] gives
     * [a, b, c]. These entries are not trimmed.
     */
    boolean addTargetBrowserList(final Context context,ArrayList<String> target){
        if(target.size() == 0)
            return false;

        ArrayList targetBrowserList = getTargetBrowserList(context);
        targetBrowserList.addAll(target);

        //去重
        LinkedHashSet<String> set  = new LinkedHashSet<String>(targetBrowserList);
        ArrayList<String> temp = new ArrayList<String>(set);

        return saveTargetData(context, temp);
    }

    /**
     * Removes by position; an index outside 0..size-1 returns false and saves nothing.
     */
    boolean removeTargetBrowser(final Context context, int locat) {
        ArrayList<String> list = getTargetBrowserList(context);
        if(locat < 0 || locat >= list.size()){
            return false;
        }

        list.remove(locat);
        return saveTargetData(context, list);
    }

    /**
     * Removes only the first equal entry. Returning right after the removal means the for-each
     * iterator never advances over the changed list. An absent target returns false.
     */
    boolean removeTargetBrowser(final Context context, String target) {
        ArrayList<String> list = getTargetBrowserList(context);
        for(String b : list){
            if(target.equals(b)) {
                list.remove(b);
                return saveTargetData(context, list);
            }
        }
        return false;
    }

    /**
     * Removes only the browser list key and leaves the other settings intact.
     */
    static boolean clearTargetBrowser(final Context context) {
        try {
            SharedPreferences.Editor editor = getSharedPreferences(context).edit();
            editor.remove(TARGET_BROWSER_KEY);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                editor.apply();
            } else {
                editor.commit();
            }
            return true;
        } catch (Exception ex) {
            MoleLog.e("Caught non-fatal exception while clearTargetBrowser : " + ex);
        }
        return false;
    }

    /**
     * Clears, then adds. If the add is rejected, e.g. the target is blank, the list stays empty
     * and false is returned.
     */
    boolean setTargetBrowser(final Context context, String target) {
        if(!clearTargetBrowser(context))
            return false;
        return addTargetBrowser(context, target);

    }

    /**
     * Clears, then adds. An empty argument leaves the list cleared and returns false.
     */
    boolean setTargetBrowserList(final Context context, ArrayList<String> target) {
        if(!clearTargetBrowser(context))
            return false;
        return addTargetBrowserList(context, target);
    }
}
