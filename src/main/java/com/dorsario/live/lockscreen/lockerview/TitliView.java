/*
 * Renders an animated lock-screen scene on a SurfaceView and unlocks when the user drags a bitmap
 * to the right edge. surfaceCreated starts a RunThread that paces frames at least 25 ms apart and
 * calls onDraw on the locked surface canvas. The first frame reads the canvas size and loads every
 * bitmap, then each frame draws the background, the draggable unlock bitmap, the Sprite and a set
 * of falling, rotating leaves. Touch events on the UI thread move that bitmap through waterX and
 * call IOnUnlockListener.onDropFinish once it passes the right edge less its width. pause and
 * resume post to the main looper to stop or start the Sprite and to block or wake the render
 * thread through the shared isVisible flag.
 */
package com.dorsario.live.lockscreen.lockerview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dorsario.live.lockscreen.R;
import com.dorsario.live.lockscreen.UserPreferenceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class TitliView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Created anew in every surfaceCreated and stopped in surfaceDestroyed; it is null until the
     * first surface exists, and pause and resume dereference it.
     */
    private RunThread thread;
    /**
     * Starting at 0 makes the first frame's delta huge, so the first frame never sleeps.
     */
    private long timePrevFrame = 0;
    private long timeNow;
    private long timeDelta;

    private Bitmap lock_open_drop;
    private Bitmap leaf2;
    private Bitmap bg;
    private Sprite animDrawable;
    /**
     * Number of leaves; the default of 5 is replaced by the stored preference in loadBitmap before
     * any leaf is created.
     */
    private int raviSir=5;


    /**
     * Stay -1 until the first onDraw copies the canvas size; every layout and touch calculation
     * depends on them.
     */
    private int width=-1;
    private int height=-1;
    int offset = 2;

    /**
     * -1 means not yet placed; onDraw then sets the rest position to 45% of the width and 92% of
     * the height.
     */
    private float waterX=-1;
    private float waterY=-1;
    float touchx = 0, touchy = 0;
    /**
     * Set only when ACTION_DOWN lands on the unlock bitmap; MOVE events drag it only while this is
     * true.
     */
    boolean waterDropTouch=false;

    private IOnUnlockListener listener;
    private List<Leaf> leafs=new ArrayList<>();
    private Matrix matrix_leaf=new Matrix();

    /**
     * Read by the render loop and onDraw; RunThread changes it under mPauseLock so a paused thread
     * can be woken.
     */
    private boolean isVisible = true;


    /**
     * Lets pause and resume be called from any thread while their work runs on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    class RunThread extends Thread{
        private boolean run = false;
        private SurfaceHolder surfaceHolder;
        private TitliView gameView;
        private Object mPauseLock;


        public RunThread(SurfaceHolder surfaceHolder, TitliView gameView) {
            this.surfaceHolder = surfaceHolder;
            this.gameView = gameView;
            mPauseLock = new Object();
        }


        /**
         * notifyAll wakes a thread blocked in the pause wait so it sees run cleared and leaves its
         * loop; without it, the join in surfaceDestroyed would block while paused.
         */
        public void setRunning(boolean run) {
            synchronized (mPauseLock) {
                this.run = run;
                mPauseLock.notifyAll();
            }
        }

        public SurfaceHolder getSurfaceHolder() {
            return surfaceHolder;
        }
        @Override
        public void run() {
            Canvas canvas;
            while (run) {
                timeNow = System.currentTimeMillis();
                timeDelta = timeNow - timePrevFrame;
                // Caps the frame rate: if the last frame began 10 ms ago, the thread sleeps 15 ms,
                // for roughly 40 frames a second at most.
                if (timeDelta < 25L) {
                    try {
                        Thread.sleep(25L - timeDelta);
                    } catch (InterruptedException ex) {
                    }
                }
                timePrevFrame = System.currentTimeMillis();
                synchronized (mPauseLock) {
                    // The wait sits in a loop so a wake-up that leaves the view hidden waits
                    // again, and clearing run ends the wait.
                    while (run && !isVisible) {
                        try {
                            mPauseLock.wait();
                        } catch (InterruptedException e) {
                        }
                    }
                }
                canvas = null;
                try {
                    // lockCanvas can return null when no surface is ready; onDraw returns early on
                    // null and the finally block then skips the unlock.
                    canvas = surfaceHolder.lockCanvas(null);
                    synchronized (surfaceHolder) {
                        // onDraw is called directly here rather than through invalidate, so all
                        // scene drawing happens on this thread.
                        gameView.onDraw(canvas);
                    }
                } finally {
                    // do this in a finally so that if an exception is thrown
                    // during the above, we don't leave the Surface in an
                    // inconsistent state
                    if (canvas != null) {
                        surfaceHolder.unlockCanvasAndPost(canvas);
                    }
                }
            }
        }

        public void onPause() {
            synchronized (mPauseLock) {
                isVisible = false;
            }
        }

        public void onResume() {
            synchronized (mPauseLock) {
                isVisible = true;
                mPauseLock.notifyAll();
            }
        }
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        System.out.println("surface created");
        // A finished Thread cannot be restarted, so each new surface gets a fresh RunThread.
        thread = new RunThread(getHolder(), this);
        thread.setRunning(true);
        thread.start();
        // On the very first surface animDrawable is still null because loadBitmap runs on the
        // first frame; this delayed start only acts when the Sprite already exists.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if(animDrawable!=null)
                animDrawable.start();
            }
        },500);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        boolean retry = true;
        // Stops the loop, then joins, retrying after interrupts, so the surface is not released
        // while the thread may still draw on it.
        thread.setRunning(false);
        while (retry) {
            try {
                thread.join();
                retry = false;
            } catch (InterruptedException e) {
                // try again shutting down the thread
            }
        }
    }


    public TitliView(Context context) {
        super(context);
        init();
    }

    public TitliView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TitliView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public TitliView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // Without this callback no render thread would ever be started.
        getHolder().addCallback(this);
        setZOrderOnTop(false);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        invalidate();
        // Same guarded 500 ms Sprite start as in surfaceCreated, for when the view is attached
        // again after loading.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if(animDrawable!=null)
                    animDrawable.start();
            }
        },500);
    }

    /**
     * Runs on the render thread during the first frame and needs width and height already set; the
     * background is scaled to exactly the canvas size, and each leaf starts 0 to 199 px below the
     * bottom edge at 2 to 5 px per frame.
     */
    private void loadBitmap() {
        animDrawable = new Sprite(getResources(), width, height);
        this.leaf2 = BitmapFactory.decodeResource(getResources(), R.drawable.automn_leaf);
        this.bg = BitmapFactory.decodeResource(getResources(), R.drawable.automn_bg);
        this.bg=Bitmap.createScaledBitmap(this.bg, width, height,true);
        this.lock_open_drop = BitmapFactory.decodeResource(getResources(), R.drawable.unlock_new);
        raviSir = UserPreferenceManager.getLeavesQuntityValue();
        for(int i=0;i<raviSir;i++){
            // Random.nextInt needs a positive bound, so a zero-width canvas throws here.
            Leaf l = new Leaf(new Random().nextInt(width), height + new Random().nextInt(200));
            l.speed=new Random().nextInt(4)+2;
            leafs.add(l);
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Keeps a hidden view from drawing even when onDraw is reached before the render loop
        // blocks.
        if (!isVisible) return;

        if(canvas==null)return;

        // Lazy initialisation: on the first frame leaf2 is null, so the size is taken from the
        // canvas and everything is loaded.
        if(leaf2==null||animDrawable==null){
            width=canvas.getWidth();
            height=canvas.getHeight();
            loadBitmap();
        }

        if(waterX==-1){
            waterY = height * 0.92f;
            waterX=width*0.45f;
        }

        // The surface keeps the previous frame, so it is cleared first; the draw order puts the
        // leaves on top of the Sprite, the unlock bitmap and the background.
        canvas.drawColor(Color.TRANSPARENT,  PorterDuff.Mode.CLEAR);


        canvas.drawBitmap(this.bg, 0, 0, null);
        canvas.drawBitmap(this.lock_open_drop, waterX, waterY, null);
        if(this.animDrawable!=null)
            this.animDrawable.draw(canvas);
        drawLeaves(canvas);
    }




    public void setOnUnlockListener(IOnUnlockListener listener){
        this.listener=listener;
    }



    /**
     * Synchronized on the view, the same monitor as drawLeaves, so touch handling and leaf drawing
     * do not interleave.
     */
    @Override
    public synchronized boolean onTouchEvent(MotionEvent event) {
        touchx= event.getX();
        touchy= event.getY();

        if(event.getAction()==MotionEvent.ACTION_DOWN){
            // Tests against the rest position width*0.45 rather than waterX, since waterX is put
            // back there after every release.
            if(!waterDropTouch&&intersect((int)(width*0.45f), (int)(waterY),this.lock_open_drop.getWidth(),this.lock_open_drop.getHeight(),(int)touchx,(int)touchy)){
                waterDropTouch=true;
            }
        }
        if(event.getAction()==MotionEvent.ACTION_MOVE){
            // Only touches right of the rest position move the bitmap, and only horizontally;
            // waterY never changes.
            if(waterDropTouch&&touchx>width*0.45f&&intersect((int)(width*0.45f), (int)(height*0.92f),height,width,(int)touchx,(int)touchy)){

                waterX=touchx;

                // Example: with a width of 1080 and a 200 px bitmap the threshold is 880, so a
                // touch at 900 unlocks and the bitmap returns to 486.
                if(waterX > width - lock_open_drop.getWidth()){
                    if(listener!=null)
                        listener.onDropFinish();
                    waterDropTouch=false;waterX=width*0.45f;
                    return true;
                }
            }
        }

        // On release the view unlocks if the bitmap is already past the threshold; otherwise it
        // snaps back and the stored touch point is cleared.
        if(event.getAction()==MotionEvent.ACTION_UP){
            if(waterDropTouch&&waterX > width - lock_open_drop.getWidth()){
                if(listener!=null)
                    listener.onDropFinish();
                waterX=width*0.45f;
                waterDropTouch=false;
            }else{
                waterDropTouch=false;
                waterX=width*0.45f;
                touchx=0;
                touchy=0;
            }
            return true;
        }

        // Consuming every event keeps MOVE and UP events coming after an ACTION_DOWN.
        return true;
    }

    /**
     * Each leaf is rotated, moved to its position plus half the bitmap size, drawn, then advanced,
     * so speed counts pixels per frame, not per second.
     */
    private synchronized void drawLeaves(Canvas canvas) {
        canvas.save();
        for(Leaf l:leafs){
            matrix_leaf.reset();
            matrix_leaf.postRotate(l.rotation);
            matrix_leaf.postTranslate(l.startX, l.startY);
            matrix_leaf.postTranslate(leaf2.getWidth()/2,leaf2.getHeight()/2);
            canvas.drawBitmap(leaf2, matrix_leaf, null);
            l.startY+=l.speed;l.rotation++;
            l.rotation%=360;

            // A leaf more than 100 px below the bottom is recycled to a new column, 101 to 300 px
            // above the top (nextInt(200)-300), with a new speed.
            if(l.startY>height+100) {
                l.startX = new Random().nextInt(width);
                l.startY = new Random().nextInt(200)-300;
                l.speed = new Random().nextInt(4) + 2;
            }
        }
        canvas.restore();
    }


    public void pause() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (animDrawable != null && animDrawable.isRunning()) {
                    animDrawable.stop();
                }
                // The render thread blocks on its next pass; postInvalidate asks for a redraw
                // through the normal view path.
                thread.onPause();
                postInvalidate();
            }
        });
    }

    public void resume() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (animDrawable != null && (!animDrawable.isRunning())) {
                    animDrawable.start();
                }
                // Sets isVisible and wakes the render loop waiting on mPauseLock.
                thread.onResume();
                postInvalidate();
            }
        });
    }


    /**
     * Mutable per-frame state; drawLeaves keeps rotation within 0 to 359 degrees.
     */
    private static class Leaf{
        int startX;
        int startY;
        int speed=4;
        int rotation=0;
        Leaf(int startX, int startY){
            this.startX = startX;
            this.startY = startY;
        }
    }


    /**
     * Interface for unlock events
     */
    public interface IOnUnlockListener{
        /**
         * Called on the UI thread from onTouchEvent once for each drag that passes the threshold.
         */
        void onDropFinish();
    }





    /**
     * Checks if a point is inside a rectangle
     * @param left    the left side of the rectangle
     * @param top     the top side of the rectangle
     * @param width   width
     * @param height  height
     * @param px      the X coordinate of the point you want to test
     * @param py      the Y coordinate of the point you want to test
     * @return true if the point is inside the rectangle
     */
    public boolean intersect(int left, int top, int width, int height, int px, int py) {
        //poor man's bounding box
        if (px > left &&
                py > top &&
                px < left + width &&
                py < top + height) {
            // Bounds are strict, so an edge counts as outside: with left 100 and width 50, px 100
            // and 150 fail while 101 to 149 pass.
            return true;
        } else {
            return false;
        }

    }

}
