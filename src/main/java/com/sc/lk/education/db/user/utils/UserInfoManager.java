/*
 * Stores the logged-in user as Gson JSON rows in the SQLite table user_info, through a lazily
 * created singleton helper. saveUserInfo inserts a new row each time, and every query reads the
 * row with the highest id, so the last save wins. The field accessors return null when the table
 * is empty. Logging out closes the socket, empties the table, clears the login flag and restarts
 * the task at LoginActivity.
 */
package com.sc.lk.education.db.user.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.sc.lk.education.App;
import com.sc.lk.education.model.http.response.ResponseUserInfo;
import com.sc.lk.education.ui.activity.LoginActivity;
import com.sc.lk.room.socket.SocketManager;

/** Keeps the logged-in user in the app's database, so the session outlives a restart. */
public class UserInfoManager extends SQLiteOpenHelper {
    private static UserInfoManager instance;
    private final Gson gson = new Gson();

    private UserInfoManager(Context context) {
        super(context, "user_info.db", null, 1);
    }

    /**
     * Synchronized so that two threads cannot create two helpers. It uses the application
     * instance, so App.onCreate must have run first.
     */
    public static synchronized UserInfoManager getInstance() {
        if (instance == null) {
            instance = new UserInfoManager(App.getInstance());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT ids only grow, which lets queryUserInfo order by id to find the newest
        // save.
        db.execSQL("CREATE TABLE user_info (id INTEGER PRIMARY KEY AUTOINCREMENT, json TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void saveUserInfo(ResponseUserInfo userInfo) {
        ContentValues values = new ContentValues();
        values.put("json", gson.toJson(userInfo));
        // Earlier rows are kept, not replaced.
        getWritableDatabase().insert("user_info", null, values);
    }

    public void clearDataBase() {
        getWritableDatabase().delete("user_info", null, null);
    }

    /** The user saved last, or null when nobody is logged in. */
    public ResponseUserInfo queryUserInfo() {
        // Orders newest first with a limit of one row, and try-with-resources closes the cursor.
        try (Cursor cursor = getReadableDatabase().query("user_info", new String[]{"json"},
                null, null, null, null, "id DESC", "1")) {
            return cursor.moveToFirst() ? gson.fromJson(cursor.getString(0), ResponseUserInfo.class) : null;
        }
    }

    public String queryUserID() {
        ResponseUserInfo user = queryUserInfo();
        return user == null ? null : user.getUiId();
    }

    public String queryNiId() {
        ResponseUserInfo user = queryUserInfo();
        return user == null ? null : user.getNiId();
    }

    public String queryFdfs_server() {
        ResponseUserInfo user = queryUserInfo();
        return user == null ? null : user.getFdfs_server();
    }

    public String queryPwd() {
        ResponseUserInfo user = queryUserInfo();
        return user == null ? null : user.getUserPwd();
    }

    /** Ends the session and shows the login screen in place of every screen open. */
    public void exitLoginWorkAndStartLoginActivity(Context context) {
        // The socket closes and the stored user is removed before the login flag is cleared and
        // the login screen opens.
        SocketManager.getInstance().close();
        clearDataBase();
        App.getInstance().getAppComponent().preferencesHelper().setLoginState(false);
        Intent intent = new Intent(context, LoginActivity.class);
        // NEW_TASK allows a context that is not an Activity, and CLEAR_TASK finishes the screens
        // already in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
