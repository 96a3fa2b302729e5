/*
 * Static helper around the analytics, push and share SDKs. init starts analytics with the app key
 * and channel from the manifest, and the track methods forward activity and page lifecycle events.
 * initPush registers the device and installs two handlers. Level-1 messages on trading days show a
 * popup activity; other messages use the default display, and notification clicks open a screen
 * chosen by message_type. initShare and handleShareResult pass setup and activity results to the
 * share SDK.
 */
package unnamed;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.talrivex.magnifier.activity.PushPopupActivity;
import com.talrivex.magnifier.activity.discover.SysMsgInfoActivity;
import com.talrivex.magnifier.activity.discover.TradingToRemindActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.umeng.socialize.UMShareAPI;

import java.util.Map;

/**
 *
 * 也叫做，Umeng SDK的初始化类，为了保持其他Activity 的清晰度，进行分离，为了以后其他友盟库能够使用
 */
public class UmengHelper {

    public static final String LOG_TAG = "umeng-lt";

    /**
     * 私有化使其不能去创建其对象
     */
    private UmengHelper() {
    }

    /**
     * 初始化umeng SDK 的相关数据 初始化和配置
     */
    public static void init(Context context) {
        // The app key comes from the UMENG_APPKEY manifest metadata and the channel from
        // AppInfoUtils.
        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(context, AppInfoUtils.getMetaData(context, "UMENG_APPKEY"), AppInfoUtils.getUmengChannel(context)));
        disableDebugMode();
    }

    /**
     *  禁用掉调试模式
     */
    public static void disableDebugMode() {
        MobclickAgent.setDebugMode(false);
    }


    /**
     * 跟踪统计  activity onResume 保存数据
     */
    public static void trackResume(Context context) {
        MobclickAgent.onResume(context);
    }

    /**
     *  跟踪统计暂停  记录数据
     */
    public static void trackPause(Context context) {
        MobclickAgent.onPause(context);
    }

    /**
     * fragment 开始
     */
    public static void trackPageStart(String pageName) {
        MobclickAgent.onPageStart(pageName);
    }

    /**
     * fragment 结束
     */
    public static void trackPageEnd(String pageName) {
        MobclickAgent.onPageEnd(pageName);
    }


    /**
     * 在注销 的时候调取该程序 ，结束app程序的统计
     */
    public static void trackKillProcess(Context context) {
        MobclickAgent.onKillProcess(context);
    }


    /**
     * 初始化消息推送
     *
     *
     * @param application application 该参数的话，是 为了跳转到intent启动，启动对应的 Activity
     */
    public static void initPush(final Application application) {

        // 控制是否打印调试信息, 开发者集成调试的时候，请将此开关打开，为了可以输出友盟的调试日志信息 ， 线上版本请关闭
        PushAgent.getInstance(application).setDebugMode(false);

        // Sets the package that the push SDK uses for its resources.
        PushAgent.getInstance(application).setResourcePackageName("com.talrivex.magnifier");

        // umeng push 注册
        PushAgent.getInstance(application).register(new IUmengRegisterCallback() {

            /**
             * 注册成功  ， 为了调试使用
             * @param deviceToken 设备调试token信息
             */
            @Override
            public void onSuccess(String deviceToken) {
                // The token is only logged, and registration failure is ignored.
                LogUtil.info("push device_token = " + deviceToken);
            }

            @Override
            public void onFailure(String s, String s1) {
                //注册失败
            }
        });

        // umeng push  点击消息管理
        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            /**
             * 接收友盟推送消息
             */
            @Override
            public void dealWithNotificationMessage(Context context, UMessage msg) {
                // A level-1 message records a click and, outside holidays, opens the popup instead
                // of a notification. On holidays, and for other levels, the default notification
                // display runs. Any exception, such as one from missing extras, is logged, and
                // then nothing is shown.
                try {
                    // 接收确认
                    if ("1".equals(msg.extra.get("level"))) {

                        // 友盟消息中心点击事件
                        UTrack.getInstance(context).trackMsgClick(msg);

                        //判断休市开市
                        if (!HolidayPrefs.getInstance().isHoliday()){

                            showPushPopup(context, msg);

                        }else{
                            super.dealWithNotificationMessage(context, msg);
                        }

                    } else {
                        super.dealWithNotificationMessage(context, msg);
                    }
                } catch (Exception e) {
                    // 友盟消息点击跳转报错
                    LogUtil.error(LOG_TAG, e.getMessage());
                }
            }

            /**
             * 自定义消息的回调方法
             */
            @Override
            public void dealWithCustomMessage(final Context context, final UMessage msg) {
                // Custom messages get only the SDK's default handling.
                super.dealWithCustomMessage(context, msg);
            }
        };

        PushAgent.getInstance(application).setMessageHandler(messageHandler);


        // 只做绑定推送 ，后面收到消息 ，特殊处理
        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
            /**
             * Activity的启动方式  ，  根据 Android notification 设置进行跳转
             */
            @Override
            public void openActivity(Context context, UMessage msg) {

                //跳到系统通知栏列表
                Map<String, String> map = msg.extra;
                /* 系统通知*/
                if ("1".equals(map.get("message_type"))) {
                    // message_type 1 opens the system message detail, passing messageId as id, and
                    // 2 opens trading reminders. Other types open nothing, and the default open
                    // behaviour isn't called. NEW_TASK is required because the start comes from
                    // the application context.
                    Intent intent = new Intent(application, SysMsgInfoActivity.class);
                    intent.putExtra("id", map.get("messageId"));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    application.startActivity(intent);
                    /* 交易提醒通知 */
                } else if ("2".equals(map.get("message_type"))) {
                    Intent intent = new Intent(application, TradingToRemindActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    application.startActivity(intent);
                }
            }
        };

        PushAgent.getInstance(application).setNotificationClickHandler(notificationClickHandler);
    }

    /**
     * 推送过来之后，弹出来的 弹窗/弹框显示
     */
    private static void showPushPopup(Context context, UMessage msg) {
        //弹出框相关业务逻辑实现
        Map<String, String> map = msg.extra;
        // Passes text, title, type and id to the popup in a Bundle. NEW_TASK is set because the
        // handler's context may not be an Activity.
        Intent intent = new Intent();
        intent.setClass(context, PushPopupActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("message", msg.text);
        bundle.putString("title", msg.title);
        bundle.putString("message_type", map.get("message_type"));
        bundle.putString("messageId", map.get("messageId"));
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 每次app启动之后需要调用该方法
     */
    public static void trackAppStart(Context context) {
        PushAgent.getInstance(context).onAppStart();
    }


    /**
     * 友盟分享的init，为什么单独用一个方法 init
     */
    public static void initShare(Context context) {
        // get creates the share API instance if needed; the call here only triggers that setup.
        UMShareAPI.get(context);
    }

    /**
     * 核心代码，分享成功后的一些逻辑处理，需要调取{@link UMShareAPI}
     */
    public static void handleShareResult(Context context, int requestCode, int resultCode, Intent data) {
        // Must be called from the hosting activity's onActivityResult, so the share SDK receives
        // results for the requests it started.
        UMShareAPI.get(context).onActivityResult(requestCode, resultCode, data);
    }
}
