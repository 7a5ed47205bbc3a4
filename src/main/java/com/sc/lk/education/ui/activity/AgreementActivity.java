/*
 * Shows the user agreement or the privacy policy, read from a raw resource and rendered as HTML in
 * a scrolling TextView. start stores the choice in the static textType before launching, and
 * initEventAndData reads it for both the title and the file, so the value must be set before the
 * activity starts. Both title buttons just close the screen, and a separate layout is used on
 * tablets.
 */
package com.sc.lk.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.sc.lk.education.R;
import com.sc.lk.education.ui.SimpleActivity;
import com.sc.lk.education.utils.Constants;
import com.sc.lk.education.utils.ScreenUtils;
import com.sc.lk.education.view.CommomTitleView;

import java.io.IOException;
import java.io.InputStream;

public class AgreementActivity extends SimpleActivity implements CommomTitleView.OnClickByTitleAction {

    public static void start(Context context, Integer type) {
        textType = type;
        Intent intent = new Intent();
        intent.setClass(context, AgreementActivity.class);
        context.startActivity(intent);
    }

    /**
     * Static so start can hand the choice to the new instance without Intent extras; it keeps the
     * last value for later launches.
     */
    private static Integer textType = 1;   //1:用户协议 2:隐私政策

    @BindView(R.id.titleView)
    CommomTitleView titleView;
    @BindView(R.id.agreementContent)
    TextView agreementContent;

    @Override
    protected int getLayout() {
        if (Constants.isPad) {
            return R.layout.activity_agreement_hd_;
        }
        return R.layout.activity_agreement_;
    }

    @Override
    protected void initEventAndData() {
        // Sets a white status bar; the false argument is passed to ScreenUtils as given.
        ScreenUtils.setWindowStatusBarColor(this, Color.parseColor("#FFFFFF"),false);

        this.titleView.setTitleContent(CommomTitleView.Location.LEFT, R.drawable.back_title, "");

        if (textType == 1) {
            this.titleView.setTitleContent(CommomTitleView.Location.MIDDLE, "用户协议");
        } else if (textType == 2) {
            this.titleView.setTitleContent(CommomTitleView.Location.MIDDLE, "隐私政策");
        }

        this.titleView.setTitleContent(CommomTitleView.Location.RIGHT, "已阅读");
        this.titleView.setOnClickByTitleAction(this);

        // Lets the TextView scroll its own text rather than needing a ScrollView.
        agreementContent.setMovementMethod(ScrollingMovementMethod.getInstance());

        InputStream is = null;
        try {
            if (textType == 1) {
                is = getResources().openRawResource(R.raw.agreement);
            } else if (textType == 2) {
                is = getResources().openRawResource(R.raw.privacy);
            }

            // Sizes the buffer from available() and fills it with a single read, taking that as
            // the whole resource.
            int lenght = is.available();//获得文件的的长度
            byte[] buffer = new byte[lenght];//定义字节数组
            is.read(buffer);//读取输入流

            // Decoded as UTF-8, then parsed with Html.fromHtml so markup in the file shows as
            // styled text.
            String result = new String(buffer,"utf-8");
            is.close();
            agreementContent.setText(Html.fromHtml(result));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClickLeft(View view) {
        finish();
    }

    @Override
    public void onClickRight(View view) {
        // "已阅读" only closes the screen; it records nothing.
        finish();
    }
}
