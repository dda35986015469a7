/*
 * Robolectric tests of the check flow. IdentityActivity turns a camera result into extras for
 * ResultActivity, and ResultActivity posts them and opens SignActivity or FailActivity.
 * FailActivity and SuccessActivity close after five seconds, and SignActivity's pad uploads a
 * signature. Server replies are set per path in answers. For the timed screens, the main looper's
 * clock is advanced by hand instead of waiting.
 */
package com.example.administrator.identity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;

import com.example.administrator.identity.activity.FailActivity;
import com.example.administrator.identity.activity.IdentityActivity;
import com.example.administrator.identity.activity.ResultActivity;
import com.example.administrator.identity.activity.SignActivity;
import com.example.administrator.identity.activity.SuccessActivity;

import java.math.BigInteger;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The face photo, the check's result, the failure screen, signing and success. */
@RunWith(RobolectricTestRunner.class)
public class IdentityCheckTest extends ServerTest {

    /**
     * Taps the photo button and checks that the camera intent was started for a result. It then
     * feeds the given result code and data straight back to the activity.
     */
    private static IdentityActivity photograph(int resultCode, Intent data) {
        IdentityActivity identity = open(IdentityActivity.class).get();
        click(identity, R.id.button_photo);
        Intent camera = shadowOf(identity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(identity).receiveResult(camera, resultCode, data);
        return identity;
    }

    @Test
    public void photoGoesToTheCheckWithStoredIdAndControlValue() throws Exception {
        // The stored "id" is what IdentityActivity copies into the id extra.
        RuntimeEnvironment.getApplication().getSharedPreferences("id", 0).edit().putString("id", "101").commit();
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        IdentityActivity identity = photograph(Activity.RESULT_OK, new Intent().putExtra("data", photo));

        Intent result = opens(identity, ResultActivity.class);
        assertEquals("101", result.getStringExtra("id"));
        byte[] jpeg = Base64.decode(result.getStringExtra("PicBase64"), Base64.DEFAULT);
        // 0xFFD8 is the JPEG start-of-image marker, so the picture was compressed as JPEG.
        assertEquals(0xFFD8, ((jpeg[0] & 0xFF) << 8) | (jpeg[1] & 0xFF));
        // The control value is recomputed the same way over the decoded bytes and must match the
        // extra.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(jpeg)));
        assertEquals(md5, result.getStringExtra("picControl"));
        assertTrue(identity.isFinishing());
    }

    @Test
    public void noPictureSendsNothing() {
        // A cancelled capture and an OK result without the data extra both leave the screen open.
        assertFalse(photograph(Activity.RESULT_CANCELED, null).isFinishing());
        assertFalse(photograph(Activity.RESULT_OK, new Intent()).isFinishing());
        Intent next;
        // Every activity started across both runs must be the camera, so no result screen was
        // opened.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, next.getAction());
        }
    }

    private static ResultActivity check() {
        // The extras are sent as given; the form encoding turns each / in PicBase64 into %2F.
        return open(ResultActivity.class, "id", "101", "PicBase64", "/9j/4A", "picControl", "c0ffee").get();
    }

    @Test
    public void passingCheckOpensTheSignature() throws Exception {
        // The passing reply pairs resultCode 1 with a msg beginning 00. The failing cases below
        // change either the msg prefix or the code.
        answers.put("/application/actived", "{\"resultCode\":\"1\",\"msg\":\"00XX 比对通过\"}");
        ResultActivity result = check();
        String form = request("/application/actived");
        // The pattern allows other fields between and after these three, but requires them in this
        // order.
        assertTrue(form, form.matches("id=101&.*PicBase64=%2F9j%2F4A&.*picControl=c0ffee&.*"));
        until(result::isFinishing);
        opens(result, SignActivity.class);
    }

    @Test
    public void anyOtherAnswerOrNoAnswerOpensTheFailure() throws Exception {
        answers.put("/application/actived", "{\"resultCode\":\"1\",\"msg\":\"01XX 比对未通过\"}");
        ResultActivity mismatch = check();
        until(mismatch::isFinishing);
        opens(mismatch, FailActivity.class);

        answers.put("/application/actived", "{\"resultCode\":\"0\",\"msg\":\"unknown id\"}");
        ResultActivity refused = check();
        until(refused::isFinishing);
        opens(refused, FailActivity.class);

        answers.remove("/application/actived");
        ResultActivity unreachable = check();
        // Here the test waits for the started activity itself rather than for the screen to
        // finish.
        until(() -> shadowOf(unreachable).peekNextStartedActivity() != null);
        opens(unreachable, FailActivity.class);
    }

    @Test
    public void failureReturnsToThePhotoAfterFiveSeconds() {
        FailActivity fail = open(FailActivity.class).get();
        // Four seconds leave the screen open; one more second starts IdentityActivity and finishes
        // this screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(fail.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        opens(fail, IdentityActivity.class);
        assertTrue(fail.isFinishing());
    }

    private static SignActivity pad() {
        SignActivity sign = open(SignActivity.class).get();
        // appId is the key SignActivity reads for the id it posts.
        sign.getSharedPreferences("id", 0).edit().putString("appId", "11").commit();
        return sign;
    }

    /**
     * A down followed by a move draws one segment, enough to make the pad non-empty.
     */
    private static void stroke(SignActivity sign) {
        View pad = sign.findViewById(R.id.sign_view);
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
    }

    @Test
    public void drawnSignatureIsSentAndSuccessClosesAfterFiveSeconds() throws Exception {
        answers.put("/application/saveSign", "{\"resultCode\":\"1\"}");
        SignActivity sign = pad();
        stroke(sign);
        click(sign, R.id.tablet_ok);

        String form = request("/application/saveSign");
        // The prefix id=11&sign= is 11 characters, so substring(11) is the URL-encoded signature.
        assertTrue(form.startsWith("id=11&sign="));
        byte[] png = Base64.decode(URLDecoder.decode(form.substring(11), "UTF-8"), Base64.DEFAULT);
        // A PNG file's second to fourth bytes spell PNG, so the upload was encoded as PNG.
        assertEquals("PNG", new String(png, 1, 3, "US-ASCII"));
        until(sign::isFinishing);
        opens(sign, SuccessActivity.class);

        SuccessActivity success = open(SuccessActivity.class).get();
        // After five seconds the success screen closes with result code 100.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(success.isFinishing());
        assertEquals(100, shadowOf(success).getResultCode());
    }

    @Test
    public void emptyOrClearedPadSendsNothingAndARefusalIsTold() throws Exception {
        // An untouched pad and a pad cleared after a stroke both give the sign-first toast without
        // sending anything.
        SignActivity sign = pad();
        click(sign, R.id.tablet_ok);
        assertEquals("请先签名", ShadowToast.getTextOfLatestToast());
        stroke(sign);
        click(sign, R.id.tablet_clear);
        // Resetting the toasts makes the second check see a new toast, not the first one again.
        ShadowToast.reset();
        click(sign, R.id.tablet_ok);
        assertEquals("请先签名", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.getRequestCount());

        // Code 0 shows the submit-failed toast and keeps the pad open.
        answers.put("/application/saveSign", "{\"resultCode\":\"0\"}");
        stroke(sign);
        click(sign, R.id.tablet_ok);
        until(() -> "签名提交失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(sign.isFinishing());
    }
}
