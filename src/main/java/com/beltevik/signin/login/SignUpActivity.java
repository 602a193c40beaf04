package com.beltevik.signin.login;

import com.beltevik.signin.common.BaseActivity;

public class SignUpActivity extends BaseActivity {
}
