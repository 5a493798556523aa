/*
 * Timer task that closes the splash canvas when it fires, on the timer's thread, by calling
 * SplashCanvas's package-level static hideSplash helper.
 */
package callaTro;

import java.util.TimerTask;

    class SplashTask extends TimerTask {
        private final SplashCanvas canvas;
        
        SplashTask(SplashCanvas canvas) {
            this.canvas = canvas;
        }
        
        public void run() {
            SplashCanvas.hideSplash(canvas);
        }
    }
