/*
 * Main screen of the lock app. It first collects runtime and special permissions, then shows and
 * toggles the stored lock-enabled flag. handlePermission has askablePermission sort three runtime
 * permissions into askable and blocked lists and read the overlay and write-settings grants. Then,
 * in that priority, it shows a settings dialog for blocked permissions, requests the askable ones
 * with code 33331, or offers the special settings screens with codes 12 and 13.
 * onRequestPermissionsResult and onActivityResult re-run those checks. Once nothing is missing,
 * the screen starts ScreenCallRecieverServices and sends package-limited ENABLE or DISABLE
 * broadcasts. Turning the lock off while a password exists first goes through PasswordActivity.
 */
package com.dorsario.live.lockscreen;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.dorsario.live.lockscreen.lockservice.ScreenCallRecieverServices;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class HomeScreenActivity extends AdChamberActivity {

    /**
     * Shows lock1 when the lock is enabled and lock30 when it is disabled.
     */
    private ImageView btnLockEnable;

    /**
     * Runtime permissions in the ASK or DENY state, which can still be requested;
     * askablePermission rebuilds this list.
     */
    private final List<String> ask = new ArrayList<>();
    /**
     * Runtime permissions in the DISABLE state, which handlePermission sends to the app settings
     * screen instead of requesting.
     */
    private final List<String> disabled = new ArrayList<>();


    /**
     * These start as true because askablePermission only updates them on Marshmallow and above, so
     * below that they count as granted.
     */
    private boolean hasWindowPermission = true, hasWriteSettingPermission = true;

    static class PermissionHelper {

        /**
         * Runtime permissions apply from API 23 (Marshmallow).
         */
        public static boolean shouldAskPermission() {
            return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
        }

        private static boolean shouldAskPermission(Context context, String permission) {
            return (shouldAskPermission() && ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED);
        }

        public enum PermissionState {
            ASK, DENY, DISABLE, PERMITTED
        }

        /**
         * The context must be an Activity because of the cast. A granted permission, or any
         * permission before Marshmallow, is PERMITTED. When a rationale should be shown it is
         * DENY. With no rationale, it is ASK while the first-time flag is still set, and DISABLE
         * after that.
         */
        public static PermissionState checkPermission(Context context, String permission) {
            if (shouldAskPermission(context, permission)) {
                if (((Activity) context).shouldShowRequestPermissionRationale(permission)) {
                    return PermissionState.DENY;
                } else if (isFirstTimeAskingPermission()) {
                    return PermissionState.ASK;
                } else return PermissionState.DISABLE;
            }
            return PermissionState.PERMITTED;
        }

        public static void firstTimeAskingPermission(boolean status) {
            UserPreferenceManager.putBoolean("ask_isFirstTime", status);
        }

        /**
         * Defaults to true until handlePermission clears it just before the first request.
         */
        public static boolean isFirstTimeAskingPermission() {
            return UserPreferenceManager.getBoolean("ask_isFirstTime", true);
        }
    }

    /**
     * Request code used when PasswordActivity verifies the password before the lock is turned off.
     */
    public final int REQUEST_VERIFY_DISABLE_SECURITY = 25;

    /**
     * Shown when some permission is blocked. Allow opens this app's details page in system
     * settings, and Cancel closes the home screen.
     */
    private void showPermissionAlert() {
        new AlertDialog.Builder(this)
                .setTitle("Requires Permission!!")
                .setMessage("This Lock Screen App requires permissions that is only used for app functions," +
                        "We do not save or store any personal data,Proceed to allow Permission from Settings.")
                .setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        try {
                            Intent intent = new Intent();
                            intent.setAction(
                                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package",
                                    getPackageName(), null));
                            startActivity(intent);
                        } catch (Exception ignored) {
                        }
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        }).create().show();
    }

    /**
     * Each tap handles only one special permission: overlay first, then write settings. Request
     * codes 12 and 13 lead back to onActivityResult. Cancel closes the home screen.
     */
    private void showAlertWindow() {
        new AlertDialog.Builder(this).setTitle("Need \"Draw over other Apps\" Permission")
                .setMessage("You also need to permit drawing over other apps to show Lock Screen,Please proceed by allow")
                .setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (!hasWindowPermission) {
                            try {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                        Uri.parse("package:" + getPackageName()));
                                startActivityForResult(intent, 12);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            if (!hasWriteSettingPermission) {
                                try {
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                                            Uri.parse("package:" + getPackageName()));
                                    startActivityForResult(intent, 13);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                })
                .create().show();
    }

    /**
     * Both lists are cleared first so an earlier result cannot leave stale entries. Below
     * Marshmallow they stay empty and the two flags keep their values.
     */
    private void askablePermission() {
        ask.clear();
        disabled.clear();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hasWindowPermission = Settings.canDrawOverlays(getApplicationContext());
            hasWriteSettingPermission = Settings.System.canWrite(getApplicationContext());
            // A PERMITTED permission is added to neither list.
            final String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA};
            for (String p : permissions) {
                PermissionHelper.PermissionState permissionState = PermissionHelper.checkPermission(this, p);
                if (permissionState == PermissionHelper.PermissionState.ASK || permissionState == PermissionHelper.PermissionState.DENY) {
                    ask.add(p);
                } else if (permissionState == PermissionHelper.PermissionState.DISABLE) {
                    disabled.add(p);
                }
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 33331 matches the request made in handlePermission. If any runtime permission is still
        // missing, handlePermission runs again; a permission that has just become blocked then
        // goes to the settings dialog. Otherwise the flow moves on to the special permissions.
        if (33331 == requestCode) {
            askablePermission();
            boolean hasPermission = ask.size() > 0 || disabled.size() > 0;
            if (hasPermission) {
                handlePermission();
            } else if (!hasWindowPermission || !hasWriteSettingPermission) {
                showAlertWindow();
            }
        }
    }

    private void handlePermission() {
        askablePermission();
        // Despite its name, hasPermission is true when at least one permission is still missing.
        boolean hasPermission = ask.size() > 0 || disabled.size() > 0 ||
                !hasWindowPermission || !hasWriteSettingPermission;
        if (hasPermission) {
            // Blocked permissions come first, then askable ones, then the two special permissions.
            if (disabled.size() > 0) {
                showPermissionAlert();
            } else if (ask.size() > 0) {
                // The flag is cleared before requesting, so a later refusal with no rationale is
                // classed as DISABLE. For example, on first run the camera is not granted, there
                // is no rationale and the flag is set, so it is ASK. If the user then blocks it,
                // it becomes DISABLE and the settings alert follows.
                PermissionHelper.firstTimeAskingPermission(false);
                ActivityCompat.requestPermissions(this, ask.toArray(new String[0]), 33331);
            } else if (!hasWindowPermission || !hasWriteSettingPermission) {
                showAlertWindow();
            }
        } else {
            // With every permission in place, the button image and the service state are synced to
            // the stored flag.
            boolean checkLockEBL = UserPreferenceManager.getBoolean(IMyPrefKeys.Key_Enable_LockScreen, false);
            btnLockEnable.setImageResource(checkLockEBL ? R.drawable.lock1 : R.drawable.lock30);
            if (checkLockEBL) {
                // The service is started before the ENABLE broadcast. setPackage limits delivery
                // to receivers in this app.
                ScreenCallRecieverServices.start(this);
                sendBroadcast(new Intent("com.dorsario.live.lockscreen.ScreenRecieverService.ENABLE")
                        .setPackage(HomeScreenActivity.this.getPackageName()));

            } else {
                sendBroadcast(new Intent("com.dorsario.live.lockscreen.ScreenRecieverService.DISABLE")
                        .setPackage(HomeScreenActivity.this.getPackageName()));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preferences must be initialised before any UserPreferenceManager read, including the
        // reads inside handlePermission.
        UserPreferenceManager.initPrif(getApplicationContext());
        setContentView(R.layout.activity_home);
        inIt();
        // Must be assigned before handlePermission, whose all-granted branch sets this button's
        // image.
        btnLockEnable = findViewById(R.id.locker_main_btn);
        handlePermission();
        // Repeats the sync whether or not permissions are still pending, so the button and service
        // match the stored flag from the start.
        boolean checkLockEBL = UserPreferenceManager.getBoolean(IMyPrefKeys.Key_Enable_LockScreen, false);
        btnLockEnable.setImageResource(checkLockEBL ? R.drawable.lock1 : R.drawable.lock30);
        if (checkLockEBL) {
            ScreenCallRecieverServices.start(this);
            sendBroadcast(new Intent("com.dorsario.live.lockscreen.ScreenRecieverService.ENABLE")
                    .setPackage(HomeScreenActivity.this.getPackageName()));
        } else {
            sendBroadcast(new Intent("com.dorsario.live.lockscreen.ScreenRecieverService.DISABLE")
                    .setPackage(HomeScreenActivity.this.getPackageName()));
        }
        // Wires the click listeners after every view field is assigned.
        init();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs on return from the overlay or write-settings screen. If overlay is still missing,
        // the dialog appears again. If only write settings is missing, its screen opens straight
        // away with code 13, so returning keeps reopening it until it is granted.
        if (requestCode == 12 || requestCode == 13) {
            askablePermission();
            boolean hasPermission = ask.size() > 0 || disabled.size() > 0;
            if (hasPermission) {
                handlePermission();
            } else if (!hasWindowPermission) {
                showAlertWindow();
            } else if (!hasWriteSettingPermission) {
                try {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                            Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, 13);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            switch (requestCode) {
                case REQUEST_VERIFY_DISABLE_SECURITY:
                    // Only a verified password turns the lock off. Any other result leaves the
                    // lock enabled and the image unchanged.
                    if (resultCode == Activity.RESULT_OK) {
                        btnLockEnable.setImageResource(R.drawable.lock30);
                        UserPreferenceManager.putBoolean(IMyPrefKeys.Key_Enable_LockScreen, false);
                        sendBroadcast(new Intent("com.dorsario.live.lockscreen.ScreenRecieverService.DISABLE")
                                .setPackage(HomeScreenActivity.this.getPackageName()));
                    }
                    break;
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Reads the same flag that HelpActivity clears, and opens InstructionActivity while the
        // flag is still true.
        if (getSharedPreferences("instuction",
                Context.MODE_PRIVATE).getBoolean("show_instruction",
                true)) {
            startActivity(new Intent(this, InstructionActivity.class));
        }
    }

    private void init() {

        ImageButton btnSetting = findViewById(R.id.setting_btn);
        ImageButton btnShare = findViewById(R.id.share_app);
        TextView btnRate = findViewById(R.id.rate_app);

        TextView moreAppsbtn = findViewById(R.id.more_app);

        btnSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeScreenActivity.this, ManageSettingActivity.class);
                startActivity(intent);
            }
        });

        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShareApp();
            }
        });


        btnRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRateApp();
            }
        });

        moreAppsbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runs the ad rotation directly, without going through the shouldShowAd counter.
                permanentShowAd();
            }
        });


        btnLockEnable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkLockEBL holds the desired new state, the opposite of the stored one.
                // Turning the lock off while a password exists sends the user to PasswordActivity
                // with verify_n_create false, and storing the new state waits for
                // onActivityResult.
                boolean checkLockEBL = !UserPreferenceManager.getBoolean(IMyPrefKeys.Key_Enable_LockScreen, false);
                boolean hasPassword = UserPreferenceManager.getBoolean(IMyPrefKeys.Key_Has_Password, false);
                if (!checkLockEBL && hasPassword) {
                    startActivityForResult(new Intent(HomeScreenActivity.this, PasswordActivity.class)
                            .putExtra("verify_n_create", false), REQUEST_VERIFY_DISABLE_SECURITY);
                } else {
                    // In every other case the new state is stored right away.
                    UserPreferenceManager.putBoolean(IMyPrefKeys.Key_Enable_LockScreen, checkLockEBL);
                    if (!checkLockEBL) {
                        sendBroadcast(new Intent("com.dorsario.live.lockscreen.ScreenRecieverService.DISABLE")
                                .setPackage(HomeScreenActivity.this.getPackageName()));
                        Toast.makeText(getApplicationContext(), "Disabled Lock ", Toast.LENGTH_LONG).show();
                        // The animation is posted to run after the click finishes. The cast needs
                        // frame_anim to inflate as an AnimationDrawable.
                        btnLockEnable.post(new Runnable() {
                            @Override
                            public void run() {
                                btnLockEnable.setImageResource(R.drawable.frame_anim);
                                AnimationDrawable frameAnimation = (AnimationDrawable) btnLockEnable.getDrawable();
                                frameAnimation.start();
                            }
                        });
                    } else {
                        // On enabling, the service is started before the ENABLE broadcast, the
                        // same order used in handlePermission.
                        ScreenCallRecieverServices.start(HomeScreenActivity.this);
                        sendBroadcast(new Intent("com.dorsario.live.lockscreen.ScreenRecieverService.ENABLE")
                                .setPackage(HomeScreenActivity.this.getPackageName()));
                        Toast.makeText(getApplicationContext(), "Enabled Lock ", Toast.LENGTH_LONG).show();
                        btnLockEnable.post(new Runnable() {
                            @Override
                            public void run() {
                                btnLockEnable.setImageResource(R.drawable.frame_anim_return);
                                AnimationDrawable frameAnimation = (AnimationDrawable) btnLockEnable.getDrawable();
                                frameAnimation.start();
                            }
                        });

                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        AlertDialog.Builder build = new AlertDialog.Builder(this);
        build.setTitle("Exit?");
        build.setMessage("Are you sure want to exit?. Thanks");
        Random random = new Random();
        // nextInt(2) returns 0 or 1, so the Rate App button appears on about half of the exit
        // dialogs.
        if (random.nextInt(2) == 1)
            build.setPositiveButton("Rate App", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                }
            });
        build.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        // A null listener means Cancel just dismisses the dialog.
        build.setNeutralButton("Cancel", null);
        build.create().show();
    }


    @Override
    Activity getmyactivity() {
        // Makes this activity the host for the ads set up in AdChamberActivity.
        return this;
    }


}
