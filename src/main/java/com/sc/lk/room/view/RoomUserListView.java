/*
 * Shows the room's students in a list that can be filtered by name and is kept sorted, with
 * per-user and whole-class controls for camera, mic, grant, mute, trophies and removal. Users
 * arrive through appendUser and leave through removeUser or delete, while UserManager callbacks
 * change one field of a user and move that user's row. The adapter is built over allList, so with
 * an empty search box the shown rows and allList are one list. Once a search is typed, the adapter
 * gets a separate filtered list, and every add or remove must then touch both lists. Server
 * changes go through operateUser, and its callback reads the posted parameters back to choose the
 * JNI broadcast that follows.
 */
package com.sc.lk.room.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sc.lk.education.R;
import com.sc.lk.education.model.http.ApiPost;
import com.sc.lk.education.model.http.api.ApiService;
import com.sc.lk.room.DataManager;
import com.sc.lk.room.data.UserManager;
import com.sc.lk.room.entity.RoomInfo;
import com.sc.lk.room.entity.UserInfo;
import com.sc.lk.room.event.EventInfo;
import com.sc.lk.room.event.LocalEvent;
import com.sc.lk.room.jni.JniManager;
import com.sc.lk.room.utils.JsonChecker;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for the header buttons, the TextWatcher for the search box and the
 * UserManager listener for per-user changes.
 */
public class RoomUserListView extends LinearLayout implements View.OnClickListener, TextWatcher, UserManager.UserUpdateListener {
    private static final String TAG = "RoomUserListView";
    /**
     * Holds every non-teacher user. While the search box is empty it is the adapter's own data
     * list, so changes through the adapter change it too.
     */
    private List<UserInfo> allList;

    /**
     * One callback serves every request, so it tells requests apart only by the parameters each
     * carries.
     */
    private OperateUserCallback callback;
    private EditText editUserName;
    private UserListAdapter adapter;
    private TextView onlineCountView;
    public TextView teacherNameView;
    /**
     * Starts false, which matches the state init draws for the button. It flips on each press of
     * the all-mic button.
     */
    private boolean isAllMkfOpen;
    private ImageView allMkfImgView;
    private TextView allMkfTextView;

    public RoomUserListView(Context context) {
        super(context);
        init();
    }

    public RoomUserListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Order matters here: allList must exist before setOnlineCountText and the adapter read it,
     * and the all-mic views must be looked up before setAllMkfViewState draws them.
     */
    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        callback = new OperateUserCallback();
        allList = new ArrayList<>();

        LayoutInflater.from(getContext()).inflate(R.layout.room_user_list_layout, this, true);
        teacherNameView = findViewById(R.id.teacherNameView);
        onlineCountView = findViewById(R.id.onlineCountView);
        setOnlineCountText();
        findViewById(R.id.closeView).setOnClickListener(this);

        initTitleItem(R.id.allTakeBackView, R.mipmap.icon_room_user_list_all_auth, "全体收回");
        View allMkfView = findViewById(R.id.allMkfView);
        allMkfView.setOnClickListener(this);
        allMkfImgView = allMkfView.findViewById(R.id.drawableView);
        allMkfTextView = allMkfView.findViewById(R.id.textView);
        setAllMkfViewState(true);

        initTitleItem(R.id.allDownView, R.mipmap.is_down3, "全关视频");
        initTitleItem(R.id.allResetView, R.mipmap.reset3, "全体复位");

