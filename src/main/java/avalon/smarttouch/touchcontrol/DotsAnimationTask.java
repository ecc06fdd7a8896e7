/*
 * Moves the highlighted dot of a DotsProgressBar back and forth, bouncing at each end, then
 * redraws the bar and schedules the next step.
 */
package avalon.smarttouch.touchcontrol;

/**
 * Dots animation runnable
 */
class DotsAnimationTask implements Runnable {

    final DotsProgressBar progressBar;

    DotsAnimationTask(DotsProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    @Override
    public void run() {
        // With 3 dots and step 1, the index runs 0, 1, 2, 1, 0, 1: stepping past 2 gives 3, which
        // resets to 1 with step -1, and stepping below 0 gives -1, which resets to 1 with step 1.
        progressBar.activeIndex += progressBar.step;
        if (progressBar.activeIndex < 0) {
            progressBar.activeIndex = 1;
            progressBar.step = 1;
        } else if (progressBar.activeIndex > progressBar.dotsCount - 1) {
            // With fewer than two dots there is no second-to-last dot to bounce back to, so the
            // index stays at 0 and the step goes forward.
            if (progressBar.dotsCount - 2 >= 0) {
                progressBar.activeIndex = progressBar.dotsCount - 2;
                progressBar.step = -1;
            } else {
                progressBar.activeIndex = 0;
                progressBar.step = 1;
            }
        }
        progressBar.invalidate();
        // Reposts itself every 300 ms; the bar removes it once detached from its window.
        progressBar.handler.postDelayed(progressBar.animationTask, 300);
    }
}
