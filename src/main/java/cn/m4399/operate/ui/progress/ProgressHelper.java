/*
 * Drives the SmoothProgressBar found in the given view across a fixed number of attempts. start()
 * shows the bar at a random value from 0 to 49. Each advance() moves it forward by a random share
 * of the remaining distance. On the tryTime-th advance, finish() sets the bar to 100 and hides it.
 */
package cn.m4399.operate.ui.progress;

import android.view.View;

import cn.m4399.recharge.thirdparty.smoothprogressbar.SmoothProgressBar;
import cn.m4399.recharge.utils.common.Logger;
import cn.m4399.recharge.utils.common.ResourceUtils;

public class ProgressHelper {
    private SmoothProgressBar progressBar;
    private int updateCount;
    private int maxTimes;

    public ProgressHelper(View view, int tryTime) {
        updateCount = 0;

        progressBar = (SmoothProgressBar) view.findViewById(ResourceUtils.getId("smooth_progressbar"));
        start(tryTime);
    }

    public void start(int tryTime) {
        updateCount = 0;
        maxTimes = tryTime;

        progressBar.setVisibility(View.VISIBLE);
        // Math.random() * 50 truncates to an integer from 0 to 49.
        progressBar.setProgress((int) (Math.random() * 50));
    }

    public void advance() {
        updateCount++;

        Logger.debug("mHasUpdNum:" + updateCount + "MAX_TIMES:" + maxTimes);
        // With a tryTime of 1 or less, the first advance() already finishes the bar.
        if (updateCount >= maxTimes) {
            finish();
        } else {
            progressBar.setVisibility(View.VISIBLE);
            // Adds a random share of the distance left to 100, so the bar never reaches 100 here.
            // For example, from 60 it moves to a value between 60 and 99.
            progressBar.setProgress(progressBar.getProgress()
                    + (int) (Math.random() * (100 - progressBar.getProgress())));
        }
    }

    public void finish() {
        progressBar.setProgress(100);
        progressBar.setVisibility(View.GONE);
    }
}