        editUserName = findViewById(R.id.editUserName);
        editUserName.addTextChangedListener(this);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false));
        adapter = new UserListAdapter();
        adapter.closeLoadAnimation();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Teachers never enter allList, so this counts students only, whatever filter is typed.
     */
    public int getStudentCount(){
        return allList.size();
    }

    /**
     * The button shows the action the next press will take. true draws the "open all" icon and
     * label, and false draws the "close all" ones.
     */
    private void setAllMkfViewState(boolean isOpen) {
        if (isOpen) {
            allMkfImgView.setImageResource(R.mipmap.room_chat_audio3);
            allMkfTextView.setText("全体开麦");
        } else {
            allMkfImgView.setImageResource(R.mipmap.room_chat_audio_c3);
            allMkfTextView.setText("全体关麦");
        }
    }
    
    /**
     * Toggles the class mic state by calling onMicClick on each shown row whose mic is in the
     * opposite state. For example, when closing, only rows with micState 1 are clicked. Only rows
     * matching the current filter are touched, but the saved all-user state is updated regardless.
     * It is reached only from onClick, which has already checked that listener is set.
     */
    private void changeAllMkfState() {
        if(isAllMkfOpen) {
            isAllMkfOpen = false;
            setAllMkfViewState(true);
            for (UserInfo info : adapter.getData()) {
                if(info.micState==1) {
                    listener.onMicClick(info);
                }
            }
            UserManager.getInstance().saveAllUserMicState(false);
        }else {
            isAllMkfOpen =true;
            setAllMkfViewState(false);
            for (UserInfo info : adapter.getData()) {
                if(info.micState==2){
                    listener.onMicClick(info);
                }
            }
            UserManager.getInstance().saveAllUserMicState(true);
        }
    }

    /**
     * Wires a header button from the shared item layout: the button is clicked through this view,
     * and its child drawableView and textView get the given icon and text.
     */
    private void initTitleItem(int itemResId, int resId, String txt) {
        View parent = findViewById(itemResId);
        parent.setOnClickListener(this);
        ImageView imageView = parent.findViewById(R.id.drawableView);
        imageView.setImageResource(resId);
        TextView textView = parent.findViewById(R.id.textView);
        textView.setText(txt);
    }

    public interface OnOperationListener {
        /**
         * Returning true makes the row move to its new sorted place.
         */
        boolean onStageClick(UserInfo info);

        void onMicClick(UserInfo info);

        void onApplyClick(UserInfo info);
    }

    private OnOperationListener listener;

    public void setOnOperationListener(OnOperationListener listener) {
        this.listener = listener;
    }

    public List<UserInfo> getAllList() {
        return allList;
    }

    /**
     * Removes a user by id. With no filter, allList and the adapter data are the same list, so one
     * adapter removal is enough. With a filter, the user is removed from allList and then from the
     * filtered adapter list separately. The count label is refreshed in both cases.
     */
    public void delete(int userId) {
        String search = editUserName.getText().toString();
        int offset = -1;
        if (TextUtils.isEmpty(search)) {
            for (int i = 0; i < allList.size(); i++) {
                UserInfo info = allList.get(i);
                if (info.userId == userId) {
                    offset = i;
                    break;
                }
            }
            if (offset != -1) {
                adapter.remove(offset);
            }
        } else {
            int index = getUserIndex(allList, userId);
            if (index != -1) {
                allList.remove(index);
            }
            for (int i = 0; i < adapter.getData().size(); i++) {
                UserInfo info = adapter.getData().get(i);
                if (info.userId == userId) {
                    offset = i;
                    break;
                }
            }
            if (offset != -1) {
                adapter.remove(offset);
            }
        }
        setOnlineCountText();

    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // With no listener set, every header button does nothing, including close.
        if (listener == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.closeView:
                ViewGroup parent = (ViewGroup) getParent();
                if (parent != null) {
                    // Hides the parent container rather than this view, and reports the close with
                    // this view's own id.
                    parent.setVisibility(INVISIBLE);
                    LocalEvent.sendMessage(new EventInfo<>(LocalEvent.TYPE_VIEW_CLOSED, getId()));
                }

                break;

            case R.id.allTakeBackView:
                for (UserInfo info : adapter.getData()) {
                    // Sends one revoke-grant request for each shown row, so with a filter typed
                    // only the matching users lose their grant.
                    operateUser(String.valueOf(info.userId), info.userName, null, null, null, "0");
                }
                break;
                
         	case R.id.allMkfView:
            	changeAllMkfState();
            	break;

            case R.id.allDownView:
                JniManager.getInstance().sendAllDown();
                break;

            case R.id.allResetView:
                JniManager.getInstance().sendAllReset();
                break;

            default:

                break;
        }
    }

    /**
     * Marks every shown camera that is in state 1 as state 2, then sorts the rows again so they
     * move out of the camera-on groups.
     */
    public void onAllDown() {
        List<UserInfo> data = adapter.getData();
        for (UserInfo info : data) {
            if (info.cameraState == 1) {
                info.cameraState = 2;
            }
        }
        setAdapterNewData(data);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Rebuilds the shown rows from allList on every edit. The match is a case-sensitive
        // substring test on userName.
        String search = editUserName.getText().toString();
        Log.e(TAG, "afterTextChanged:s=" + search);
        if (TextUtils.isEmpty(search)) {
            // Passing allList sorts it in place and gives it back to the adapter, so the two lists
            // are one again.
            setAdapterNewData(allList);
        } else {
            List<UserInfo> queryList = new ArrayList<>();
            for (UserInfo info : allList) {
                if (info.userName.contains(search)) {
                    queryList.add(info);
                }
            }
            setAdapterNewData(queryList);
        }

    }

    private boolean isShowAll() {
        return TextUtils.isEmpty(editUserName.getText().toString());
    }

    /**
     * Same result as delete, but it looks up indexes with getUserIndex.
     */
    public void removeUser(int userId) {
        Log.e(TAG, "removeUser:userId=" + userId);
        if (isShowAll()) {
            int index = getUserIndex(allList, userId);
            if (index != -1) {
                // An index found in allList is valid for the adapter here because, with no filter,
                // they are the same list.
                adapter.remove(index);
            }
        } else {
            int index = getUserIndex(allList, userId);
            if (index != -1) {
                allList.remove(index);
            }
            index = getUserIndex(adapter.getData(), userId);
            if (index != -1) {
                adapter.remove(index);
            }
        }
        setOnlineCountText();
    }

    @SuppressLint("SetTextI18n")
    public void appendUser(UserInfo info) {
        Log.e(TAG, "appendUser:info=" + info);
    	// Teachers only fill the header label and are kept out of the list and the count.
    	if ( DataManager.getInstance().isTeacher(info.userId) ) {
    		teacherNameView.setText("教师：" + info.userName);
    		return;
    	}
        String search = editUserName.getText().toString();
        if (TextUtils.isEmpty(search)) {
            addAdapterData(info);
        } else {
            if (info.userName.contains(search)) {
                addAdapterData(info);
            }
            // While filtering, the new user goes to the end of allList unsorted. Its place is
            // fixed when the filter is cleared and allList is sorted again.
            allList.add(info);
        }
        setOnlineCountText();
    }

    /**
     * Shows the size of allList against the room's student total, for example 3 present of 30
     * gives 3/30. The total falls back to 0 when the room info or its cpInfo is missing.
     */
    private void setOnlineCountText() {
        int stuNum  = 0;
    	RoomInfo roomInfo = DataManager.getInstance().getRoomInfo();
        if ( roomInfo != null && roomInfo.cpInfo != null ) {
        	stuNum  = DataManager.getInstance().getRoomInfo().cpInfo.stuNum;
        }
        onlineCountView.setText("学生（" + allList.size()+ "/" + stuNum + ")");
    }

    /**
     * Linear search by userId, returning the first match or -1 when the user is absent.
     */
    private int getUserIndex(List<UserInfo> src, int userId) {
        int index = -1;
        for (int i = 0; i < src.size(); i++) {
            UserInfo info = src.get(i);
            if (info.userId == userId) {
                index = i;
                break;
            }
        }
        return index;
    }

    @Override
    public void micChange(int userId, int mode) {
        // The field name strings passed to update must match public fields of UserInfo exactly, or
        // the change is only logged.
        update(userId, "micState", mode);
    }

    @Override
    public void cameraChange(int userId, int mode) {
        update(userId, "cameraState", mode);
    }

    @Override
    public void onHandUp(int userId, boolean isUp) {
        update(userId, "isHandUp", isUp);
    }

    @Override
    public void onAwardTrophies(int acceptUserId) {
        // Trophy counts do not affect ordering, so a redraw is enough and no row moves.
        UserInfo info = UserManager.getInstance().getUserInfo(acceptUserId);
        info.awardTotal++;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onShutUp(int userId, int isShutUp) {
        // Only redraws, so the mute icons show whatever isShutUp values the rows already hold.
        adapter.notifyDataSetChanged();
    }

    private class UserListAdapter extends BaseQuickAdapter<UserInfo, BaseViewHolder> implements BaseQuickAdapter.OnItemChildClickListener {


        private UserListAdapter() {
            // Passes allList itself, which is what ties the unfiltered view to allList.
            super(R.layout.view_layout_room_user_list_item, allList);
            setOnItemChildClickListener(this);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, UserInfo item) {
            helper.setText(R.id.userNameView, item.userName);

            helper.setImageResource(R.id.isAuthorView, item.isGrant == 1
                    ? R.drawable.icon_room_user_list_all_authorize
                    : R.drawable.icon_room_user_list_all_no_authorize);
            helper.addOnClickListener(R.id.isAuthorContainer);

            helper.setImageResource(R.id.cameraStateView, getCameraStateResId(item.cameraState));
            helper.addOnClickListener(R.id.cameraStateView);

            helper.setImageResource(R.id.micStateView, getMicStateResId(item.micState));
            helper.addOnClickListener(R.id.micStateContainer);

            // Counts above 99 show as "99+".
            helper.setText(R.id.trophyCountView, item.awardTotal <= 99 ? String.valueOf(item.awardTotal) : "99+");
            helper.addOnClickListener(R.id.trophyView);

            helper.setImageResource(R.id.isApplyView, item.isHandUp ? R.drawable.handup_2 : R.drawable.handup_1);
            helper.addOnClickListener(R.id.isApplyContainer);

            helper.setImageResource(R.id.isImAllowView, item.isShutUp == 1 ? R.drawable.user_banned_to_post_b : R.drawable.user_banned_to_post);
            helper.addOnClickListener(R.id.isImAllowContainer);

            helper.addOnClickListener(R.id.removeUserContainer);

        }

        /**
         * States 1 and 2 get their own icons, and any other value falls back to a third.
         * getMicStateResId maps mic states the same way.
         */
        private int getCameraStateResId(int state) {
            switch (state) {
                case 1:
                    return R.mipmap.icon_camera_open;

                case 2:
                    return R.mipmap.icon_camera_no;

                default:
                    return R.mipmap.icon_camera_no_;
            }
        }

        private int getMicStateResId(int state) {
            switch (state) {
                case 1:
                    return R.drawable.room_chat_audio_b;

                case 2:
                    return R.drawable.room_chat_audio_c;

                default:
                    return R.mipmap.room_chat_audio_no;
            }
        }

        @SuppressLint("NonConstantResourceId")
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            final UserInfo info = getData().get(position);
            int id = view.getId();
            Log.e(TAG, "onItemChildClick:id=" + id + "position=" + position);
            switch (id) {
                case R.id.cameraStateView:
                    boolean result = listener.onStageClick(info);
                    if (result) {
                        updateAdapterData(info);
                    }
                    break;
                case R.id.isAuthorContainer:
                    operateUser(String.valueOf(info.userId), info.userName, null, null, null,
                            info.isGrant == 1 ? "0" : "1");
                    break;
                case R.id.trophyView:
                    operateUser(String.valueOf(info.userId), info.userName, null, null, "1", null);
                    // The trophy is broadcast at once rather than after the server replies,
                    // because the callback has no branch for awardTotal.
                    JniManager.getInstance().sendAwardTrophies(info.userId, info.userName);
                    break;
                case R.id.isApplyContainer:
                    listener.onApplyClick(info);
                    break;
                case R.id.isImAllowContainer:
                    // Toggles muting the same way: 1 sends 0, and anything else sends 1.
                    operateUser(String.valueOf(info.userId), info.userName, String.valueOf(info.isShutUp == 1 ? 0 : 1),
                            null, null, null);
                    break;
                case R.id.micStateContainer:
                    listener.onMicClick(info);
                    break;
                case R.id.removeUserContainer:
                    operateUser(String.valueOf(info.userId), info.userName, null, "1", null, null);
                    break;
                default:

                    break;
            }
        }
    }


    /**
     * Posts one change for one user in this room. Callers set exactly one of the four optional
     * values, and the rest stay null.
     */
    private void operateUser(String uiId, String userName, String isShutUp, String isKick, String awardTotal, String isGrant) {
        ApiPost apiPost = ApiPost.get()
                .host(ApiService.BASE_URL)
                .path("rms/sys/execute")
                .service("courseJoinUser")
                .method("saveOrUpdate")
                .addParam("uiId", uiId)
                .addParam("cpiId", DataManager.getInstance().getStrRoomId())
                .addParam("flag", "5")
                .addTag("userName", userName);
        // Only non-null values are added. The callback relies on which parameter is present to
        // decide what follows, so these parameter names must stay in step with its getParam calls.
        if ( isShutUp != null ) {
            apiPost.addParam("isShutup", isShutUp);
        }
        if ( isKick != null ) {
            apiPost.addParam("isBlack", isKick);
        }
        if ( awardTotal != null ) {
            apiPost.addParam("awardTotal", awardTotal);
        }
        if ( isGrant != null ) {
            apiPost.addParam("isGrant", isGrant);
        }
        apiPost.send(callback);

    }

    private class OperateUserCallback implements ApiPost.Callback {

        @Override
        public void onSuccess(ApiPost apiPost, String result) {
            JsonChecker.CheckResult checkResult = JsonChecker.check(JsonChecker.JsonType.HTTP, result);
            if (checkResult.isSuccess) {

                String uiId = apiPost.getParam("uiId");
                // uiId always comes from String.valueOf of an int, so it parses back to the same
                // id.
                int userId = Integer.parseInt(uiId);

                String isShutUp = apiPost.getParam("isShutup");
                if (isShutUp != null) {
                    JniManager.getInstance().sendShutUp("1".equals(isShutUp), userId);
                } else {
                    String isKick = apiPost.getParam("isBlack");
                    if ( "1".equals( isKick ) ) {
                        JniManager.getInstance().sendKickUser(userId);
                    } else {
                        String isGrant = apiPost.getParam("isGrant");
                        if ( isGrant != null ) {
                            // The local row is updated and moved before the grant is broadcast.
                            update(userId, "isGrant", Integer.parseInt(isGrant));
                            JniManager.getInstance().sendGrant(userId, Integer.parseInt(isGrant));
                        }
                    }
                }
            } else {
                // A reply that fails the JSON check shows the server's error message. Network
                // failures show a fixed message instead.
                RoomUserListView.this.onError(checkResult.errorMsg);
            }
        }

        @Override
        public void onError(ApiPost apiPost, Throwable e) {
            RoomUserListView.this.onError("加载失败，请检查网络");
        }
    }

    private void onError(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Sets the named public field on UserManager's copy of the user through reflection, then moves
     * that user's row. Values arrive boxed as Integer or Boolean and are unboxed into the field. A
     * misspelled field name is only logged, and the row is still moved.
     */
    private void update(int userId, String field, Object value) {
        Log.e(TAG, "update:userId=" + userId + "-field=" + field + "-value=" + value);
        if (value == null) {
            return;
        }
        UserInfo info = UserManager.getInstance().getUserInfo(userId);
        try {
            Field f = info.getClass().getField(field);
            f.set(info, value);
        } catch (NoSuchFieldException | IllegalAccessException e1) {
            Log.e(TAG, "update:e=" + e1.toString());
        }
        updateAdapterData(info);
    }

    /**
     * Inserts at the row's sorted place rather than at the end, so the list never needs a full
     * sort for a single arrival.
     */
    private void addAdapterData(UserInfo info) {
        adapter.addData(getInsertIndex(adapter.getData(), info), info);
    }

    /**
     * Sorts rows into five groups: hand raised first, then mic and camera both in state 1, then
     * mic only, then camera only, then neither. For example [N, MC, H, C] becomes [H, MC, C, N].
     * Rows keep their relative order within a group.
     */
    private void setAdapterNewData(List<UserInfo> list) {
        List<UserInfo> data = new ArrayList<>();
        for (UserInfo info : list) {
            if (info.isHandUp) {
                data.add(info);
            }
        }
        for (UserInfo info : list) {
            if (!info.isHandUp && info.micState == 1 && info.cameraState == 1) {
                data.add(info);
            }
        }

        for (UserInfo info : list) {
            if (!info.isHandUp && info.micState == 1 && info.cameraState != 1) {
                data.add(info);
            }
        }

        for (UserInfo info : list) {
            if (!info.isHandUp && info.micState != 1 && info.cameraState == 1) {
                data.add(info);
            }
        }

        for (UserInfo info : list) {
            if (!info.isHandUp && info.micState != 1 && info.cameraState != 1) {
                data.add(info);
            }
        }
        // The result is copied back into the passed list, so passing allList sorts allList itself.
        // data is a separate list, so clearing the input loses nothing even when it is the
        // adapter's own list.
        list.clear();
        list.addAll(data);
        adapter.setNewData(list);
    }

    // Each group's scan starts where the previous group's leading run ended.
    private int getInsertIndex(List<UserInfo> data, UserInfo info) {
        // Assumes data is already in setAdapterNewData's group order. It walks past each group
        // until it reaches the new row's group and returns that group's end. For example, in [H,
        // MC, MC, M, C, N], a mic-only user gets index 4 and a camera-only user gets 5.
        int index = 0;
        for (int i = 0; i < data.size(); i++) {
            UserInfo infoTemp = data.get(i);
            if ( !infoTemp.isHandUp ) {
                break;
            } else {
                index++;
            }
        }
        if (info.isHandUp) {
            Log.e(TAG, "1:" + "index=" + index);
            return index;
        }

        for (int i = index; i < data.size(); i++) {
            UserInfo infoTemp = data.get(i);
            if ( infoTemp.micState == 1 && infoTemp.cameraState == 1) {
                index++;
            } else {
                break;
            }
        }
        if (info.micState == 1 && info.cameraState == 1) {
            Log.e(TAG, "2:" + "index=" + index);
            return index;
        }

        for (int i = index; i < data.size(); i++) {
            UserInfo infoTemp = data.get(i);
            if ( infoTemp.micState == 1 ) {
                index++;
            } else {
                break;
            }
        }
        if (info.micState == 1) {
            Log.e(TAG, "3:" + "index=" + index);
            return index;
        }

        for (int i = index; i < data.size(); i++) {
            UserInfo infoTemp = data.get(i);
            if ( infoTemp.cameraState == 1 ) {
                index++;
            } else {
                break;
            }
        }

        if (info.cameraState == 1) {
            Log.e(TAG, "4:" + "index=" + index);
            return index;
        }
        // Users in none of the earlier groups go last, where the "neither" group sits.
        return data.size();
    }

    /**
     * Moves a changed user to its sorted place. When there is no filter and the user is not yet
     * listed, the user is added, which adds it to allList too.
     */
    private void updateAdapterData(UserInfo info) {
    	if ( DataManager.getInstance().isTeacher( info.userId ) ) {
    		return;
    	}
        List<UserInfo> data = adapter.getData();
        // While filtering, a user outside the shown results stays out of them.
        if (!data.remove(info) && !isShowAll()) {
            return;
        }
        // Removing the row first keeps it from counting itself when its new index is worked out.
        data.add(getInsertIndex(data, info), info);
        adapter.notifyDataSetChanged();
    }

}
