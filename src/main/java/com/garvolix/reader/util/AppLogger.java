package com.garvolix.reader.util;

import android.util.Log;

/**
 * 日志处理类.
 *
 * <p>
 * 日志内容前会附上调用者的类名和方法名
 * </p>
 */

public class AppLogger {
    /**
     * Every entry uses this one tag, so the calling class and method are carried in the message
     * text instead.
     */
    protected static final String TAG = "your-App-Name";

    /**
     * 默认构造方法.
     */
    private AppLogger() {
    }

    /**
     * 输出详细日志级别的日志.
     * @param msg 日志内容
     */
    public static void v(final String msg) {
        // 调用 {@code Log.v("", "")} 进行打印
        Log.v(TAG, buildMessage(msg));
    }

    /**
     * 输出详细日志级别的日志.
     * @param msg 日志内容
     * @param tr 异常
     */
    public static void v(final String msg, final Throwable tr) {
        // 调用 {@code Log.v("", "", tr)} 进行打印
        Log.v(TAG, buildMessage(msg), tr);
    }

    /**
     * 输出调试日志级别的日志.
     * @param msg 日志内容
     */
    public static void d(final String msg) {
        // 调用 {@code Log.d("", "")} 进行打印
        Log.d(TAG, buildMessage(msg));
    }

    /**
     * 输出调试日志级别的日志.
     *
     * @param msg 消息内容
     * @param tr  异常
     */
    public static void d(final String msg, final Throwable tr) {
        // 调用 {@code Log.d("", "", tr)} 进行打印
        Log.d(TAG, buildMessage(msg), tr);
    }

    /**
     * 输出信息日志级别的日志.
     *
     * @param msg 消息内容
     */
    public static void i(final String msg) {
        // 调用 {@code Log.i("", "")} 进行打印
        Log.i(TAG, buildMessage(msg));
    }

    /**
     * 输出信息日志级别的日志.
     *
     * @param msg 消息内容
     * @param tr  异常
     */
    public static void i(final String msg, final Throwable tr) {
        // 调用 {@code Log.i("", "", tr)} 进行打印
        Log.i(TAG, buildMessage(msg), tr);
    }

    /**
     * 输出错误日志级别的日志.
     *
     * @param msg 消息内容
     */
    public static void e(final String msg) {
        // 调用 {@code Log.e("", "")} 进行打印
        Log.e(TAG, buildMessage(msg));
    }

    /**
     * 输出警告日志级别的日志.
     *
     * @param msg 消息内容
     */
    public static void w(final String msg) {
        // 调用 {@code Log.w("", "")} 进行打印
        Log.w(TAG, buildMessage(msg));
    }

    /**
     * 输出警告日志级别的日志.
     *
     * @param msg 消息内容
     * @param tr  异常
     */
    public static void w(final String msg, final Throwable tr) {
        // 调用 {@code Log.w("", "", tr)} 进行打印
        Log.w(TAG, buildMessage(msg), tr);
    }

    /**
     * 输出警告日志级别的日志.
     *
     * @param tr 异常
     */
    public static void w(final Throwable tr) {
        // 调用 {@code Log.w("", "", tr)} 进行打印
        Log.w(TAG, buildMessage(""), tr);
    }

    /**
     * 输出错误日志级别的日志.
     *
     * @param msg 消息内容
     * @param tr  异常
     */
    public static void e(final String msg, final Throwable tr) {
        // 调用 {@code Log.e("", "", tr)} 进行打印
        Log.e(TAG, buildMessage(msg), tr);
    }

    /**
     * 构造日志内容.
     *
     * @param msg 消息内容
     * @return 日志内容
     */
    protected static String buildMessage(final String msg) {
        // Index 2 skips buildMessage (0) and the public v/d/i/w/e wrapper (1) to reach the code
        // that logged. Any extra wrapper layer would shift this and report the wrong caller. A
        // Throwable is created on every log call.
        StackTraceElement caller = new Throwable().fillInStackTrace().getStackTrace()[2];

        // Gives "com.pkg.Foo.bar(): msg". A null msg is appended as the text "null".
        return "" +
                // 类名
                caller.getClassName() +
                ".".intern() +
                // 方法名
                caller.getMethodName() +
                "(): ".intern() +
                // 日志内容
                msg;
    }
}
