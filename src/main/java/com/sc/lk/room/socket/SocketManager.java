/*
 * Keeps one socket to the chat server for as long as the login lasts. createSingleLoginSocket
 * closes any earlier socket, reads the stored user and starts a thread that connects, sends the
 * hello line and reads lines until a loginElsewhere notice arrives, the server closes the stream
 * or an IOException ends it. The socket field is the shared state: create and close change it
 * under the instance lock, and onLoginElsewhere compares its own socket with it by identity, so a
 * notice from a socket already replaced or closed is dropped.
 */
package com.sc.lk.room.socket;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.sc.lk.education.App;
import com.sc.lk.education.db.user.utils.UserInfoManager;
import com.sc.lk.education.model.http.response.ResponseUserInfo;
import com.sc.lk.education.utils.ToastUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The single-login link: after logging in the app holds a line-based socket to the user's chat server
 * ({"uiId","ticketId"} sent on connecting). When the server says the account logged in elsewhere
 * ({"type":"loginElsewhere"}), the session ends and the login screen shows.
 */
public class SocketManager {
    private static final String TAG = "SocketManager";
    private static final SocketManager instance = new SocketManager();
    /**
     * Listener threads post here so that the toast and the return to the login screen happen on
     * the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Socket socket;

    public static SocketManager getInstance() {
        return instance;
    }

    public synchronized void createSingleLoginSocket() {
        // Closing first keeps at most one live socket; a thread blocked reading the old one gets
        // an IOException and ends.
        close();
        ResponseUserInfo user = UserInfoManager.getInstance().queryUserInfo();
        if (user == null || user.getChat_server() == null) {
            return;
        }
        // The part before the colon is the host and the part after is parsed as the port, so a
        // value ending in ":9000" gives port 9000.
        String[] address = user.getChat_server().split(":");
        // Stored before the thread connects, so close() can already close it while connect is
        // still blocked.
        final Socket current = new Socket();
        socket = current;
        JSONObject hello = new JSONObject();
        hello.put("uiId", user.getUiId());
        hello.put("ticketId", user.getTicketId());
        new Thread(() -> listen(current, address[0], Integer.parseInt(address[1]), hello.toJSONString()),
                "single-login").start();
    }

    private void listen(Socket current, String host, int port, String hello) {
        try {
            // Gives up after 10 seconds; the failure is only logged and nothing retries.
            current.connect(new InetSocketAddress(host, port), 10000);
            Writer out = new OutputStreamWriter(current.getOutputStream(), StandardCharsets.UTF_8);
            out.write(hello + "\n");
            out.flush();
            BufferedReader in = new BufferedReader(new InputStreamReader(current.getInputStream(), StandardCharsets.UTF_8));
            String line;
            // readLine returns null once the server closes the stream, which ends the loop; lines
            // without the loginElsewhere type are skipped.
            while ((line = in.readLine()) != null) {
                JSONObject message = JSONObject.parseObject(line);
                if (message != null && "loginElsewhere".equals(message.getString("type"))) {
                    mainHandler.post(() -> onLoginElsewhere(current));
                    return;
                }
            }
        } catch (IOException e) {
            Log.d(TAG, "single login socket closed: " + e);
        }
    }

    private void onLoginElsewhere(Socket from) {
        synchronized (this) {
            // If close() or a newer create ran since, socket is null or another object, so this
            // stale notice does nothing.
            if (from != socket) {
                return;
            }
        }
        ToastUtils.getToastUtils().makeText(App.getInstance(), "账号已在其他设备登录");
        UserInfoManager.getInstance().exitLoginWorkAndStartLoginActivity(App.getInstance());
    }

    /**
     * Synchronized with create, and clearing the field also makes any later notice from this
     * socket be dropped.
     */
    public synchronized void close() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            socket = null;
        }
    }
}
