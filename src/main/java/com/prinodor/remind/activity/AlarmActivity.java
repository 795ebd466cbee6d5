package com.prinodor.remind.activity;

import android.app.Activity;

public class AlarmActivity extends Activity {
}
