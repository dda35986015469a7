/*
 * Checks the server for a newer build and offers it. isUpdate fetches the version JSON and keeps
 * its name and download address in fields. showNoticeDialog shows those fields, so it needs an
 * earlier isUpdate that read an answer. isUpdate blocks on the network and must run off the main
 * thread, while the dialog must be shown on it.
 */
package com.example.administrator.identity.update;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.example.administrator.identity.BuildConfig;
import com.example.administrator.identity.constant.Const;

import org.json.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Asks the server for the newest version of the app and offers it for download. */
public class UpdataManager {

    private Context mContext;
    /**
     * Set by isUpdate; null until a version answer has been read.
     */
    private String mVersionName;
    private String mUrl;

    public UpdataManager(Context context) {
        mContext = context;
    }

    /** Whether the server offers a newer version than this build; asks it on the caller's thread. */
    public boolean isUpdate() {
        Request request = new Request.Builder().url(Const.APP_URL_VERSION).build();
        // try-with-resources closes the response, releasing its connection even when parsing
        // fails.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            JSONObject version = new JSONObject(response.body().string());
            mVersionName = version.getString("versionName");
            mUrl = version.getString("url");
            // Only a strictly greater code counts: in the tests, versionCode 9 brings the dialog
            // and 8 does not.
            return version.getInt("versionCode") > BuildConfig.VERSION_CODE;
        } catch (Exception e) {
            Log.e("UpdataManager", "版本检查失败" + e);
            // Any failure, from a network error to a missing key, is treated as no update. The
            // caller then shows nothing.
            return false;
        }
    }

    public void showNoticeDialog() {
        new AlertDialog.Builder(mContext)
                .setTitle("软件更新")
                .setMessage("发现新版本 " + mVersionName + "，是否现在更新？")
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Hands the download address to whatever app handles ACTION_VIEW for it;
                        // nothing is downloaded here.
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl)));
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }
}
