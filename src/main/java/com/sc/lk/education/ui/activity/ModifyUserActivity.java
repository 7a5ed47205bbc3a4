/*
 * Edits one field, a nickname or a password, picked by the title string the caller passes, and
 * returns the entered value as an activity result. startForResult packs the title, the current
 * value and an index into key1, key2 and key3, and always uses request code 7. initEventAndData
 * compares the title with TITLES to choose the hint, the input type and a text watcher that
 * filters and caps input. onClick applies length limits for the same mode and sends back the
 * trimmed text under key1 and the index under key3.
 */
package com.sc.lk.education.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.google.gson.JsonElement;
import com.sc.lk.education.R;
import com.sc.lk.education.presenter.im.ModifyContract;
import com.sc.lk.education.presenter.main.ModifyPresenter;
import com.sc.lk.education.ui.RootActivity;
import com.sc.lk.education.utils.Constants;
import com.sc.lk.education.utils.ScreenUtils;
import com.sc.lk.education.utils.StringUtil;
import com.sc.lk.education.utils.ToastUtils;
import com.sc.lk.education.view.CommomTitleView;
import com.sc.lk.education.view.DeletableEditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/*
 * 修改用户昵称或密码
 */
public class ModifyUserActivity extends RootActivity<ModifyPresenter> implements ModifyContract.View , View.OnClickListener, CommomTitleView.OnClickByTitleAction {

    @BindView(R.id.content) DeletableEditText content;
    @BindView(R.id.titleView) CommomTitleView titleView;
    @BindView(R.id.tv_save)TextView tv_save;
    /**
     * Read from key1 and compared again in onClick. A title that matches neither TITLES entry gets
     * no hint and no watcher, and Save then does nothing.
     */
    private String title;
    private static final String TAG = "ModifyUserActivity";
    private static final int PAD_TEXT_VIEW_WIDTH=50;
    /**
     * These sizes are in dip and are applied only when Constants.isPad is set.
     */
    private static final int PAD_TEXT_VIEW_TEXT_SIZE =14;
    private static final int PAD_BUTTON_TEXT_SIZE =15;
    /**
     * Entry 0 selects nickname mode and entry 1 selects password mode. TextUtils.equals compares
     * content, so the caller's title must equal one of them exactly.
     */
    private static final String[] TITLES = new String[] {"昵称","密码"};
    public static void startForResult(Activity context, String title, String content, int index){
        Intent intent=new Intent(context,ModifyUserActivity.class);
        intent.putExtra("key1",title);
        intent.putExtra("key2",content);
        intent.putExtra("key3",index);
        // The request code is fixed at 7, so the caller must check for 7 in onActivityResult; the
        // index comes back as key3.
        context.startActivityForResult(intent,7);
    }

