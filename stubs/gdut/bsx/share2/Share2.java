// Stand-in for Share2 (gdut.bsx:share2): a share request built by its Builder.
package gdut.bsx.share2;

import android.app.Activity;
import android.net.Uri;

public class Share2 {
    public Activity activity;
    public String contentType;
    public String title;
    public Uri shareFileUri;
    public String contentText;
    public String componentPackageName;
    public String componentClassName;
    /** -1 for none */
    public int requestCode;
    /** wrap in a chooser */
    public boolean forcedUseSystemChooser;

    private Share2(Builder builder) {
        activity = builder.activity;
        contentType = builder.contentType;
        title = builder.title;
        shareFileUri = builder.shareFileUri;
        contentText = builder.contentText;
        componentPackageName = builder.componentPackageName;
        componentClassName = builder.componentClassName;
        requestCode = builder.requestCode;
        forcedUseSystemChooser = builder.forcedUseSystemChooser;
    }

    /**
     * Fields are assigned directly in this stub, while the Share2 library's Builder sets them
     * through its setter methods.
     */
    public static class Builder {
        public Activity activity;
        public String contentType = "*/*";
        public String title;
        public Uri shareFileUri;
        public String contentText;
        public String componentPackageName;
        public String componentClassName;
        public int requestCode = -1;
        public boolean forcedUseSystemChooser = true;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Share2 build() {
            return new Share2(this);
        }
    }
}
