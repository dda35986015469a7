/*
 * Checks that the launcher entry point is MainActivity and that it fills the sign-in form from a
 * remembered account. The account is saved in UserInfo before the activity is set up, so it is
 * already there when the screen starts.
 */
package com.example.administrator.identity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.example.administrator.identity.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as its launcher does; run alone with -Dhttp.proxyHost/-Dhttp.proxyPort it reaches that server. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherOpensSignInWithRememberedAccount() {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("UserInfo", 0).edit()
                .putString("userName", "zhangsan").putString("userPassword", "abc123").commit();
        // Resolves the launcher intent from the manifest, so a different launcher activity fails
        // the assertion.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        // setup() runs create, start and resume with the launch intent, as a launcher start would.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        assertEquals("zhangsan", ((EditText) main.findViewById(R.id.edit_number)).getText().toString());
        assertEquals("abc123", ((EditText) main.findViewById(R.id.edit_password)).getText().toString());
        // A remembered account also shows as a ticked remember box.
        assertTrue(((CheckBox) main.findViewById(R.id.checkBox)).isChecked());
    }
}
