/*
 * Keeps a lock-guarded list of connected sessions: start runs a daemon accept thread that hands
 * each socket to its own thread, greet reads one UTF-8 JSON line and records it or closes the
 * socket, loggedIn writes to and drops matching sessions, and awaitSession waits on the list's
 * monitor, which greet notifies, until a match appears or the time runs out.
 */
package com.sc.lk.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The single-login socket: each app session says {"uiId","ticketId"} on connecting; a new login of the
 * same account tells the sessions with an older ticket {"type":"loginElsewhere"}.
 */
public class SingleLoginSocket {
    private static class Session {
        final Socket socket;
        final String uiId;
        final String ticketId;

        Session(Socket socket, String uiId, String ticketId) {
            this.socket = socket;
            this.uiId = uiId;
            this.ticketId = ticketId;
        }
    }

    private final List<Session> sessions = new ArrayList<>();
    private ServerSocket server;

    void start(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    new Thread(() -> greet(socket), "single-login-session").start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "single-login-accept");
        accept.setDaemon(true);
        accept.start();
    }

    private void greet(Socket socket) {
        try {
            String line = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
            JSONObject hello = line == null ? null : JSON.parseObject(line);
            if (hello == null) {
                socket.close();
                return;
            }
            synchronized (sessions) {
                sessions.add(new Session(socket, hello.getString("uiId"), hello.getString("ticketId")));
                sessions.notifyAll();
            }
        } catch (IOException | RuntimeException e) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** The account logged in with a new ticket: every session holding another ticket is told. */
    void loggedIn(String uiId, String ticketId) {
        synchronized (sessions) {
            for (Session session : new ArrayList<>(sessions)) {
                if (session.uiId.equals(uiId) && !session.ticketId.equals(ticketId)) {
                    try {
                        OutputStream out = session.socket.getOutputStream();
                        out.write("{\"type\":\"loginElsewhere\"}\n".getBytes(StandardCharsets.UTF_8));
                        out.flush();
                        session.socket.close();
                    } catch (IOException ignored) {
                    }
                    sessions.remove(session);
                }
            }
        }
    }

    /** Waits until a session of the account with this ticket is connected; false after the time. */
    public boolean awaitSession(String uiId, String ticketId, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        synchronized (sessions) {
            while (sessions.stream().noneMatch(s -> s.uiId.equals(uiId) && s.ticketId.equals(ticketId))) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return false;
                }
                sessions.wait(left);
            }
            return true;
        }
    }

    void stop() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
        synchronized (sessions) {
            for (Session session : sessions) {
                try {
                    session.socket.close();
                } catch (IOException ignored) {
                }
            }
            sessions.clear();
        }
    }
}
