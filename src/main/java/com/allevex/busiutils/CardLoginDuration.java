/*
 * Every 30 seconds, compares how long the prepaid card account has been logged in with the
 * validity period the account carries, and prompts for a new login when little time is left.
 * start() records the account and its login time and schedules the first tick after 500 ms; each
 * tick re-posts itself unless the prompt opens. The static showDialog flag is read by
 * CardAccountHeartBeatCheck, and ticks are skipped while that class's or MobileHeartBeatCheck's
 * prompt is up. While the shared static checkFlag is false, ticks only log and re-post.
 */
package com.allevex.busiutils;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.raldetec.asch.universalkit.convertor.StringUtils;
import com.raldetec.asch.universalkit.datetimeutils.DateTimeSpanUtils;
import com.raldetec.asch.universalkit.datetimeutils.DateTimeUtils;
import com.raldetec.asch.universalkit.utils.Logger;
import com.allevex.busimobile.BaseAppCompatActivity;
import com.allevex.busimobile.appEnv;
import com.allevex.customcontrols.ThreeButtonDialog;
import com.allevex.sysdata.CardAccount;

/**
 * 查询密码有效期检查
 */
public class CardLoginDuration {

    private Context context;
    private Handler handlerTaskTimer = new Handler();

    private CardAccount cardAccount = null;

    /**
     * Warning window in seconds: the prompt appears once 300 seconds or less remain, not at
     * expiry.
     */
    private int leadTime = 5 * 60;// 提前提示的时间，单位:秒
    /**
     * Defaults to the time this object was built and is replaced by the account's login time
     * whenever a non-null account is set; the tick passes it to timeSpan with a current time
     * formatted as yyyy-MM-dd HH:mm:ss.
     */
    private String loginTime = DateTimeUtils.get("yyyy-MM-dd HH:mm:ss");

    public static BaseAppCompatActivity baseActivity;// 基础activity对象

    public static boolean showDialog = false;   // 查询密码有效期检查对话框是否已经弹出

    private static boolean checkFlag = false;// 是否检查标志

    private static final int delayTime = 1000 * 30;// 30秒检查一次

    public CardLoginDuration(Context c) {
        this.context = c;
    }

    public void start(CardAccount ca) {
        setCardAccount(ca);

        handlerTaskTimer.postDelayed(runnableTaskTimer, 500);
    }

    public void stop() {
        handlerTaskTimer.removeCallbacks(runnableTaskTimer);

        checkFlag = false;
        this.cardAccount = null;
    }

    public void setCardAccount(CardAccount ca) {
        // A null account clears cardAccount but keeps the previous loginTime.
        this.cardAccount = ca;
        if (ca != null) {

            this.loginTime = ca.getAccountLoginTime();
        }
    }

    public void setCheckFlag(boolean flag) {
        this.checkFlag = flag;
    }

    public boolean getCheckFlag() {
        return checkFlag;
    }

    private Runnable runnableTaskTimer = new Runnable() {
        @Override
        public void run() {
            if (getCheckFlag()) {// 存在检查标志
                // 预付卡账户对象存在才进行检查，否则定时过一段时间再检查
                if (cardAccount == null) {

                    Logger.e("卡账户对象 == null");

                    handlerTaskTimer.postDelayed(runnableTaskTimer, delayTime);

                } else if (MobileHeartBeatCheck.showDialog) {// 手机账户心跳检查对话框已经弹出
                    Logger.e("手机账户心跳检查对话框已弹出");
                    handlerTaskTimer.postDelayed(runnableTaskTimer, delayTime);

                } else if (CardAccountHeartBeatCheck.showDialog) {// 预付卡账户心跳检查对话框已经弹出
                    Logger.e("预付卡账户心跳检查对话框已弹出");
                    handlerTaskTimer.postDelayed(runnableTaskTimer, delayTime);

                } else {
                    // 剩余时间 = 有效期 - 登录至今的秒数，剩余时间不超过提前时间时弹出提示
                    String AccoCertValidTime = cardAccount.getAccoCertValidTime();// 单位:秒
                    // A duration of 0 or less skips the comparison and only re-posts.
                    int duration = StringUtils.toInt(AccoCertValidTime);

                    if (duration > 0) {

                        String currentTime = DateTimeUtils.get("yyyy-MM-dd HH:mm:ss");
                        DateTimeSpanUtils timeSpanUtils = new DateTimeSpanUtils();

                        // 查询密码剩余时间 = 预付卡有效期 - 登录时间到刷新时间，相差的秒数
                        int leftTime = duration - (int) timeSpanUtils.timeSpan(loginTime, currentTime).totalsecond;

                        if (leadTime >= leftTime) {// 即将或已经失效，需要重新登录

                            Logger.e(String.format("查询密码时效过期：登录时间：%s 有效期：%d 秒  剩余时间：%d 秒", loginTime, duration, leftTime - leadTime));

                            // This branch does not re-post, so the timer stays stopped after the
                            // prompt, even after the re-login button, until start() runs again.
                            showDialog = true;

                            ThreeButtonDialog.Builder builder = new ThreeButtonDialog.Builder(appEnv.getInstance().getBaseActivity(), false);
                            builder.setTitle("温馨提示");
                            builder.setMessage("查询密码已超时，请重新验证");
                            builder.setMessage("您的查询密码时效过期，请重新进行登录");
                            builder.setNeutralButtonListener("重新登录", new DialogInterface.OnClickListener() {
                                public void onClick(android.content.DialogInterface dialog, int which) {
                                    revalidateCardAccountQueryPwd();

                                    showDialog = false;
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();

                        } else {// 仍在有效期内
                            Logger.e(String.format("查询密码时效未过期：登录时间：%s 有效期：%d  剩余时间：%d", loginTime, duration, leftTime - leadTime));

                            handlerTaskTimer.postDelayed(runnableTaskTimer, delayTime);
                        }
                    } else {
                        handlerTaskTimer.postDelayed(runnableTaskTimer, delayTime);
                    }
                }
            } else {

                Logger.e("查询密码时效检查已停止");
                handlerTaskTimer.postDelayed(runnableTaskTimer, delayTime);
            }
        }
    };

    // 重新验证查询密码
    private void revalidateCardAccountQueryPwd() {
        // The static field is set only for this call and cleared afterwards; with no activity
        // nothing happens.
        baseActivity = appEnv.getInstance().getBaseActivity();

        if (baseActivity != null) {
            try {
                baseActivity.revalidateCardAccountQueryPwd();
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e("查询密码到期，重新登录：加载时发生异常：" + e.toString());
            }
        }
        baseActivity = null;
    }
}
