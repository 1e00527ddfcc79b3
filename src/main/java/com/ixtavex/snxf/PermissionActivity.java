/*
 * Shows one screen with a row and a status label for each of five permission groups: location,
 * phone state, storage, microphone and camera. A tap on a row goes through onClick to
 * requestPermissionOrGoSetting. That method either shows the system permission dialog or opens the
 * app's system settings page, depending on the current grant and on a per-group "notFirst" flag
 * kept in its own preferences file. onRequestPermissionsResult sets that flag after each dialog.
 * onResume re-runs checkPermission for every group so the labels pick up changes made in system
 * settings.
 */
package com.ixtavex.snxf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ixtavex.uni.R;

public class PermissionActivity extends AppCompatActivity implements View.OnClickListener {
    private RelativeLayout back;
    private LinearLayout photo;
    private LinearLayout location;
    private LinearLayout phone;
    private LinearLayout audio;
    private LinearLayout camera;

    private TextView tv_location;
    private TextView tv_phone;
    private TextView tv_photo;
    private TextView tv_audio;
    private TextView tv_camera;

    /**
     * Type ids 1–5 only choose which status label checkPermission updates. They are separate from
     * the request codes below.
     */
    private final static int LOCATION = 1;  // 定位
    private final static int PHONE = 2;    // 手机信息
    private final static int PHOTO = 3;    // 相册
    private final static int AUDIO = 4;     // 麦克风
    private final static int CAMERA = 5;     // 相机
    /**
     * Request codes 100–104 come back in onRequestPermissionsResult and pick the preferences file
     * to flag, so each code must stay distinct.
     */
    private final static int LOCATION_REQUEST_CODE = 100;
    private final static int PHONE_REQUEST_CODE = 101;
    private final static int PHOTO_REQUEST_CODE = 102;
    private final static int AUDIO_REQUEST_CODE = 103;
    private final static int CAMERA_REQUEST_CODE = 104;

