/*
 * Success screen that closes itself five seconds after opening, returning result code 100 with an
 * "isFinished" extra set to true to the activity that started it.
 */
package com.example.administrator.identity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;

import com.example.administrator.identity.R;

public class SuccessActivity extends AppCompatActivity {
    private TimeCount mTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_success);
        // 5000 ms in total with 1000 ms ticks; onTick does nothing, so only onFinish has an
        // effect.
        mTime = new TimeCount(5000, 1000);
        mTime.start();
    }

    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            Intent intent = new Intent();
            intent.putExtra("isFinished", true);
            setResult(100, intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling keeps onFinish from calling setResult and finish after the activity is gone,
        // for instance when the user leaves before the five seconds are up.
        mTime.cancel();
    }
}
