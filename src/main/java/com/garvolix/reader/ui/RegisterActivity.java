/*
 * Collects a user's details for online card registration and submits them for a new account. The
 * submit button stays disabled until the terms checkbox is ticked. The terms text is loaded from a
 * raw resource into a scrollable view. On submit, doSubmit checks the fields in a fixed order,
 * stops at the first failure with a toast, then calls UIHelper.operateUserReg. The reply comes
 * back through mHandler, and on success RegisterSuccessActivity opens with the username and ID
 * number.
 */
package com.garvolix.reader.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvolix.reader.AppConstant;
import com.garvolix.reader.AppContext;
import com.garvolix.reader.AppException;
import com.garvolix.reader.R;
import com.garvolix.reader.bean.UserRegInfo;
import com.garvolix.reader.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EncodingUtils;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton mainHeadBackBtn, mainHeadOkBtn;
    private TextView mainHeadTitle;

    private FrameLayout progressBarLayout;
    private LinearLayout progressBarBgLayout;
    private TextView progressTipsText;

    /**
     * tkxzView shows the text loaded by setContent; tkxzStatus decides whether the submit button
     * is enabled.
     */
    private TextView tkxzView;
    private CheckBox tkxzStatus;
    private EditText registerUsername, registerName, registerIdno, registerPhone, registerEmail;

    /**
     * The number must be exactly 11 digits: 13 plus any digit, 15 plus any digit but 4, or 18 plus
     * 0 or 5–9, then 8 more digits. For example, "15012345678" matches and "15412345678" does not.
     */
    public static final String isMobile = "^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$";
    public static final String isMail = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
    public static final String isName = "^[a-zA-Z][0-9A-Za-z]{4,}";

    private AppContext appContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_layout);
        appContext = (AppContext) getApplication();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        checkLogin();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void checkLogin() {
    }

    private void initView() {
        initHeadBar();
        initBody();
    }

    private void initHeadBar() {
        mainHeadBackBtn = (ImageButton) findViewById(R.id.main_head_back);
        mainHeadOkBtn = (ImageButton) findViewById(R.id.main_head_ok);
        mainHeadOkBtn.setVisibility(ImageButton.VISIBLE);
        // Starts disabled; only checking tkxzStatus enables it, and unchecking it disables it
        // again.
        mainHeadOkBtn.setEnabled(false);
        mainHeadTitle = (TextView) findViewById(R.id.main_head_title);
        mainHeadTitle.setText("网上办证");
        mainHeadBackBtn.setOnClickListener(this);
        mainHeadOkBtn.setOnClickListener(this);

        progressBarLayout = (FrameLayout) findViewById(R.id.progress_bar_layout);
        progressBarBgLayout = (LinearLayout) findViewById(R.id.progress_bar_bg_layout);
        progressBarBgLayout.getBackground().setAlpha(30);
        progressBarBgLayout.setOnClickListener(this);
        progressTipsText = (TextView) findViewById(R.id.progress_tips_text);
        progressTipsText.setText("请求中");

        tkxzView = (TextView) findViewById(R.id.tkxz_tv);
        // ScrollingMovementMethod lets the long terms text scroll inside its own TextView.
        tkxzView.setMovementMethod(new ScrollingMovementMethod());
        tkxzStatus = (CheckBox) findViewById(R.id.tkxy_status);
        tkxzStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mainHeadOkBtn.setEnabled(true);
                } else {
                    mainHeadOkBtn.setEnabled(false);
                }
            }
        });

        registerUsername = (EditText) findViewById(R.id.register_username);
        registerName = (EditText) findViewById(R.id.register_name);
        registerIdno = (EditText) findViewById(R.id.register_idno);
        registerPhone = (EditText) findViewById(R.id.register_phone);
        registerEmail = (EditText) findViewById(R.id.register_email);

        setContent();
    }

    private void setContent() {
        try {
            // Reads the resource one byte at a time into a buffer that grows from 1024 bytes, then
            // decodes it as UTF-8. If decoding gives an empty string, or any step throws, the view
            // keeps its layout text.
            InputStream is = getResources().openRawResource(R.raw.tkxz);
            ByteArrayBuffer bb = new ByteArrayBuffer(1024);
            while (true) {
                int current = is.read();
                if (current == -1) {
                    break;
                }
                bb.append(current);
            }
            String result = EncodingUtils.getString(bb.toByteArray(), "utf-8");
            is.close();
            if (result.length() > 0) {
                tkxzView.setText(result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initBody() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_head_back: // 返回
                this.finish();
                break;
            case R.id.main_head_ok: // 提交
                doSubmit();
                break;
        }
    }

    /**
     * Username, name and ID number are trimmed and must be non-empty, and they are checked before
     * phone and email.
     */
    private void doSubmit() {
        String username = registerUsername.getText().toString().trim();
        if (StringUtils.isEmpty(username)) {
            Toast.makeText(RegisterActivity.this, "用户名不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        String name = registerName.getText().toString().trim();
        if (StringUtils.isEmpty(name)) {
            Toast.makeText(RegisterActivity.this, "姓名不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        String idno = registerIdno.getText().toString().trim();
        if (StringUtils.isEmpty(idno)) {
            Toast.makeText(RegisterActivity.this, "身份证不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // getEditboxText gives "" for blank input, and "" matches neither pattern, so phone and
        // email are in effect required.
        String mail =  getEditboxText(registerEmail);
        String cellphone =  getEditboxText(registerPhone);
        if (!isLegalString(cellphone,isMobile)) {
            Toast.makeText(RegisterActivity.this, "请输入有效电话号码", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!isLegalString(mail,isMail)) {
            Toast.makeText(RegisterActivity.this, "请输入有效的邮箱地址", Toast.LENGTH_SHORT).show();
            return;
        }

        progressBarLayout.setVisibility(FrameLayout.VISIBLE);
        // The overlay covers the form until mHandler hides it when the registration reply arrives.
        UIHelper.operateUserReg(appContext, idno, username, name, mail, cellphone, getCurrentVersionName() , mHandler);
    }

    /**
     * Returns the installed versionName, or "" if the package can't be found.
     */
    private String getCurrentVersionName() {
        try {
            PackageInfo info = getPackageManager()
                    .getPackageInfo(getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace(System.err);
        }
        return "";
    }

    /**
     * Null gives false. The pattern is compiled again on every call, and matches() requires the
     * entire string to fit the rule.
     */
    public static boolean isLegalString(String str,String rule){
        if(str == null) {
            return false;
        }
        Pattern p = Pattern.compile(rule);
        Matcher m = p.matcher(str);
        return m.matches();
    }

    private String getEditboxText(EditText view) {
        if (view.getText() == null || view.getText().toString().trim().length() <= 0) {
            return "";
        }
        return view.getText().toString().trim();
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case AppConstant.HANDLER_TYPE_USER_REG:
                    progressBarLayout.setVisibility(FrameLayout.GONE);
                    switch (msg.what) {
                        case AppConstant.HANDLER_TYPE_SUCCESS:
                            UserRegInfo userRegInfo = (UserRegInfo) msg.obj;
                            if(userRegInfo!=null) {
                                if (userRegInfo.isFlag()) {
                                    Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
                                    Intent intent = new Intent(RegisterActivity.this, RegisterSuccessActivity.class);
                                    // These values are read again from the fields when the reply
                                    // arrives, not taken from what doSubmit sent.
                                    String username = registerUsername.getText().toString().trim();
                                    String idno = registerIdno.getText().toString().trim();
                                    intent.putExtra("username", username);
                                    intent.putExtra("idno", idno);
                                    startActivity(intent);
                                } else {
                                    String mesg = userRegInfo.getMsg();
                                    // Falls back to a generic failure text when the server gives
                                    // an empty message.
                                    if (StringUtils.isEmpty(mesg)) {
                                        mesg = "注册失败，请稍后再试";
                                    }
                                    Toast.makeText(RegisterActivity.this, mesg, Toast.LENGTH_LONG).show();
                                }
                            }else{
                                // A success reply with no UserRegInfo is reported as a failure.
                                Toast.makeText(RegisterActivity.this, "注册失败，请稍后再试", Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case AppConstant.HANDLER_TYPE_ERROR:
                            ((AppException) msg.obj).makeToast(RegisterActivity.this);
                            break;
                    }
                    break;
            }
        }
    };
}
