/*
 * Keeps the room's users by id in join order, in one process-wide instance, and fans state changes
 * out to registered listeners. Each change method first updates the stored UserInfo and then calls
 * every listener; a change for an id not in the map is dropped without any callback. clear()
 * empties users and listeners alike, so listeners must be added after it runs.
 */
package com.sc.lk.room.data;

import com.sc.lk.room.entity.UserInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The users in the room, and the listeners told of their mic, camera, hand-up, trophy and mute changes. */
public class UserManager {
    private static final UserManager instance = new UserManager();
    /**
     * LinkedHashMap keeps insertion order, so getAllUsers lists users in the order they joined;
     * re-adding an id keeps its old position.
     */
    private final Map<Integer, UserInfo> users = new LinkedHashMap<>();
    private final List<UserUpdateListener> listeners = new ArrayList<>();
    private boolean allUserMicOpen;

    public interface UserUpdateListener {
        void micChange(int userId, int mode);

        void cameraChange(int userId, int mode);

        void onHandUp(int userId, boolean isUp);

        /** The listener counts the trophy itself. */
        void onAwardTrophies(int acceptUserId);

        void onShutUp(int userId, int isShutUp);
    }

    public static UserManager getInstance() {
        return instance;
    }

    public void addUserUpdateListener(UserUpdateListener listener) {
        listeners.add(listener);
    }

    public void removeUserUpdateListener(UserUpdateListener listener) {
        listeners.remove(listener);
    }

    /** Empties the room, on entering and leaving. */
    public void clear() {
        users.clear();
        listeners.clear();
        allUserMicOpen = false;
    }

    /** A user came in: mic as the "all mics" switch last said, camera closed. */
    public UserInfo addUser(int userId, String userName) {
        UserInfo info = new UserInfo();
        info.userId = userId;
        info.userName = userName;
        // New users follow the last saveAllUserMicState value: true gives 1 (on) and false gives 2
        // (off).
        info.micState = allUserMicOpen ? 1 : 2;
        info.cameraState = 2;
        // A duplicate id replaces the earlier UserInfo, dropping its hand-up, trophy and mute
        // state.
        users.put(userId, info);
        return info;
    }

    public UserInfo removeUser(int userId) {
        return users.remove(userId);
    }

    public UserInfo getUserInfo(int userId) {
        return users.get(userId);
    }

    public List<UserInfo> getAllUsers() {
        // Returns a copy, so callers can change the list without touching the map.
        return new ArrayList<>(users.values());
    }

    public int getHandUpCount() {
        int count = 0;
        for (UserInfo info : users.values()) {
            if (info.isHandUp) {
                count++;
            }
        }
        return count;
    }

    public void saveAllUserMicState(boolean allOpen) {
        allUserMicOpen = allOpen;
    }

    public void micChange(int userId, int mode) {
        UserInfo info = users.get(userId);
        if (info != null) {
            info.micState = mode;
            // Listeners are called on a copy of the list, so a listener that adds or removes
            // listeners during the callback does not break the loop.
            for (UserUpdateListener l : new ArrayList<>(listeners)) l.micChange(userId, mode);
        }
    }

    public void cameraChange(int userId, int mode) {
        UserInfo info = users.get(userId);
        if (info != null) {
            info.cameraState = mode;
            for (UserUpdateListener l : new ArrayList<>(listeners)) l.cameraChange(userId, mode);
        }
    }

    public void handUp(int userId, boolean isUp) {
        UserInfo info = users.get(userId);
        if (info != null) {
            info.isHandUp = isUp;
            for (UserUpdateListener l : new ArrayList<>(listeners)) l.onHandUp(userId, isUp);
        }
    }

    public void awardTrophies(int userId) {
        // No count is kept here; only users still in the room are passed on.
        if (users.containsKey(userId)) {
            for (UserUpdateListener l : new ArrayList<>(listeners)) l.onAwardTrophies(userId);
        }
    }

    public void shutUp(int userId, int isShutUp) {
        UserInfo info = users.get(userId);
        if (info != null) {
            info.isShutUp = isShutUp;
            for (UserUpdateListener l : new ArrayList<>(listeners)) l.onShutUp(userId, isShutUp);
        }
    }

    public void grant(int userId, int isGrant) {
        UserInfo info = users.get(userId);
        if (info != null) {
            // Stored only; no listener is told of grant changes.
            info.isGrant = isGrant;
        }
    }
}
