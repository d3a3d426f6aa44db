/*
 * Shows the bundled wallpapers in a swipeable pager, starting at the index passed in the
 * "POSITION" extra. The static wallpaper array is shared: the adapter draws page i from
 * wallpaper[i], and the set button maps the current page back to the same resource. That resource
 * is turned into a Uri by Wallpaper.getSavedUri and offered to other apps through a "Set as"
 * chooser. Every page change also asks the ad base class whether to show an ad.
 */
package com.dorsario.live.lockscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dorsario.live.lockscreen.saveuriImage.Wallpaper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

public class WallpaperOnScreenActivity extends AdChamberActivity {

    /**
     * Ten drawable ids; the pager's page count and page index both come from this array.
     */
    public static final int wallpaper[] = new int[]{
            R.drawable.wallpaper_1, R.drawable.wallpaper_2,
            R.drawable.wallpaper_3, R.drawable.wallpaper_4,
            R.drawable.wallpaper_5, R.drawable.wallpaper_6,
            R.drawable.wallpaper_7, R.drawable.wallpaper_8,
            R.drawable.wallpaper_9, R.drawable.wallpaper_10};



    private int imagePosition;
    private ViewPager mpager;
    private WallPaperPagerAdapter pagerAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper);

        inIt();

        permanentShowAd();

        Button imageButton = findViewById(R.id.image_wallpaper);

        ImageButton back_btn  = findViewById(R.id.back_btn);

        // With no extra, the pager opens on the first wallpaper (index 0).
        imagePosition = getIntent().getIntExtra("POSITION", 0);

        mpager = findViewById(R.id.viewPager);

        pagerAdapter = new WallPaperPagerAdapter(this);

        mpager.setAdapter(pagerAdapter);

        mpager.setCurrentItem(imagePosition);

        mpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Called on each newly selected page, so swiping through images is what triggers
                // ad checks.
                shouldShowAd();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current page index selects the resource id; if no Uri can be produced, the
                // click does nothing.
                Uri imageUri = Wallpaper.getSavedUri(WallpaperOnScreenActivity.this,wallpaper[mpager.getCurrentItem()]);
                if(imageUri != null)
                {
                    try {
                        // ACTION_ATTACH_DATA with an image type lets the user choose an app to
                        // apply the picture; any failure to start the chooser is ignored.
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setDataAndType(imageUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        startActivity(Intent.createChooser(intent, "Set as..."));
                    }catch (Exception e){}
                }
            }
        });

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                WallpaperOnScreenActivity.this.finish();

            }
        });

    }


    /**
     * Static, so it keeps no hidden reference to the activity; it holds only the Context it is
     * given and reads the shared static array.
     */
    public static class WallPaperPagerAdapter extends PagerAdapter {
        private Context mContext;

        public WallPaperPagerAdapter(Context mContext) {
            this.mContext = mContext;
        }

        /**
         * Makes the pager re-query the adapter.
         */
        public void reset() {
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return wallpaper.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself as the key, so a simple identity check
            // is enough here.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            LayoutInflater inflater = LayoutInflater.from(mContext);
            View imageLayout = inflater.inflate(R.layout.pager_row, container, false);
            final ImageView wallImage = imageLayout.findViewById(R.id.wall);

            // Glide decodes the resource in the background; if that fails, the resource is decoded
            // directly on the calling thread instead.
            Glide.with(mContext)
                    .fromResource() .asBitmap()
                    .load(wallpaper[position])
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                            wallImage.setImageBitmap(resource);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            wallImage.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), wallpaper[position]));
                        }
                    });
            // The page view is added to the container before it is returned, as the PagerAdapter
            // contract requires.
            container.addView(imageLayout);

            return imageLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cast assumes the root view of pager_row is a RelativeLayout.
            container.removeView((RelativeLayout) object);
        }

    }



    /**
     * Hook for the base class; it returns this activity for the ad handling.
     */
    @Override
    Activity getmyactivity() {
        return WallpaperOnScreenActivity.this;
    }
}
