package com.jaltano.bnsmallsdk.utils;

import android.content.Context;

/**
 * Resolves the resource names of BnR to ids of this package at run time.
 */
public class UIManager {

    private static Context appContext;

    public static void init(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    private static int getId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * Text of a string resource, from the context the SDK was given; the name itself when it can't be resolved.
     */
    public static String getText(String name) {
        if (appContext == null) {
            return name;
        }
        int id = getId(appContext, name, "string");
        return id == 0 ? name : appContext.getString(id);
    }

    public static int getString(Context context, String name) {
        return getId(context, name, "string");
    }

    public static int getDrawable(Context context, String name) {
        return getId(context, name, "drawable");
    }

    public static int getLayout(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static int getID(Context context, String name) {
        return getId(context, name, "id");
    }
}
