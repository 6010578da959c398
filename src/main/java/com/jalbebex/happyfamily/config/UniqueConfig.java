/*
 * Keeps a device key and login details both in memory and in the unique_key preferences file. The
 * constructor loads every value from the file once. Each save method updates the in-memory field
 * first and then commits through UniqueKeyPreferences, so the getters return the in-memory copy
 * without rereading the file. The password is the exception: savePassword keeps it only in memory
 * and removes any stored copy, so a new instance starts with an empty password.
 */
package com.jalbebex.happyfamily.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalbebex.happyfamily.preferences.PreferencesBase;

/**
 * device unique config
 * 
 */
public class UniqueConfig {

    private String mUnique = "";
    
    private String mUsername = "";
    
    private String mPassword = "";
    
    private String mLoadSession = "";
    
    /**
     * This "0" default never survives construction, because the constructor replaces it with the
     * stored login status, which is empty text when none was saved.
     */
    private String mLoaginStatus = "0";
    
    private UniqueKeyPreferences mUniquePref;

    /**
     * Bound to a single preferences file, with one key per value; every save commits at once.
     */
    private class UniqueKeyPreferences extends PreferencesBase {

        private final static String UNIQUE_KEY = "unique_key";
        
        private static final String USERNAME = "username";
        
        /**
         * The stored key name is the literal passeord. getPassword reads this same key, and
         * savePasseord deletes it.
         */
        private static final String PASSWORD = "passeord";
        
        private static final String LOADSESSION = "loadsession";
        
        private static final String LOGINSTATUS = "loginstatus";

        public UniqueKeyPreferences(Context context, String pref_file) {
            super(context, pref_file);
        }

        public void saveKey(String key) {
            SharedPreferences.Editor editor = getPreferences().edit();
            editor.putString(UNIQUE_KEY, key);
            editor.commit();
        }
        
        public void saveUserName(String username) {
            SharedPreferences.Editor editor = getPreferences().edit();
            editor.putString(USERNAME, username);
            editor.commit();
        }
        
        // 密码不写进偏好文件 (只留在内存里), 以前存下的也删掉
        public void savePasseord(String password) {
            SharedPreferences.Editor editor = getPreferences().edit();
            editor.remove(PASSWORD);
            editor.commit();
        }
        
        public void saveLoadSession(String LoadSession) {
            SharedPreferences.Editor editor = getPreferences().edit();
            editor.putString(LOADSESSION, LoadSession);
            editor.commit();
        }
        
        public void saveLoginStatus(String LoginStatus) {
            SharedPreferences.Editor editor = getPreferences().edit();
            editor.putString(LOGINSTATUS, LoginStatus);
            editor.commit();
        }

        public String getKey() {
            return getPreferences().getString(UNIQUE_KEY, ""); 
        }
        
        public String getUserName() {
            return getPreferences().getString(USERNAME, ""); 
        }
        
        public String getPassword() {
            return getPreferences().getString(PASSWORD, ""); 
        }
        
        public String getLoadSession() {
            return getPreferences().getString(LOADSESSION, ""); 
        }
        
        public String getLoginStatus() {
            return getPreferences().getString(LOGINSTATUS, ""); 
        }
    }

    /**
     * Reads all five values at this moment only; later changes made to the file through another
     * instance are not seen by this object.
     */
    public UniqueConfig(Context context) {
        mUniquePref = new UniqueKeyPreferences(context, "unique_key");
        mUnique = mUniquePref.getKey();
        mUsername = mUniquePref.getUserName();
        mPassword = mUniquePref.getPassword();
        mLoadSession = mUniquePref.getLoadSession();
        mLoaginStatus = mUniquePref.getLoginStatus();
    }

    public String getKey() {
        return mUnique;
    }
    
    public String getUserName() {
        return mUsername;
    }
    
    public String getPassword() {
        return mPassword;
    }
    
    public String getLoadSession() {
        return mLoadSession;
    }
    
    public String getLoaginStatus() {
        return mLoaginStatus;
    }
    
    public void saveKey(String key) {
        mUnique = key;
        mUniquePref.saveKey(key);
    }
    
    public void saveUserName(String Username) {
        mUsername = Username;
        mUniquePref.saveUserName(Username);
    }
    
    public void saveLoadSession(String LoadSession) {
        mLoadSession = LoadSession;
        mUniquePref.saveLoadSession(LoadSession);
    }
    
    public void saveLoaginStatus(String LoaginStatus) {
        mLoaginStatus = LoaginStatus;
        mUniquePref.saveLoginStatus(LoaginStatus);
    }
    
    public void savePassword(String Password) {
        mPassword = Password;
        mUniquePref.savePasseord(Password);
    }
}
