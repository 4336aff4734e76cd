/*
 * Checks storage write permission on API 23 and up. When it is not granted, it asks for the whole
 * REQUIRED_PERMISSIONS set with request code 123, sometimes after a rationale dialog. Returns true
 * only when no request was needed; false means the answer arrives later through the activity's
 * permission callback, not that access was refused. The context is cast to Activity, so it must be
 * one.
 */
package com.pelbevia.moonphotoeditor.MainApps;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

@SuppressLint("NewApi")
public class PermissionHelper {

    public static final String[] REQUIRED_PERMISSIONS = {
            Manifest.permission.INTERNET,
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    @TargetApi(16)
    public static boolean checkStoragePermission(final Context context) {
        // Below API 23 permissions are granted at install time, so nothing needs checking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        // The explanation dialog is shown only when the system reports an earlier refusal;
        // otherwise the request goes out straight away.
        if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setCancelable(true);
            builder.setTitle("Permission necessary");
            builder.setMessage("storage and camera permission is necessary");
            builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                @TargetApi(16)
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions((Activity) context, PermissionHelper.REQUIRED_PERMISSIONS, 123);
                    dialog.dismiss();
                }
            });
            builder.create().show();
            return false;
        } else {
            ActivityCompat.requestPermissions((Activity) context, REQUIRED_PERMISSIONS, 123);
        }
        return false;
    }
}
