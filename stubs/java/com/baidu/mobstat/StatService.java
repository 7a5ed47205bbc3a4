package com.baidu.mobstat;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Stand-in for the Baidu analytics SDK: records the exceptions reported to it, sends nothing. */
public class StatService {
    private static final List<Throwable> recorded = Collections.synchronizedList(new ArrayList<>());

    public static void recordException(Context context, Throwable e) {
        recorded.add(e);
    }
}
