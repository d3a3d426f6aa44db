/*
 * Lets the user set, replace or remove the profile picture shown on the lock screen layout.
 * Tapping the profile image opens a popup menu whose entries depend on whether a profile image is
 * already set. Picking an image goes through two activity results in order: the gallery result
 * (GALLERY_PHOTO) is turned into a file and handed to a crop activity, and the crop result
 * (PROFILE_CROP) returns a bitmap that is written to a new file in the app's files directory. The
 * path is then stored through UserPreferenceManager, and profileInit rebuilds the click handling
 * from the new state.
 */
package com.dorsario.live.lockscreen;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.dorsario.live.lockscreen.criculer.Utils;
import com.dorsario.live.lockscreen.lockerview.PasscodeLockLayout;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class SetProfilePicActivity extends AdChamberActivity {

    public void onArrowBack(View view)
    {
        finish();
    }


    public final int GALLERY_PHOTO = 11;
    public final int CROP_PHOTO = 12;
    /**
     * Request code for the crop step; it differs from GALLERY_PHOTO (11), so onActivityResult can
     * tell the two results apart.
     */
    final int PROFILE_CROP = 1;


    private PasscodeLockLayout mPasscodeLockLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profileset);

        // Declared final because the asynchronous Glide callback below captures it.
        final ImageView bg = findViewById(R.id.image_lock_background);

        inIt();

        permanentShowAd();


        // Glide decodes the blurred background as a bitmap in the background and assigns it when
        // it is ready.
        Glide.with(this)
                .fromResource() .asBitmap()
                .load(R.drawable.blur_bg)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        bg.setImageBitmap(resource);
                    }
                });


        mPasscodeLockLayout = findViewById(R.id.passwordlock_layout);
        // The lock layout is put in wait mode and disabled, so here it only shows the profile
        // image and the hint text and takes no passcode input.
        mPasscodeLockLayout.init(PasscodeLockLayout.MODE.MODE_WAIT);

        mPasscodeLockLayout.setTextMsg("Tap on Image Change your Profile");

        mPasscodeLockLayout.setEnabled(false);

        profileInit();
    }

    private void profileInit() {


        // The boolean result picks which menu entries appear; it is captured when the listener is
        // installed, so profileInit must run again after every change for the menu to match the
        // new state.
        final boolean profile = mPasscodeLockLayout.initProfileImageSet(false);

        final ImageView profileimage = findViewById(R.id.image_profile);
        profileimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProfileMenuOptions(profile,v);
            }
        });
    }


    private void showProfileMenuOptions(boolean profile, View v) {
        PopupMenu popup;
        popup = new PopupMenu(this, v);
        // With a profile set, the menu has two entries (order 1 and 2); without one, it has a
        // single entry with order 1.
        if (profile) {
            popup.getMenu().add(1, 1, 1, "Change Profile");
            popup.getMenu().add(1, 2, 2, "Remove Profile");
        } else {
            popup.getMenu().add(1, 1, 1, "Set New Profile");

        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Dispatch is by order, not by title: "Change Profile" and "Set New Profile" both
                // have order 1, so both start the gallery pick.
                if (item.getOrder() == 1) {
                    try {
                        Intent intentGallery = new Intent();
                        intentGallery.setType("image/*");
                        intentGallery.setAction(Intent.ACTION_GET_CONTENT);
                        // Any failure to start the chooser is swallowed, and nothing is shown to
                        // the user.
                        startActivityForResult(Intent.createChooser(intentGallery, "Select Picture"), GALLERY_PHOTO);
                    } catch (Exception e) {

                    }
                } else if (item.getOrder() == 2) {
                    // A null path makes saveUserProfile delete the current image file and clear
                    // the stored path; profileInit then rebuilds the menu from that state.
                    UserPreferenceManager.saveUserProfile(null);
                    profileInit();
                }
                return true;
            }
        });
        popup.show();
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {

        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);


        if (requestCode == GALLERY_PHOTO) {

            if (resultCode == RESULT_OK) {
                try {
                    // The picked content Uri is turned into a local file so the crop activity gets
                    // a file Uri; a null file ends the flow without cropping.
                    File file = Utils.getFileFromUri(getApplicationContext(), imageReturnedIntent.getData());
                    if (file != null) {
                        Uri imageUri = Uri.fromFile(file);
                        performCrop(imageUri);
                    }
                    // This return skips permanentShowAd below; that call runs later, when the crop
                    // result arrives.
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(this, "Canceled", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "Oops!! Failed to pick Image", Toast.LENGTH_SHORT).show();
            }


        } else if (requestCode == PROFILE_CROP) {
            if (resultCode == RESULT_OK) {
                Bundle extras = imageReturnedIntent.getExtras();
                // The crop was asked to return its data inline, so the cropped bitmap arrives in
                // the "data" extra; if it is missing, nothing is saved.
                Bitmap selectedPicture = extras.getParcelable("data");

                if (null == selectedPicture) {
                    return;
                }

                // The millisecond timestamp gives each save a new file name, and saveUserProfile
                // deletes the previous file.
                File file = new File(getFilesDir(), "croped_at_" + System.currentTimeMillis() + ".png");
                boolean saved = saveToFile(selectedPicture, Uri.fromFile(file));

                if (saved) {
                    UserPreferenceManager.saveUserProfile(file.getAbsolutePath());
                    profileInit();
                }

            }
        }

        permanentShowAd();

    }

    /**
     * Opens the target Uri through the content resolver and writes the bitmap as JPEG at quality
     * 100. It returns true when a stream could be opened and false when it could not or an
     * IOException occurred. Errors while closing the stream are ignored.
     */
    private boolean saveToFile(final Bitmap bitmap, final Uri uri) {
        OutputStream outputStream = null;
        try {
            outputStream = getContentResolver().openOutputStream(uri);
            if (outputStream != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            }
            return outputStream != null;
        } catch (IOException ignored) {
            return false;
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Throwable ignored) {
            }
        }
    }

    private void performCrop(Uri imagePath) {
        try {
            // Asks for a square crop (aspect 1:1) scaled to 128 x 128 pixels, returned as a bitmap
            // in the result extras.
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            //indicate image type and Uri
            cropIntent.setDataAndType(imagePath, "image/*");
            //set crop properties here
            cropIntent.putExtra("crop", true);
            //indicate aspect of desired crop
            cropIntent.putExtra("aspectX", 1);
            cropIntent.putExtra("aspectY", 1);
            //indicate output X and Y
            cropIntent.putExtra("outputX", 128);
            cropIntent.putExtra("outputY", 128);
            //retrieve data on return
            cropIntent.putExtra("return-data", true);
            //start the activity - we handle returning in onActivityResult
            startActivityForResult(cropIntent, PROFILE_CROP);
        }
        catch (ActivityNotFoundException ignored) {
            //display an error message
            String errorMessage = "Whoops - your device doesn't support the crop action!";
            // Reached when no installed app handles the crop action; the picked image is then
            // dropped.
            Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Hook for the base class; it hands back this activity as the one the ads are tied to.
     */
    @Override
    Activity getmyactivity() {
        return this;
    }
}
