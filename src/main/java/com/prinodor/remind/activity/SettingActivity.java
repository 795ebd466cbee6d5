package com.prinodor.remind.activity;

import android.app.Activity;

public class SettingActivity extends Activity {
}
