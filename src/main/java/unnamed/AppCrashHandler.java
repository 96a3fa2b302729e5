/*
 * Process-wide uncaught-exception handler kept as a lazily created singleton. On a crash it logs
 * the stack trace, shuts down QuotaManager, and sends a report to Umeng analytics. It then records
 * an activity state in HolidayPrefs and kills its own process. setContext should be called before
 * any crash, because the first log call is skipped while the context is null.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.talrivex.magnifier.App;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;

/**
 * 应用非正常结束,记录用户使用错误日志
 */
public class AppCrashHandler implements Thread.UncaughtExceptionHandler {

    private static AppCrashHandler instance;
    private Context context;

    private AppCrashHandler() {

    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized AppCrashHandler getInstance() {
        if (instance == null) {
            instance = new AppCrashHandler();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        /**
         * 记录崩溃情况
         */
        if (this.context != null) {
            LogUtil.error("AppCrashHandler#uncaughtException", stackTraceToString(ex));
        }

        QuotaManager.getInstance().exit();

        /**
         * 记录系统崩溃
         */
        try {
            // A failure while building or sending the report is caught and logged, so the handler
            // still reaches restartApp.
            String crashReport = buildCrashReport(ex);
            MobclickAgent.reportError(context, crashReport);
        } catch (Exception e) {
            LogUtil.error("AppCrashHandler#uncaughtException", stackTraceToString(e));
        }
        LogUtil.error("AppCrash", buildCrashReport(ex));

        // restartApp ends by killing the current process; nothing here starts it again.
        restartApp();
    }

    protected String getHandlerName() {
        return this.getClass().getSimpleName();
    }

    /**
     * 写入记录后结束当前进程
     */
    private void restartApp() {
        // Runs before killProcess so that this update happens while the process is still alive.
        HolidayPrefs.getInstance().updateActivityState("", true, System.currentTimeMillis());

        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private String buildCrashReport(Throwable ex) {

        StringBuilder sb = new StringBuilder();

        // The report holds the stack trace only when a session with a non-empty telephone exists;
        // otherwise it is the empty string.
        if (UserSession.getInstance() != null && !TextUtils.isEmpty(UserSession.getInstance().getTelephone())) {
            sb.append(stackTraceToString(ex));
        }

        return sb.toString();
    }

    private HashMap<String, String> buildCrashParams(Throwable ex) {
        HashMap<String, String> params = new HashMap<String, String>();
        if (UserSession.getInstance() != null && !TextUtils.isEmpty(UserSession.getInstance().getTelephone())) {
            params.put("tel", UserSession.getInstance().getTelephone());
        }
        params.put("device_model", Build.MODEL);
        params.put("device_version", Build.VERSION.RELEASE);
        params.put("version", AppInfoUtils.getVersionName(App.getContext()));
        params.put("crash_reason", stackTraceToString(ex));
        return params;
    }

    private String stackTraceToString(Throwable ex) {
        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        // Closing the PrintWriter flushes the printed trace, including any cause chain, into the
        // StringWriter before toString reads it.
        printWriter.close();
        String result = writer.toString();
        try {
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }
}
