/*
 * Animates a sprite sheet cut into four equal frames laid side by side. start and stop set whether
 * draw moves it on. Each running draw shows the next frame and moves the sprite, bouncing off the
 * edges of the given area. Speeds are pixels per draw call, so how fast it flies depends on how
 * often draw is called.
 */
package com.dorsario.live.lockscreen.lockerview;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.dorsario.live.lockscreen.R;

import java.util.Random;

/**
 * The butterfly (titli): flaps through the frames of its sheet and flies about the view while running.
 */
public class Sprite {

    private static final int FRAMES = 4;

    private final Bitmap sheet;
    private final int frameWidth;
    private final int frameHeight;
    private final int width;
    private final int height;
    private final Random random = new Random();
    private final Rect src = new Rect();
    private final Rect dst = new Rect();

    private float x, y;
    private float speedX = 3, speedY = -2;
    private int frame = 0;
    private boolean running = false;

    public Sprite(Resources res, int width, int height) {
        this.width = width;
        this.height = height;
        sheet = BitmapFactory.decodeResource(res, R.drawable.titli);
        // Integer division: a 400-pixel-wide sheet gives 100-pixel frames, and any leftover pixels
        // are never drawn.
        frameWidth = sheet.getWidth() / FRAMES;
        frameHeight = sheet.getHeight();
        // Starts centred horizontally and a third of the way down.
        x = (width - frameWidth) / 2f;
        y = height / 3f;
    }

    public void start() {
        running = true;
    }

    public void stop() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    public void draw(Canvas canvas) {
        if (running) {
            frame = (frame + 1) % FRAMES;
            // About one call in 40 picks a new vertical speed from -3 to 3.
            if (random.nextInt(40) == 0) {
                speedY = random.nextInt(7) - 3;
            }
            x += speedX;
            y += speedY;
            // Reverses and clamps into range; with width 1080 and 100-pixel frames, an x of 982
            // goes back to 980 and moves left next.
            if (x < 0 || x > width - frameWidth) {
                speedX = -speedX;
                x = Math.max(0, Math.min(x, width - frameWidth));
            }
            if (y < 0 || y > height - frameHeight) {
                speedY = -speedY;
                y = Math.max(0, Math.min(y, height - frameHeight));
            }
        }
        // When stopped, the last frame is redrawn at the same place.
        src.set(frame * frameWidth, 0, (frame + 1) * frameWidth, frameHeight);
        dst.set((int) x, (int) y, (int) x + frameWidth, (int) y + frameHeight);
        canvas.drawBitmap(sheet, src, dst, null);
    }
}
