/*
 * Runs a three-page course screen in which a menu of three items and a ViewPager are kept on the
 * same index, backed by child pages built in onCreate. Network calls go through ApiPost with a
 * "tag" of 1, 2 or 3, and onSuccess dispatches on it: 1 fills a scrolling notice banner, 2 reads
 * niStatus to decide whether course creation may open, 3 builds the certification page URLs used
 * by gotoWebView. Pull-to-refresh counts pending jobs in refresh and stops the spinner once
 * onRefreshEnd brings the count to zero. Notice and detail queries are skipped while niId is null.
 */
package com.sc.lk.education.ui.fragment;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sc.lk.education.R;
import com.sc.lk.education.db.user.utils.UserInfoManager;
import com.sc.lk.education.model.http.ApiPost;
import com.sc.lk.education.model.http.api.ApiService;
import com.sc.lk.education.model.http.response.ResponseNotice;
import com.sc.lk.education.ui.activity.CreateCourseActivity;
import com.sc.lk.education.ui.activity.WebViewActivity;
import com.sc.lk.education.ui.fragment.item.BaseItemFragment;
import com.sc.lk.education.ui.fragment.item.CourseAllFragment;
import com.sc.lk.education.ui.fragment.item.CourseCalendarFragment2;
import com.sc.lk.education.ui.fragment.item.CourseGoingFragment;
import com.sc.lk.room.event.LocalEvent;

import java.util.ArrayList;
import java.util.List;

public class CourseMainFragment extends Fragment implements View.OnClickListener, ViewPager.OnPageChangeListener, ApiPost.Callback, SwipeRefreshLayout.OnRefreshListener, BaseItemFragment.OnRefreshListener {
    private static final String TAG = "CourseMainFragment";
    /**
     * Both arrays are indexed by menu position 0..2, the same order in which pages are added to
     * fragmentList.
     */
    private final TextView[] textViews = new TextView[3];
    private final View[] menuLineViews = new View[3];
    private final List<BaseItemFragment> fragmentList = new ArrayList<>();
    private SureCancelDialogFragment dialogFragment;
    /**
     * Read from the "niId" argument; while null, queryNotice and queryDetail send nothing.
     */
    private String niId;
    /**
     * Stays 0 until a tag 2 reply sets it; 1 lets the add button open course creation directly,
     * and gotoWebView acts on 0, 2 and 4.
     */
    private int niStatus;
    /**
     * Set together with informationUrl from a tag 3 reply; while either is null, gotoWebView first
     * requests the content both are built from.
     */
    private String authenticateUrl;//非管理员用户的机构认证页面
    private String informationUrl;
    private SwipeRefreshLayout refreshLayout;
    private ViewPager viewPager;
    private TextView systemNotices;
    /**
     * Infinite marquee animation of the notice banner; it is cancelled before a new one starts,
     * when notices become empty and when the view is destroyed.
     */
    private ObjectAnimator objectAnimator;