    @Override protected void initEventAndData() {
        super.initEventAndData();
        ScreenUtils.setWindowStatusBarColor(this, Color.parseColor("#FFFFFF"), false);
        tv_save.setOnClickListener(this);
        title = getIntent().getStringExtra("key1");
        // The current value is shown only in nickname mode; the password field starts empty.
        String contentString = getIntent().getStringExtra("key2");
        titleView.setTitleContent(CommomTitleView.Location.LEFT,R.drawable.back_title,"");
        titleView.setTitleContent(CommomTitleView.Location.MIDDLE,"修改"+title);
        titleView.setOnClickByTitleAction(this);
        if (Constants.isPad) {
            content.setTextSize(TypedValue.COMPLEX_UNIT_DIP,PAD_TEXT_VIEW_TEXT_SIZE);
            tv_save.setTextSize(TypedValue.COMPLEX_UNIT_DIP,PAD_BUTTON_TEXT_SIZE);
        }
        if(TextUtils.equals(title, TITLES[0])) {
            content.setHint("请输入昵称");
            content.setText(contentString);
            content.setInputType(InputType.TYPE_CLASS_TEXT);
            content.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    // 关键，对输入的字符串进行判断是否需要过滤
                    String edit = content.getText().toString();
                    // Whatever StringUtil.replaceSpecialChar changes is written back into the
                    // field.
                    String stringFilter = StringUtil.replaceSpecialChar(edit);
                    if (!edit.equals(stringFilter)) {
                        //含特殊字符时，用过滤后的内容替换用户输入
                        content.setText(stringFilter);
                    }
                    // 光标定位
                    content.setSelection(content.length());
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Because the cursor was just moved to the end, this deletes everything past
                    // 10 characters. For example, 12 characters with the cursor at 12 loses
                    // positions 10 and 11, leaving 10.
                    if (editable.length() > 10) {
                        editable.delete(10, content.getSelectionEnd());
                    }
                }
            });
        }else if (TextUtils.equals(title, TITLES[1])){
            content.setHint("输入新密码");
            content.setMaxLenth(20);
            content.setInputType(InputType.TYPE_CLASS_TEXT |
                    InputType.TYPE_TEXT_VARIATION_PASSWORD);
            content.setVisibility(View.VISIBLE);
            content.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    // 关键，对输入的字符串进行判断是否需要过滤
                    String edit = content.getText().toString();
                    // Keeps only ASCII letters and digits, so typing "ab中1" leaves "ab1". Unlike
                    // the nickname watcher, the cursor moves only when something was removed.
                    String stringFilter = stringFilter(edit);
                    if (!edit.equals(stringFilter)) {
                        //输入的不是英文 数字 时，用空替换用户输入
                        content.setText(stringFilter);
                        content.setSelection(stringFilter.length());
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Caps the password at 20. With 21 characters and the cursor at 21, the last
                    // character is removed.
                    if (editable.length() > 20) {
                        editable.delete(20, content.getSelectionEnd());
                    }
                }
            });
            // StringUtil.noSpecialAndChinese is applied with the same 20 limit, on top of the
            // watcher above.
            StringUtil.noSpecialAndChinese(content,20);
        }
    }
    /**
     * Static, so it can be reused without an instance. It removes every character outside a-z, A-Z
     * and 0-9, then trims. For example, "a b-1" becomes "ab1".
     */
    public static String stringFilter(String str)throws PatternSyntaxException {
        //只保留英文字母和数字
        String regEx="[^a-zA-Z0-9]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }



    @Override protected int getLayout() {
        return R.layout.activity_modify_user_;
    }

    @Override protected void initInject() {
        getActivityComponent().inject(this);
    }

    @Override public void showContent(JsonElement content) {

    }

    @Override public void onRefresh() {

    }

    /**
     * Only tv_save is given this listener, so every click here is a Save. The length limits are
     * measured on the untrimmed text, but the value returned is trimmed, so " a " (3 characters)
     * passes the 2–10 nickname check and returns "a".
     */
    @Override public void onClick(View v) {
        if(TextUtils.equals(title, TITLES[0])) {
            if(TextUtils.isEmpty(content.getText().toString())){
                ToastUtils.getToastUtils().makeText(mContext, "请输入昵称");
            }else {
                if (content.getText().toString().length() < 2  || content.getText().toString().length() > 10) {
                    ToastUtils.getToastUtils().makeText(mContext, getResources().getString(R.string.NikeLength));
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("key1", content.getText().toString().trim());
                // Echoes back the caller's index. The default of 0 in nickname mode, and 1 in
                // password mode, applies only if the intent has no key3.
                intent.putExtra("key3", getIntent().getIntExtra("key3",0));
                setResult(RESULT_OK, intent);
                finish();
            }
        }else if (TextUtils.equals(title, TITLES[1])){
            if(TextUtils.isEmpty(content.getText().toString())){
                ToastUtils.getToastUtils().makeText(mContext, "请输入密码");
            }else {
                // The password must be 6–20 characters before trimming, the same upper limit the
                // watcher enforces.
                if (content.getText().toString().length() < 6 || content.getText().toString().length() > 20) {
                    ToastUtils.getToastUtils().makeText(mContext, "请输入6-20位密码");
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("key1", content.getText().toString().trim());
                intent.putExtra("key3", getIntent().getIntExtra("key3",1));
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    /**
     * Finishing without setResult gives the caller RESULT_CANCELED.
     */
    @Override public void onClickLeft(View view) {
        finish();
    }

    @Override public void onClickRight(View view) {

    }
}
