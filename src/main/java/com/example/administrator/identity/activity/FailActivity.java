/*
 * Shows a failure screen for five seconds, then opens IdentityActivity and closes itself. The
 * timing is done by a CountDownTimer subclass started in onCreate and cancelled in onDestroy.
 */
package com.example.administrator.identity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;

import com.example.administrator.identity.R;

public class FailActivity extends AppCompatActivity {

    private TimeCount mTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fail);

        // 5000 ms in total with a 1000 ms tick; onTick does nothing, so only the final onFinish
        // matters.
        mTime = new TimeCount(5000,1000);
        mTime.start();
    }
    class TimeCount extends CountDownTimer {
        /**
         * @param millisInFuture    总时长
         * @param countDownInterval 时间间隔
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {//计时完毕时触发
            Intent intent = new Intent(FailActivity.this,IdentityActivity.class);
            startActivity(intent);
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onFinish from firing if the user leaves before five seconds, so
        // IdentityActivity is not started from a destroyed screen.
        mTime.cancel();
    }
}
