// Stand-in for the Appnext SDK, which no registry serves: init keeps the context for the SDK's internals.
package com.appnext.base;

import android.content.Context;

import com.appnext.base.b.e;

public class Appnext {

    public static void init(Context context) {
        e.setContext(context);
    }
}
