/*
 * Lets the user choose which of a class's students, or which of its lessons, are authorized for
 * the resource whose nfrId the host activity passes in its intent, and then submits the choice.
 * onCreateView requests page 1 of the list chosen by the type argument, and further pages come
 * through load-more. onSuccess parses the rows, records each id's loaded state in checkStates and
 * appends the rows to the adapter. Row taps and the select-all toggle flip isAuthorized in place
 * and keep checkedCount in step, while a search filters a snapshot of the loaded rows by name. On
 * confirm the fragment sends a download-permission request and, if any row differs from its loaded
 * state, an authorization request built from that difference; the host closes once every
 * outstanding submit has succeeded.
 */
package com.sc.lk.education.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sc.base.activity.BaseActivity;
import com.sc.lk.education.R;
import com.sc.lk.education.db.user.utils.UserInfoManager;
import com.sc.lk.education.model.http.ApiPost;
import com.sc.lk.education.model.http.api.ApiService;
import com.sc.lk.education.ui.activity.SourceAuthorizeActivity;
import com.sc.lk.education.view.DeletableEditText;
import com.sc.lk.room.utils.JsonChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fragment is its own click, text-change, item-click, HTTP-callback and load-more listener, so
 * every event reaches the methods below.
 */
public class SourceAuthorizeFragment extends Fragment implements View.OnClickListener,
        DeletableEditText.DoTextChangedListen, BaseQuickAdapter.OnItemClickListener, ApiPost.Callback,
        BaseQuickAdapter.RequestLoadMoreListener {
    private static final String TAG = "SourceAuthorizeFragment";

    /**
     * Sent as the rows parameter and passed to addDataToAdapter, so one page of the server and one
     * page of the adapter have the same size.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Each request carries one of these under the key "tag", and onSuccess and onError route on
     * it; both submits call the same service method, so the tag is the only way to tell their
     * responses apart.
     */
    private static final int HTTP_TAG_STUDENT_LIST = 1;
    private static final int HTTP_TAG_LESSON_LIST = 2;
    private static final int HTTP_TAG_STUDENT_AUTHORIZE = 3;
    private static final int HTTP_TAG_ENABLE_DOWNLOAD = 4;
    /**
     * These values are also sent as authorizationType and decide which id parameter names the
     * authorization request uses.
     */
    public static final int TYPE_STUDENT_LIST = 1;
    public static final int TYPE_LESSON_LIST = 2;
    private boolean allSelected;
    private DeletableEditText editText;
    private ImageView allSelectedIconView;
    private ListAdapter adapter;
    private String nfrId;

    /**
     * Next page to request; it starts at 1 and advances only when addDataToAdapter returns true,
     * and the page-1 response resets checkStates and checkedCount.
     */
    private int page = 1;
    private int type;//1是班级学生列表,2是班级课节列表

    /**
     * An empty lastSearch means no filter is active. unfilteredRows holds the unfiltered rows while a
     * filter is active and is null otherwise.
     */
    private String lastSearch = "";
    private List<AuthorizeEntity> unfilteredRows;

    private TextView checkedCountView;
    private int checkedCount;

    /**
     * The two flags block a second identical submit while one is in flight. requestCount counts
     * unanswered submits, and exit() closes the screen only when it reaches 0 and none of the
     * submits since the last confirm failed (requestFailed).
     */
    private boolean requestAuthorize;
    private boolean requestEnableDownload;
    private int requestCount;
    private boolean requestFailed;

    /**
     * 创建授权列表fragment
     * @param type 1是班级学生列表,2是班级课节列表
     */
    public static SourceAuthorizeFragment getInstance(int type) {
        // The type travels in the arguments so that onCreate can read it, including when the
        // fragment is recreated.
        SourceAuthorizeFragment fragment = new SourceAuthorizeFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Needs an attached host whose intent has the nfrId extra; a missing type reads as 0, and
        // onCreateView then loads no list.
        nfrId  = getActivity().getIntent().getStringExtra("nfrId");
        type = getArguments().getInt("type", 0);
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_frament_source_authorize, container, false);
        editText = view.findViewById(R.id.input);
        editText.setTextChangeListen(this);

        View allSelectedView = view.findViewById(R.id.allSelectedView);
        allSelectedView.setOnClickListener(this);
        ((TextView) allSelectedView.findViewById(R.id.desTextView)).setText("全选");
        allSelectedIconView = allSelectedView.findViewById(R.id.iconView);
        allSelectedIconView.setImageResource(R.drawable.check4);

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ListAdapter();
        adapter.setOnItemClickListener(this);
        // Passing the RecyclerView lets the adapter call onLoadMoreRequested when the user scrolls
        // to the end.
        adapter.setOnLoadMoreListener(this,recyclerView);
        recyclerView.setAdapter(adapter);

        checkedCountView = view.findViewById(R.id.checkedCountView);

        view.findViewById(R.id.sureView).setOnClickListener(this);

        if (type == TYPE_STUDENT_LIST){
             httpStudentList();
        }else if (type == TYPE_LESSON_LIST){
            editText.setHint("输入课节名称");
            httpLessonList();
        }

        return view;
    }

    /**
     * Only the flag and the icon change here; callers update the rows themselves.
     */
    private void setAllSelected(boolean isAllSelected){
        if (isAllSelected){
            allSelected = true;
            allSelectedIconView.setImageResource(R.drawable.check3);
        }else {
            allSelected = false;
            allSelectedIconView.setImageResource(R.drawable.check4);
        }
    }

    /**
     * Case-sensitive substring match on realName, over the snapshot in unfilteredRows only.
     */
    private void showSearchResult(String keyword){
        // Example: rows "Li Lei" and "Han Mei" with keyword "Li" leave only "Li Lei"; each call
        // starts again from the full snapshot, not from the previous matches.
        List<AuthorizeEntity> matches = new ArrayList<>();
        for (AuthorizeEntity entity:unfilteredRows){
            if (entity.realName.contains(keyword)){
                matches.add(entity);
            }
        }
        adapter.setNewData(matches);
    }

    @Override
    public void doTextChange(boolean hasText) {
        // Three cases, compared against the previous text: first non-empty text takes a snapshot,
        // text cleared restores it, and any other change refilters. Example: typing "a", then
        // "ab", then clearing runs the first, third and second branches in turn.
        String inputText = editText.getText().toString();
        if ("".equals(lastSearch) && !"".equals(inputText)){
            //首次搜索
            unfilteredRows = adapter.getData();
            // Load-more stays off while a filter is shown, so a new page is never appended to the
            // list of matches.
            adapter.setEnableLoadMore(false);
            showSearchResult(inputText);
        }else if (!"".equals(lastSearch) && "".equals(inputText)){
            //删除,全部显示
            adapter.setNewData(unfilteredRows);
            unfilteredRows = null;
            adapter.setEnableLoadMore(true);
        }else {
            showSearchResult(inputText);
        }
        // Updated only after the branch, because the branches compare the old text with the new
        // one.
        lastSearch = inputText;
    }

    public int getCheckedCount(){
        return checkedCount;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.allSelectedView:
                // Acts only on the rows currently shown, which during a search are the matches.
                // The count moves only for rows that actually flip; for example 3 rows with 1
                // authorized gives +2 when selecting all.
                List<AuthorizeEntity> entities = adapter.getData();
                // With nothing shown, the icon is not toggled either.
                if (entities.isEmpty()){
                    return;
                }
                setAllSelected(!allSelected);
                for (int i=0;i<entities.size();i++){
                    AuthorizeEntity entity = entities.get(i);
                    if (allSelected){
                        if (entity.isAuthorized == 0){
                            entity.isAuthorized = 1;
                            adapter.notifyItemChanged(i);
                            checkedCount++;
                        }
                    }else {
                        if (entity.isAuthorized == 1){
                            entity.isAuthorized = 0;
                            adapter.notifyItemChanged(i);
                            checkedCount--;
                        }
                    }
                }
                setCheckedCount();
                break;
            case R.id.sureView:
                // Cleared per confirm, so a failure in an earlier round does not stop this round
                // from closing the screen.
                requestFailed = false;
                // Sent on every confirm, even when no row changed.
                httpChangeEnableDownload();
                String addIds = getAuthorizedUiIds(true);
                String delIds = getAuthorizedUiIds(false);
                // Without any changed id, only the download request decides whether the screen
                // closes.
                if (addIds != null || delIds != null) {
                    httpChangeAuthorize(addIds,delIds);
                }
                break;
        }
    }

    /**
     * 获取学生列表
     */
    private void httpStudentList(){
        // Paged by page and rows; the teacher is the logged-in user's id.
        ApiPost.get().host(ApiService.BASE_URL).path("rms/sys/execute").service("peroidBehavior")
                .method("queryStuListByTeachId")
                .addParam("tiId", UserInfoManager.getInstance().queryUserID())
                .addParam("nfrId",nfrId)
                .addParam("page",String.valueOf(page))
                .addParam("rows",String.valueOf(PAGE_SIZE))
                .addTag("tag",HTTP_TAG_STUDENT_LIST)
                .send(this);
    }

    /**
     * 获取课节列表
     */
    private void httpLessonList(){
        // Same paging as the student list, filtered by the user's niId and user id with flag "1".
        ApiPost.get().host(ApiService.BASE_URL).path("rms/sys/execute").service("coursePeroid")
                .method("queryList")
                .addParam("niId", UserInfoManager.getInstance().queryNiId())
                .addParam("uiId",UserInfoManager.getInstance().queryUserID())
                .addParam("nfrId",nfrId)
                .addParam("flag","1")
                .addParam("page",String.valueOf(page))
                .addParam("rows",String.valueOf(PAGE_SIZE))
                .addTag("tag",HTTP_TAG_LESSON_LIST)
                .send(this);
    }

    /**
     * 设置是否可下载
     */
    private void httpChangeEnableDownload(){
        // Both submit methods send only when the host is SourceAuthorizeActivity, which supplies
        // the enableDownload value; with another host nothing is sent and requestCount stays as it
        // was.
        Activity activity = getActivity();
        if (activity instanceof SourceAuthorizeActivity){
            int enable            = ((SourceAuthorizeActivity) activity).getEnableDownload();
            Log.e(TAG, "enable=" + enable);
            // The guard comes before the increment, so a repeated confirm while this request is
            // pending neither sends again nor unbalances requestCount.
            if (requestEnableDownload){
                return;
            }
            requestEnableDownload = true;
            requestCount++;
            ApiPost.get().host(ApiService.BASE_URL).path("fms/sys/execute").service("networkFile")
                    .method("authorizeSourceToUser")
                    .addParam("nfrId", nfrId)
                    .addParam("enableDownload",String.valueOf(enable))
                    .addParam("flag","3")
                    .addTag("tag",HTTP_TAG_ENABLE_DOWNLOAD)
                    .send(this);
        }
    }

    /**
     * 改变授权状态
     */
    private void httpChangeAuthorize(String addIds, String delIds){
        Activity activity = getActivity();
        if (activity instanceof SourceAuthorizeActivity){
            int enable            = ((SourceAuthorizeActivity) activity).getEnableDownload();
            Log.e(TAG, "addIds=" + addIds);
            Log.e(TAG, "delIds=" + delIds);
            Log.e(TAG, "enable=" + enable);
            if (requestAuthorize){
                return;
            }
            requestAuthorize = true;
            requestCount++;
            // For students the changed ids go under the user-id parameters, for lessons under the
            // cpiIds parameters; one of addIds and delIds may be null when changes go only one
            // way.
            ApiPost.get().host(ApiService.BASE_URL).path("fms/sys/execute").service("networkFile")
                    .method("authorizeSourceToUser")
                    .addParam("nfrId", nfrId)
                    .addParam(type == TYPE_STUDENT_LIST ? "authorizedUiIds" : "cpiIds", addIds)
                    .addParam(type == TYPE_STUDENT_LIST ? "deauthorizedUiIds" : "deauthorizedCpiIds", delIds)
                    .addParam("authorizationType",String.valueOf(type))
                    .addParam("enableDownload",String.valueOf(enable))
                    .addParam("flag","1")
                    .addTag("tag",HTTP_TAG_STUDENT_AUTHORIZE)
                    .send(this);
        }
    }

    @SuppressLint("SetTextI18n")
    private void setCheckedCount(){
        checkedCountView.setText("已选择" + checkedCount + (type == TYPE_STUDENT_LIST ? "人" : "课节"));
    }

    /**
     * Student rows are filled by fastjson from matching field names; lesson rows are filled by
     * hand from cpiName, cpiId and isAuthorized, so uiId holds a lesson id there. isAuthorized is
     * 1 for authorized and 0 otherwise.
     */
    private static class AuthorizeEntity{
        public String realName;
        public String uiId;
        public int isAuthorized;
    }

    /**
     * Id to authorization state as the server returned it. Toggles never write here, so it is the
     * baseline that getAuthorizedUiIds compares against; an id seen again on a later page
     * overwrites its entry.
     */
    private final Map<String,Integer> checkStates = new HashMap<>();

    @Override
    public void onSuccess(ApiPost post, String result) {
        // A failed list response is ignored without a message; a failed submit is passed on to
        // exit, which shows the error.
        JsonChecker.CheckResult checkResult = JsonChecker.check(JsonChecker.JsonType.HTTP,result);
        int tag = (int) post.getTag("tag");
        switch (tag){
            case HTTP_TAG_STUDENT_LIST:
            case HTTP_TAG_LESSON_LIST:
                if (checkResult.isSuccess){
                    if (page == 1) {
                        checkStates.clear();
                    }
                    List<AuthorizeEntity> data = null;
                    int totalCount = 0;
                    if (tag == HTTP_TAG_STUDENT_LIST){
                        //学生列表
                        BodyEntity bodyEntity = JSONObject.parseObject(checkResult.body, BodyEntity.class);
                        if (bodyEntity != null) {
                            totalCount = bodyEntity.totalCount;
                            data = bodyEntity.rows;
                        }
                    }else {
                        //课节列表
                        JSONObject rootObj = JSONObject.parseObject(checkResult.body);
                        if (rootObj != null) {
                            totalCount = rootObj.getIntValue("totalCount");
                            JSONArray array = rootObj.getJSONArray("rows");
                            // Missing or empty rows leave data null, which still reaches
                            // addDataToAdapter.
                            if (array != null && !array.isEmpty()) {
                                data = new ArrayList<>();
                                for (int i = 0; i < array.size(); i++) {
                                    JSONObject item = array.getJSONObject(i);
                                    AuthorizeEntity authorizeEntity = new AuthorizeEntity();
                                    authorizeEntity.realName = item.getString("cpiName");
                                    authorizeEntity.uiId = item.getString("cpiId");
                                    authorizeEntity.isAuthorized = item.getIntValue("isAuthorized");
                                    data.add(authorizeEntity);
                                }
                            }
                        }
                    }
                    // Later pages leave the count alone: it holds the user's toggles since.
                    if (page == 1) {
                        checkedCount = totalCount;
                        setCheckedCount();
                    }
                    if (data != null){
                        for (AuthorizeEntity entity:data){
                            checkStates.put(entity.uiId,entity.isAuthorized);
                        }
                    }
                    if (BaseActivity.addDataToAdapter(adapter,true,page,1,PAGE_SIZE,data)){
                        page++;
                    }

                }
                break;
            case HTTP_TAG_STUDENT_AUTHORIZE:
                // The guard and the count are released before exit runs, so exit sees the count
                // without this request.
                requestAuthorize = false;
                requestCount--;
                exit(checkResult);
                break;
            case HTTP_TAG_ENABLE_DOWNLOAD:
                requestEnableDownload = false;
                requestCount--;
                exit(checkResult);
                break;
        }
    }



    @Override
    public void onError(ApiPost post, Throwable e) {
        // List failures are ignored. A failed submit releases its guard and marks the round failed
        // without calling exit, so no message is shown and the screen stays open; for example, if
        // the download request fails and the authorization request then succeeds, the count
        // reaches 0 but requestFailed blocks the close.
        int tag = (int) post.getTag("tag");
        switch (tag){
            case HTTP_TAG_STUDENT_AUTHORIZE:
                requestAuthorize = false;
                requestCount--;
                requestFailed = true;
                break;
            case HTTP_TAG_ENABLE_DOWNLOAD:
                requestEnableDownload = false;
                requestCount--;
                requestFailed = true;
                break;
        }
    }

    /**
     * Closes the host only on success with no other submit outstanding or failed. A failure shows
     * the server's message and keeps the screen open.
     */
    private void exit(JsonChecker.CheckResult checkResult){
        // Example: both submits sent, requestCount 2; the first success leaves 1 and nothing
        // happens, and the second success leaves 0 and closes the host.
        if (checkResult.isSuccess){
            if (requestCount == 0 && !requestFailed){
                Activity activity = getActivity();
                if (activity instanceof SourceAuthorizeActivity){
                    ((SourceAuthorizeActivity) activity).exit();
                }
            }
        }else {
            requestFailed = true;
            Toast.makeText(getContext(), checkResult.errorMsg, Toast.LENGTH_SHORT).show();
        }
    }

    // 收集授权状态相对加载时发生变化的id,以逗号分隔
    private String getAuthorizedUiIds(boolean isAuthorized){
        // Example: loaded {a:0, b:1}, now {a:1, b:0} gives "a" for true and "b" for false. Returns
        // null when nothing changed. All loaded rows are scanned, also those a search hides. Each
        // loaded id is expected to have an entry in checkStates.
        StringBuilder sb = new StringBuilder();
        for (AuthorizeEntity entity:unfilteredRows != null ? unfilteredRows : adapter.getData()){
            if (entity.isAuthorized == (isAuthorized ? 1 : 0)){
                int state = checkStates.get(entity.uiId);
                if (state == (!isAuthorized ? 1 : 0)) {
                    sb.append(entity.uiId).append(",");
                }
            }
        }
        // Drops the trailing separator, so "a,b," becomes "a,b".
        return sb.length() == 0 ? null : sb.deleteCharAt(sb.length() - 1).toString();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The position indexes the rows currently shown, which during a search are the matches;
        // the entity is the same object as in the snapshot.
        AuthorizeEntity entity = this.adapter.getData().get(position);
        entity.isAuthorized = entity.isAuthorized == 0 ? 1 : 0;
        if (entity.isAuthorized == 1){
            checkedCount ++;
        }else {
            checkedCount --;
        }
        setCheckedCount();
        adapter.notifyItemChanged(position);

        // Select-all turns on only when every shown row is authorized, so unticking one row also
        // clears the select-all icon.
        boolean isAllSelected = true;
        for (AuthorizeEntity row : this.adapter.getData()){
            if (row.isAuthorized == 0){
                isAllSelected = false;
                break;
            }
        }
        setAllSelected(isAllSelected);
    }

    @Override
    public void onLoadMoreRequested() {
        // page was already advanced by the previous response, so this fetches the following page
        // of the same list.
        if (type == TYPE_STUDENT_LIST){
            httpStudentList();
        }else if (type == TYPE_LESSON_LIST){
            httpLessonList();
        }
    }

    /**
     * Shape of the student-list response body, filled by fastjson by field name.
     */
    private static class BodyEntity{
        public int totalCount;
        public List<AuthorizeEntity> rows;
    }

    private static class ListAdapter extends BaseQuickAdapter<AuthorizeEntity,BaseViewHolder>{
        public ListAdapter(){
            super(R.layout.activity_source_authorize_item);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, AuthorizeEntity item) {
            helper.setText(R.id.desTextView,item.realName);
            // The icon is set as a background, check3 for authorized and check4 otherwise,
            // matching the select-all icon.
            helper.getView(R.id.iconView).setBackgroundResource(item.isAuthorized == 1 ? R.drawable.check3 : R.drawable.check4);
        }
    }

}
