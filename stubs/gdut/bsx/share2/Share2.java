// Stand-in for Share2 (gdut.bsx:share2): a share request built by its Builder.
package gdut.bsx.share2;

import android.app.Activity;
import android.net.Uri;

public class Share2 {
    /** activity */
    public Activity a;
    /** content type */
    public String b;
    /** chooser title */
    public String c;
    /** file Uri */
    public Uri d;
    /** text */
    public String e;
    /** component package */
    public String f;
    /** component class */
    public String g;
    /** request code, -1 for none */
    public int h;
    /** wrap in a chooser */
    public boolean i;

    public Share2(Builder builder, Object unused) {
        a = builder.a;
        b = builder.b;
        c = builder.c;
        d = builder.d;
        e = builder.e;
        f = builder.f;
        g = builder.g;
        h = builder.h;
        i = builder.i;
    }

    public static class Builder {
        public Activity a;
        public String b = "*/*";
        public String c;
        public Uri d;
        public String e;
        public String f;
        public String g;
        public int h = -1;
        public boolean i = true;

        public Builder(Activity activity) {
            a = activity;
        }
    }
}
