// Stand-in for an Appnext SDK internal: holds the context that Appnext.init was given.
package com.appnext.base.b;

import android.content.Context;

public class e {

    private static Context context;

    public static void setContext(Context c) {
        context = c;
    }

    public static Context getContext() {
        return context;
    }
}