    /**
     * Both location permissions are requested together, but the status check and the notFirst
     * decision look only at index 0, the coarse permission.
     */
    private String[] permission_location = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};
    private String[] permission_camera = new String[]{Manifest.permission.CAMERA};
    /**
     * The storage status is judged by WRITE_EXTERNAL_STORAGE alone, because it is the first entry.
     */
    private String[] permission_photo = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private String[] permission_audio = new String[]{Manifest.permission.RECORD_AUDIO};
    private String[] permission_phone = new String[]{Manifest.permission.READ_PHONE_STATE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar is styled before the layout is inflated.
        setWindowStatusBarColor(PermissionActivity.this);
        setContentView(R.layout.activity_permission_layout);

        location = findViewById(R.id.request_location);
        phone = findViewById(R.id.request_phone);
        photo = findViewById(R.id.request_photo);
        audio = findViewById(R.id.request_audio);
        camera = findViewById(R.id.request_camera);

        tv_location = findViewById(R.id.location_permission_status);
        tv_phone = findViewById(R.id.phone_permission_status);
        tv_photo = findViewById(R.id.photo_permission_status);
        tv_audio = findViewById(R.id.audio_permission_status);
        tv_camera = findViewById(R.id.camera_permission_status);

        back = findViewById(R.id.back);
        // The back button and every row share this activity as their listener, and onClick tells
        // them apart by view id.
        back.setOnClickListener(this);
        location.setOnClickListener(this);
        photo.setOnClickListener(this);
        phone.setOnClickListener(this);
        camera.setOnClickListener(this);
        audio.setOnClickListener(this);
    }

    /**
     * On API 21 and above, paints the status bar white. It sets the light-status-bar flag so the
     * bar's icons draw dark, and sets layout-fullscreen so content is laid out under the bar.
     * Below API 21 it changes nothing. Any exception is printed and swallowed, so styling cannot
     * stop onCreate.
     */
    public static void setWindowStatusBarColor(Activity activity) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = activity.getWindow();
                window.setStatusBarColor(activity.getResources().getColor(R.color.white));
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //回调
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The flag is set whether the user granted or denied, so a later tap on a row that is
        // still denied goes to settings instead of the dialog. commit() writes synchronously.
        // These file names must match the spName that onClick passes for the same group.
        if (requestCode == LOCATION_REQUEST_CODE) {
            getSharedPreferences("location_permission", Context.MODE_PRIVATE).edit().putBoolean("notFirst", true).commit();
        } else if (requestCode == PHONE_REQUEST_CODE) {
            getSharedPreferences("phone_permission", Context.MODE_PRIVATE).edit().putBoolean("notFirst", true).commit();
        } else if (requestCode == PHOTO_REQUEST_CODE) {
            getSharedPreferences("photo_permission", Context.MODE_PRIVATE).edit().putBoolean("notFirst", true).commit();
        } else if (requestCode == AUDIO_REQUEST_CODE) {
            getSharedPreferences("audio_permission", Context.MODE_PRIVATE).edit().putBoolean("notFirst", true).commit();
        } else if (requestCode == CAMERA_REQUEST_CODE) {
            getSharedPreferences("camera_permission", Context.MODE_PRIVATE).edit().putBoolean("notFirst", true).commit();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.request_location:
                // Example: on a first tap on location with nothing granted, notFirst is false and
                // the permission is missing, so the system dialog opens with code 100.
                requestPermissionOrGoSetting(permission_location[0], LOCATION, "location_permission", permission_location, LOCATION_REQUEST_CODE);
                break;
            case R.id.request_phone:
                requestPermissionOrGoSetting(permission_phone[0], PHONE, "phone_permission", permission_phone, PHONE_REQUEST_CODE);
                break;
            case R.id.request_photo:
                requestPermissionOrGoSetting(permission_photo[0], PHOTO, "photo_permission", permission_photo, PHOTO_REQUEST_CODE);
                break;
            case R.id.request_audio:
                requestPermissionOrGoSetting(permission_audio[0], AUDIO, "audio_permission", permission_audio, AUDIO_REQUEST_CODE);
                break;
            case R.id.request_camera:
                requestPermissionOrGoSetting(permission_camera[0], CAMERA, "camera_permission", permission_camera, CAMERA_REQUEST_CODE);
                break;
            default:
                break;
        }
    }

    /**
     *
     * @param permission 权限
     * @param permissionType 权限类型
     * @param spName 缓存信息，是否为第一次请求
     * @param permissionApply 请求权限
     * @param permissionRequestCode 回调code
     */
    private void requestPermissionOrGoSetting(String permission, int permissionType, String spName, String[] permissionApply, int permissionRequestCode) {
        // When the permission is granted, this call also updates the row's label as a side effect.
        boolean permissionStatus = checkPermission(permission, permissionType);
        // Reads false when this group has never received a dialog result.
        boolean notFirst = getSharedPreferences(spName, MODE_PRIVATE).getBoolean("notFirst", false);
        // Outcomes: granted leads to settings whatever the flag is; not granted with the flag
        // false shows the dialog; not granted with the flag true leads to settings.
        if (!notFirst || permissionStatus) {
            //已经授权，就跳到系统设置中的应用权限页面
            if (permissionStatus) {
                goSysSetting();
            } else {
                //第一次请求且未授权，就去申请权限
                ActivityCompat.requestPermissions(this, permissionApply, permissionRequestCode);
            }
        } else {
            //已经被拒绝过，就提示去手动设置
            goSysSetting();
        }
    }

    //手机系统的应用详情设置
    public void goSysSetting() {
        // Below API 23 nothing happens, so on those versions taps that would lead to settings have
        // no effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // NEW_TASK starts the settings page as a separate task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The "package:" URI with this app's package name points the settings intent at this
            // app's details page.
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including a return from system settings, so grants made there show
        // up without reopening the screen. The return values are not needed here.
        checkPermission(permission_audio[0], AUDIO);
        checkPermission(permission_phone[0], PHONE);
        checkPermission(permission_photo[0], PHOTO);
        checkPermission(permission_location[0], LOCATION);
        checkPermission(permission_camera[0], CAMERA);
    }

    /**
     * Returns whether the permission is granted. It writes a label only on a grant, so a denied
     * result leaves whatever text the layout or an earlier call set.
     */
    private boolean checkPermission(String permission, int permissionType) {
        //检测权限的状态
        int type = ContextCompat.checkSelfPermission(this, permission);

        boolean hasPermission = PackageManager.PERMISSION_GRANTED == type;

        if(hasPermission){
            switch (permissionType){
                case AUDIO:
                    tv_audio.setText("已允许");
                    // Every granted label gets the same grey colour.
                    tv_audio.setTextColor(Color.parseColor("#b9b9b9"));
                    break;
                case LOCATION:
                    tv_location.setText("已允许");
                    tv_location.setTextColor(Color.parseColor("#b9b9b9"));
                    break;
                case PHOTO:
                    tv_photo.setText("已允许");
                    tv_photo.setTextColor(Color.parseColor("#b9b9b9"));
                    break;
                case PHONE:
                    tv_phone.setText("已允许");
                    tv_phone.setTextColor(Color.parseColor("#b9b9b9"));
                    break;
                case CAMERA:
                    tv_camera.setText("已允许");
                    tv_camera.setTextColor(Color.parseColor("#b9b9b9"));
                    break;
                default:
                    break;
            }
        }
        return hasPermission;
    }
}
