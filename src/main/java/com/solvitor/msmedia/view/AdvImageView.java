/*
 * Rotates a list of advertisement bitmaps inside an ImageView on a fixed-rate timer. init sizes
 * the images from the screen metrics held by the application, then schedule downloads every bitmap
 * and starts a Timer whose task posts the shared index field to a Handler. The handler shows that
 * bitmap and advances the index, wrapping back to slot 0. Detaching from the window cancels the
 * timer, and attaching again restarts it with the stored period. An empty list shows a default
 * background instead of rotating.
 */
package com.solvitor.msmedia.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.solvitor.msmedia.MsmediaApplication;
import com.dravovel.mcpp.R;
import com.welmemex.msmedia.bean.AdvBean;
import com.welmemex.msmedia.util.CollectionUtil;
import com.welmemex.msmedia.util.RomoteFileLoader;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AdvImageView extends ImageView {
    private String TAG = getClass().getSimpleName();
    private int index;
    private Bitmap[] advBitmaps;
    private Timer timer;
    private AdvTimerTask task;
    private int period;
    private int width, height;
    /**
     * Built with the no-argument Handler constructor, so messages run on the looper of the thread
     * that constructs the view, where setImageBitmap can be called.
     */
    private AdvHandler hanlder = new AdvHandler();

    public AdvImageView(Context context) {
        super(context);
        init(context);
    }

    public AdvImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void schedule(List<AdvBean> advBeans, int period) {
        try {
            if (CollectionUtil.isNotEmptyCollection(advBeans)) {
                advBitmaps = new Bitmap[advBeans.size()];
                for (int i = 0; i < advBeans.size(); i++) {
                    // Every bitmap is fetched before the timer starts, so the handler always finds
                    // the array fully filled.
                    advBitmaps[i] = new RomoteFileLoader().returnBitMap(
                            advBeans.get(i).getPic_upload_url(), width, height);

                }
                // Cancels the previous timer so that two tasks never advance the same index at
                // once.
                if (timer != null) {
                    timer.cancel();
                }
                this.period = period;
                timer = new Timer();
                task = new AdvTimerTask();
                timer.scheduleAtFixedRate(task, 0, period);
            } else {
                if (MsmediaApplication.isZfVersion()) {
                    setBackgroundResource(R.drawable.adv_gov_default);
                } else {
                    setBackgroundResource(R.drawable.ad_pingxian);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "adv rolling error ", e);
        }
    }

    private class AdvTimerTask extends TimerTask {

        @Override
        public void run() {
            // Runs on the Timer thread and only passes the index through the handler, leaving all
            // view work to the handler thread.
            hanlder.sendEmptyMessage(index);
        }

    }

    private class AdvHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int index = msg.what;
            // The counter runs one past the last slot: with 3 bitmaps it goes 0, 1, 2, 3 and only
            // then resets to 0, and this clamp maps the 3 to slot 0.
            index = index > advBitmaps.length - 1 ? 0 : index;
            setImageBitmap(advBitmaps[index]);
            if (AdvImageView.this.index > advBitmaps.length - 1) {
                AdvImageView.this.index = 0;
            } else {
                AdvImageView.this.index++;
            }
        }
    }

    public int getIndex() {
        // Returns the slot shown last, one behind the counter; a counter of 2 gives 1.
        return index == 0 ? index : index - 1;
    }

    private void init(Context context) {
        MsmediaApplication msmediaApplication = (MsmediaApplication) context.getApplicationContext();
        int widthPixels = msmediaApplication.dsHolder.widthPixels;
        int heightPixels = msmediaApplication.dsHolder.heightPixels;
        // For example, a 1080x1920 screen gives 1004 by 288 pixels (1080*0.93=1004.4,
        // 1920*0.15=288).
        width = (int) (widthPixels * 0.93);
        height = (int) (heightPixels * 0.15);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts only when schedule has succeeded at least once, so task is set, and a detach
        // has cleared timer.
        if (timer == null && task != null && advBitmaps != null) {
            timer = new Timer();
            task = new AdvTimerTask();
            timer.scheduleAtFixedRate(task, 0, period);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
