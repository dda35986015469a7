/*
 * Takes a camera photo and hands it on to the check screen. takePhoto starts the camera for a
 * result, and onActivityResult compresses the returned thumbnail to JPEG and puts three extras on
 * an intent for ResultActivity: the stored id, the Base64 of the bytes, and their MD5 hex. It then
 * starts ResultActivity and closes this screen.
 */
package com.example.administrator.identity.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;

import com.example.administrator.identity.R;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class IdentityActivity extends AppCompatActivity {

    private static final int REQUEST_PHOTO = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identity);
    }

    public void takePhoto(View view) {
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The photo is read before the request check, so a null intent and an intent without the
        // "data" extra both give null and return below without starting anything.
        Bitmap photo = data == null ? null : data.getParcelableExtra("data");
        if (requestCode != REQUEST_PHOTO || resultCode != RESULT_OK || photo == null) {
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        byte[] jpeg = out.toByteArray();
        Intent intent = new Intent(this, ResultActivity.class);
        intent.putExtra("id", getSharedPreferences("id", MODE_PRIVATE).getString("id", ""));
        intent.putExtra("PicBase64", Base64.encodeToString(jpeg, Base64.NO_WRAP));
        // The control value is taken over the same bytes that go into PicBase64, so a receiver can
        // recompute it from that extra.
        intent.putExtra("picControl", md5(jpeg));
        startActivity(intent);
        finish();
    }

    /** The picture's control value that the server checks: MD5 of its bytes in hex. */
    private static String md5(byte[] bytes) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
            // Signum 1 keeps the digest positive, and %032x pads with leading zeros. A digest
            // whose first byte is 0x0A therefore still gives 32 hex characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