    /**
     * Request code for course creation; a RESULT_OK reply refreshes all three pages.
     */
    public static final int CODE_CREATE = 100;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            niId = bundle.getString("niId");
        }
        // A deleted notice triggers a fresh notice query so the banner drops it.
        LocalEvent.setListener(this, new LocalEvent() {
            @Override
            public void onNoticeDeleted() {
                queryNotice();
            }
        });

        // The call order fixes each page's index (0, 1, 2), which must match the menu indices used
        // by setMenuCheckedIndex and onClick.
        addChildFragment(CourseCalendarFragment2.class);//课表
        addChildFragment(CourseGoingFragment.class);//进行
        addChildFragment(CourseAllFragment.class);//全部
    }

    /**
     * 添加子fragment
     */
    private void addChildFragment(Class<? extends BaseItemFragment> clazz) {
        try {
            // Needs a public no-arg constructor. On failure the page is only logged and skipped,
            // so the list can hold fewer than three pages. A page the child manager restored
            // (this fragment recreated) is the one shown, so it is kept instead.
            BaseItemFragment itemFragment = clazz.newInstance();
            // If several restored fragments share the class, the last one found is used.
            for (Fragment restored : getChildFragmentManager().getFragments()) {
                if (restored.getClass() == clazz) {
                    itemFragment = (BaseItemFragment) restored;
                }
            }
            // Set on both new and restored pages so their refresh completions reach onRefreshEnd
            // here.
            itemFragment.setOnRefreshListener(this);
            fragmentList.add(itemFragment);
        } catch (java.lang.InstantiationException | IllegalAccessException e) {
            Log.e(TAG, "createChildFragment=" + e.toString());
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.layout_fragment_course_main, container, false);
        root.findViewById(R.id.help).setOnClickListener(this);
        root.findViewById(R.id.add).setOnClickListener(this);
        initMenuItem(root, R.id.home, 0, "课表");
        initMenuItem(root, R.id.going, 1, "进行");
        initMenuItem(root, R.id.all, 2, "全部");

        viewPager = root.findViewById(R.id.viewPager);
        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(new FragmentAdapter());
        // A limit of 3 with three pages keeps every page alive, so refreshFragment can refresh
        // pages that are not on screen.
        viewPager.setOffscreenPageLimit(3);
        systemNotices = root.findViewById(R.id.systemNotices);
        refreshLayout = root.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);

        // The pager's onPageSelected calls back into setMenuCheckedIndex with the same index, so
        // menu and page stay in step from either side.
        setMenuCheckedIndex(0);
        queryNotice();
        return root;
    }

    private void initMenuItem(View root, int resId, int menuLineIndex, String menuTxt) {
        View menuItem = root.findViewById(resId);
        menuItem.setOnClickListener(this);
        textViews[menuLineIndex] = menuItem.findViewById(R.id.txt);
        menuLineViews[menuLineIndex] = menuItem.findViewById(R.id.line);
        ((TextView) menuItem.findViewById(R.id.txt)).setText(menuTxt);
    }

    private void setMenuCheckedIndex(int index) {
        for (int i = 0; i < menuLineViews.length; i++) {
            if (i == index) {
                menuLineViews[i].setVisibility(View.VISIBLE);
                // Falls back to black when the fragment is detached and no Context is available.
                textViews[i].setTextColor(getContext() != null ? ContextCompat.getColor(getContext(), R.color.room_base_blue) : 0xff000000);
            } else {
                textViews[i].setTextColor(0xff000000);
                menuLineViews[i].setVisibility(View.INVISIBLE);
            }
        }
        // Guards against a shorter fragmentList when a page failed to instantiate; the menu is
        // still highlighted.
        if (index < fragmentList.size()) {
            viewPager.setCurrentItem(index, true);
        }
    }

    /**
     * Tag 1 request; its reply or error ends one refresh job.
     */
    private void queryNotice() {
        if (niId == null) {
            return;
        }
        ApiPost.get()
                .host(ApiService.BASE_URL)
                .path("rms/sys/execute")
                .service("systemInform")
                .method("queryList")
                .addParam("niId", niId)
                .addParam("source", "2")
                .addTag("tag", 1)
                .send(this);
    }

    /**
     * Tag 2 request; the reply decides between opening course creation and showing the
     * certification dialog.
     */
    private void queryDetail() {
        if (niId == null) {
            return;
        }
        ApiPost.get()
                .host(ApiService.BASE_URL)
                .path("aas/sys/execute")
                .service("organization")
                .method("queryDetail")
                .addParam("niId", niId)
                .addTag("tag", 2)
                .send(this);
    }

    /**
     * Tag 3 request; the reply's body.content is appended to both certification base URLs.
     */
    public void getContentByAes(String content) {
        ApiPost.get()
                .host(ApiService.BASE_URL)
                .path("aas/sys/execute")
                .service("system")
                .method("getContentByAes")
                .addParam("type", "1")
                .addParam("content", content)
                .addTag("tag", 3)
                .send(this);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add:
                // niStatus is only set by a tag 2 reply, so the first click always sends the
                // detail query, and later clicks skip it once niStatus is 1.
                if (niStatus == 1) {
                    gotoCreateCourse();
                } else {
                    queryDetail();
                }
                break;
            case R.id.all://点击全部
                setMenuCheckedIndex(2);
                break;
            case R.id.going:
                setMenuCheckedIndex(1);
                break;
            case R.id.help:
                String indexUrl = ApiService.INDEX_URL + "?flag=android";
                Log.d(TAG, "帮助中心地址：" + indexUrl);
                WebViewActivity.start(getActivity(), indexUrl, "帮助中心");
                break;
            case R.id.home://点击课表
                setMenuCheckedIndex(0);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        setMenuCheckedIndex(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }


    @Override
    public void onSuccess(ApiPost apiPost, String result) {
        // A reply that fails to parse or has no "body" is dropped silently, whatever its tag.
        JSONObject jo = JSONObject.parseObject(result);
        if (jo == null) {
            return;
        }
        JSONObject body = jo.getJSONObject("body");
        if (body == null) {
            return;
        }
        // The tag was put on the request by queryNotice (1), queryDetail (2) or getContentByAes
        // (3).
        int tag = (int) apiPost.getTag("tag");
        switch (tag) {
            case 1:
                //系统通知
                if (systemNotices != null) {
                    JSONArray array = body.getJSONArray("rows");
                    if (array != null) {
                        List<ResponseNotice> responseNotice = array.toJavaList(ResponseNotice.class);
                        // An empty list hides the banner and stops its animation; a missing "rows"
                        // leaves the banner as it was.
                        if (responseNotice == null || responseNotice.isEmpty()) {
                            cancelObjectAnimator();
                            systemNotices.setVisibility(View.GONE);
                        } else {
                            systemNotices.setVisibility(View.VISIBLE);
                            setSystemNoticesText(responseNotice);
                        }
                    }
                    onRefreshEnd();
                }
                break;
            case 2:
                //根据网校ID查询设置详情
                niStatus = body.getIntValue("niStatus");
                Log.d(TAG, "根据网校ID查询设置详情：niStatus=" + niStatus);
                if (niStatus == 1) {
                    gotoCreateCourse();
                    return;
                }
                showDialog();
                break;
            case 3:
                //非管理员用户
                String content = body.getString("content");
                // With both URLs now set, gotoWebView opens the page matching niStatus instead of
                // requesting content again.
                if (content != null) {
                    authenticateUrl = ApiService.AUTHENTICATE_URL + content;
                    informationUrl = ApiService.INFORMATION_URL + content;
                    Log.d(TAG, "非管理员用户机构认证页面：authenticateUrl" + authenticateUrl);
                    Log.d(TAG, "非管理员用户机构认证页面：informationUrl" + informationUrl);
                    gotoWebView();
                }
                break;
        }
    }

    /**
     * The dialog is built once and reused; its sure button runs gotoWebView, its cancel button has
     * no action, and it is only shown while attached to an Activity.
     */
    private void showDialog() {
        if (dialogFragment == null) {
            dialogFragment = new SureCancelDialogFragment();
            dialogFragment.setMessageText("该功能仅限认证用户使用");
            dialogFragment.setSureButton("立即认证", new SureCancelDialogFragment.OnButtonClickListener() {
                @Override
                public void onClick(DialogFragment dialog, TextView view) {
                    gotoWebView();
                }
            });
            dialogFragment.setCancelButton("知道了", null);
        }
        if (getActivity() != null) {
            dialogFragment.showNow(getActivity().getSupportFragmentManager(), "CourseMainFragment.dialogFragment");
        }
    }

    /**
     * Joins every non-empty notice, each followed by four spaces, and sizes the banner to the
     * measured text width so it stays on one line before scrolling it from the parent's right edge
     * until fully off the left.
     */
    private void setSystemNoticesText(List<ResponseNotice> responseNotice) {
        StringBuilder stringBuilder = new StringBuilder();
        for (ResponseNotice notice : responseNotice) {
            String content = notice.getContent();
            if (!TextUtils.isEmpty(content)) {
                stringBuilder.append(content);
                stringBuilder.append("    ");
            }
        }
        String content = stringBuilder.toString();
        ViewGroup.LayoutParams params = systemNotices.getLayoutParams();
        float textWidth = systemNotices.getPaint().measureText(content);
        params.width = (int) textWidth;
        systemNotices.setLayoutParams(params);
        systemNotices.setText(content);
        ViewGroup parent = ((ViewGroup) systemNotices.getParent());
        int speed = 120;//速度：120个像素/秒
        int distance = parent.getWidth() + params.width;
        // Integer division truncates before scaling: parent 1080 px plus text 1320 px gives 2400,
        // 2400 / 120 = 20, so 20000 ms; 2450 px also gives 20000 ms, and under 120 px gives 0.
        int time = distance / speed * 1000;
        cancelObjectAnimator();
        objectAnimator = ObjectAnimator.ofFloat(systemNotices, "translationX", parent.getWidth(), -params.width).setDuration(time);
        // Starting this animator cancels any other ObjectAnimator running on the same target and
        // property.
        objectAnimator.setAutoCancel(true);
        objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        objectAnimator.start();
    }

    private void cancelObjectAnimator() {
        if (objectAnimator != null) {
            objectAnimator.cancel();
            objectAnimator = null;
        }
    }

    @Override
    public void onDestroyView() {
        // Stops the infinite animation before the banner view is torn down.
        cancelObjectAnimator();
        super.onDestroyView();
    }

    private void gotoCreateCourse() {
        // The result comes back through onActivityResult with CODE_CREATE.
        CreateCourseActivity.startCreateCourse(getActivity(), CODE_CREATE);
    }

    /**
     * Only a failed notice query ends a refresh job; failures of tag 2 or 3 are ignored.
     */
    @Override
    public void onError(ApiPost apiPost, Throwable e) {
        int tag = (int) apiPost.getTag("tag");
        if (tag == 1) {
            onRefreshEnd();
        }
    }

    /**
     * Uses the user's stored niId from UserInfoManager, not this fragment's argument; the tag 3
     * reply calls back into this method with both URLs set.
     */
    private void gotoWebView() {
        if (authenticateUrl == null || informationUrl == null) {
            //先获取加密后的机构参数
            getContentByAes("orgId=" + UserInfoManager.getInstance().queryNiId());
        } else {
            // Status 0 opens the authenticate page, 2 or 4 the information page; any other value,
            // such as 1 or 3, opens nothing.
            switch (niStatus) {
                case 0:
                    //机构未认证，需要未认证人认证
                    WebViewActivity.start(getActivity(), authenticateUrl, "机构认证");
                    break;
                case 2:
                case 4:
                    WebViewActivity.start(getActivity(), informationUrl, "机构认证");
                    break;
            }
        }
    }

    @Override
    public void onRefresh() {//下拉刷新
        // Counts outstanding refresh jobs: the notice query when there is an niId to send it for,
        // plus the current page if it reports that it started a refresh. Each job ends with
        // onRefreshEnd.
        refresh = 0;
        queryNotice();
        if (niId != null) {
            refresh++;
        }
        // The page refreshed is the one at the pager's current index in fragmentList.
        BaseItemFragment itemFragment = fragmentList.get(viewPager.getCurrentItem());
        boolean needRefresh = itemFragment.refresh();
        if (needRefresh) {
            refresh++;
        }
    }

    /**
     * Count of refresh jobs still running; it may go below zero, which the <= 0 check in
     * onRefreshEnd tolerates.
     */
    private int refresh;

    @Override
    public void onRefreshEnd() {
        // Example: a notice query plus a refreshing page give 2; after both jobs report, the count
        // reaches 0 and the spinner stops.
        refresh--;
        if (refresh <= 0 && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Each index must be a valid position in fragmentList; this resets the counter but never
     * starts the spinner itself.
     */
    public void refreshFragment(int... index) {
        refresh = 0;
        for (int i : index) {
            BaseItemFragment itemFragment = fragmentList.get(i);
            boolean needRefresh = itemFragment.refresh();
            if (needRefresh) {
                refresh++;
            }
        }
    }

    /**
     * Only CODE_CREATE is handled; other request codes are just logged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, "requestCode:" + requestCode + ",resultCode:" + resultCode);
        switch (requestCode) {
            case CODE_CREATE:
                if (resultCode == Activity.RESULT_OK) {
                    refreshFragment(0, 1, 2);
                }
                break;
        }
    }

    /**
     * Serves the instances in fragmentList directly; the child manager registers them, which is
     * why addChildFragment looks for restored instances.
     */
    private class FragmentAdapter extends FragmentPagerAdapter {
        FragmentAdapter() {
            super(getChildFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }
    }

}
