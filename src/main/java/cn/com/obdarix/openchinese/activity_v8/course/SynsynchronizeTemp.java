/*
 * Holds a single flag, false by default, that tells whether a download should stop.
 */
package cn.com.obdarix.openchinese.activity_v8.course;

public class SynsynchronizeTemp {

    private boolean isStopDownload;

    public boolean isStopDownload() {
        return isStopDownload;
    }

    public void setStopDownload(boolean isStopDownload) {
        this.isStopDownload = isStopDownload;
    }

}
