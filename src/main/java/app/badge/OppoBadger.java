package app.badge;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class OppoBadger {
    /**
     * True when at least one receiver matches the intent. This alone decides between the broadcast
     * route and the provider route.
     */
    private boolean hasBadgeReceiver(Context context, Intent intent) {
        List<ResolveInfo> mInfo = context.getPackageManager().queryBroadcastReceivers(intent, 0);
        return mInfo != null && mInfo.size() > 0;
    }

    /**
     * Returns null for a null class, a null or empty name, a method that cannot be found, or an
     * access or invocation exception; those exceptions are printed, not thrown. The call is made
     * with no receiver object, as a static method needs.
     */
    private Object invokeStaticMethod(Class c, String strMethodName, Class[] paramTypes ,Object[] args) {
        if (c == null) {
            return null;
        }
        if (strMethodName == null || strMethodName.equals("")) {
            return null;
        }

        Method tmpMethod = findMethod(c, strMethodName, paramTypes);
        if (tmpMethod != null) {
            // Lets a private or protected method found by getDeclaredMethod be invoked.
            tmpMethod.setAccessible(true);
            try {
                return tmpMethod.invoke(null, args);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        return  null;
    }

    /**
     * Looks for the method first among the class's own methods of any visibility, then among its
     * public methods including inherited ones. Failing both, it recurses into each superclass in
     * turn, and returns null once the chain ends without a match.
     */
    private Method findMethod(Class c, String strMethodName, Class[] paramTypes) {
        if (c == null) {
            return null;
        }

        if (strMethodName == null || strMethodName.equals("")) {
            return null;
        }

        Method method = null;
        try {
            c.getMethods();
            c.getDeclaredMethods();
            method = c.getDeclaredMethod(strMethodName, paramTypes);
        } catch (Exception e) {
            try {
                method = c.getMethod(strMethodName, paramTypes);
            } catch (Exception e2) {
                // Not found on this class, look it up on the superclass
                Class superclass = c.getSuperclass();
                if (superclass != null) {
                    method = findMethod(c.getSuperclass(), strMethodName, paramTypes);
                }
            }
        }
        return method;
    }

    /**
     * -1 means not yet worked out. The field is static, so every OppoBadger instance shares one
     * cached value.
     */
    private static int cachedColorOsVersion = -1;

    private int getColorOsVersion() {
        if (cachedColorOsVersion >= 0) return cachedColorOsVersion;

        int version = 0;
        try
        {
            // A missing class, a failed lookup, or a null result all land in the catch. A null
            // result throws there when unboxed to int, so version stays 0.
            version = (Integer) invokeStaticMethod(Class.forName("com.color.os.ColorBuild"),
                    "getColorOSVERSION",
                    null,
                    null);
        }
        catch (Exception localException1)
        {
        }

        // Property fallback, matched by prefix: "V1.4" gives 3, "V2.0" gives 4 and "V2.1" gives 5,
        // so "V2.0.1" returns 4. These returns skip the cache, so getprop runs again on every
        // call. A null property throws on startsWith and is swallowed, leaving 0.
        if (version == 0) {
            try {
                String property = getSystemProperty("ro.build.version.opporom");
                if (property.startsWith("V1.4")) {
                    return 3;
                }
                if (property.startsWith("V2.0")) {
                    return 4;
                }
                if (property.startsWith("V2.1")) {
                    return 5;
                }
            } catch (Exception e) {
            }
        }

        // Caches whatever the reflective path produced, including 0. A cached 6 makes later calls
        // return at once.
        cachedColorOsVersion = version;
        Log.d("BadgeOppo", "检测到的 ColorOS 支持版本: " + version);
        return cachedColorOsVersion;
    }

    /**
     * Runs getprop as a separate process and returns the first line of its output. It returns null
     * on an IOException, and also when the process prints nothing, since readLine gives null at
     * end of stream.
     */
    private String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;
        try {
            Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception ex) {
                }
            }
        }
        return line;
    }

    public void setBadgeCount(Context context, int count) {
        if (context == null) {
            return;
        }

        // Zero is replaced by -1 before the intent is built, so both routes receive the same
        // substituted value.
        if (count == 0) {
            count = -1;
        }

        Intent localIntent = new Intent("com.oppo.unsettledevent");
        localIntent.putExtra("packageName", context.getPackageName());
        localIntent.putExtra("number", count);
        localIntent.putExtra("upgradeNumber", count);

        if (hasBadgeReceiver(context, localIntent))
        {
            context.sendBroadcast(localIntent);
        }
        else if (getColorOsVersion() == 6) {
            try
            {
                Bundle localBundle = new Bundle();
                localBundle.putInt("app_badge_count", count);
                // Any failure of the provider call is printed and logged, and never rethrown to
                // the caller.
                context.getContentResolver().call(Uri.parse("content://com.android.badge/badge"),
                        "setAppBadgeCount",
                        null,
                        localBundle);
            }
            catch (Exception localException)
            {
                localException.printStackTrace();
                Log.e("BadgeOppo", "通过 content://com.android.badge 设置角标失败：" + localException.getMessage());
            }
        }
    }
}
