/*
 * A plain value object that Live.updateConfig copies field by field into preferences; toString
 * only feeds its debug log.
 */
package com.evvinix.camera.magic.keep;

/**
 * Keep-alive config: each start/end pair is an hour-of-day window (0-24); a 0-0 window turns that
 * mode off.
 */
public class LiveConfigBean {
    /**
     * Live.inWindow treats only 1 as enabled; any other value switches every window off.
     */
    public int enable;
    public String configName;
    public int pcStart;
    public int pcEnd;
    public int smStart;
    public int smEnd;
    public int dpgStart;
    public int dpgEnd;
    public int fdStart;
    public int fdEnd;
    public int jsStart;
    public int jsEnd;
    public boolean feEnabled;
    public int smpTime;
    /**
     * Seconds between job runs. JobHandlerService.scheduleJob raises any value below 900, so 600
     * still gives 900.
     */
    public int smpInterval = 1800;

    @Override
    public String toString() {
        return "LiveConfigBean{enable=" + enable + ", configName=" + configName
                + ", pc=" + pcStart + "-" + pcEnd + ", sm=" + smStart + "-" + smEnd
                + ", dpg=" + dpgStart + "-" + dpgEnd + ", fd=" + fdStart + "-" + fdEnd
                + ", js=" + jsStart + "-" + jsEnd + ", feEnabled=" + feEnabled
                + ", smpTime=" + smpTime + ", smpInterval=" + smpInterval + "}";
    }
}
