/*
 * Warns the user when the prepaid card's query password is about to expire and sends them back to
 * log in. After start, a task runs every 30 seconds and compares the seconds elapsed since the
 * account's login time with a validity period read from the account. Once no more than 300 seconds
 * remain, it shows a dialog. It holds off while either heartbeat checker shows its own dialog, and
 * its static dialogShown flag lets HeartbeatChecker hold off in turn.
 */
package com.allevex.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.allevex.busimobile.BaseAppCompatActivity;
import com.allevex.busimobile.appEnv;
import com.app.sdk.core.util.NumberParser;
import com.allevex.customcontrols.ThreeButtonDialog;
import com.allevex.json.Logger;
import com.allevex.model.OrderInfo;
import com.allevex.time.DateUtils;
import com.allevex.time.TimeDiffCalculator;

/**
 * 预付卡账户登录有效期检查
 */
public class PasswordExpiryChecker {
    public static boolean dialogShown = false;
    public static BaseAppCompatActivity activity;
    private Handler handler = new Handler();
    /**
     * Static switch shared by all instances. start does not set it, and while it is false the task
     * only logs and reschedules without checking.
     */
    private static boolean enabled = false;
    private OrderInfo cardAccount = null;
    /**
     * Warning margin in seconds: the dialog appears once the remaining time falls to this value or
     * below.
     */
    private int warnSeconds = 300;
    /**
     * Defaults to the construction time. setCardAccount replaces it with the account's update
     * time, and it is measured against the current time formatted in the same pattern.
     */
    private String loginTime = DateUtils.formatNow("yyyy-MM-dd HH:mm:ss");
    private Runnable checkTask = new Runnable() {
        @Override
        @SuppressLint("DefaultLocale")
        public void run()
        {
            String msg;
            if (isEnabled()) {
                if (cardAccount == null) {
                    msg = "卡账户对象 == null";
                    Logger.logMessage(msg);
                    handler.postDelayed(this, 30000L);
                    return;
                } else if (HeartbeatChecker2.dialogShowing) {
                    msg = "手机账户心跳检查对话框已弹出";
                    Logger.logMessage(msg);
                    handler.postDelayed(this, 30000L);
                    return;
                } else if (HeartbeatChecker.dialogShowing) {
                    msg = "预付卡账户心跳检查对话框已弹出";
                    Logger.logMessage(msg);
                    handler.postDelayed(this, 30000L);
                    return;
                } else {
                    // The account's signature field is parsed as the validity period in seconds; a
                    // value of 0 or less skips the check and only reschedules.
                    int expiry = NumberParser.safeParseInt(cardAccount.getSignature());
                    if (expiry > 0) {
                        String now = DateUtils.formatNow("yyyy-MM-dd HH:mm:ss");

                        TimeDiffCalculator calculator = new TimeDiffCalculator();
                        int use = (int) calculator.between(loginTime, now).totalSeconds;
                        // Example: an expiry of 1800 with 1600 seconds used leaves a spare of 200,
                        // within the 300-second margin, so the dialog shows. With 1000 seconds
                        // used, the spare is 800, so it only logs a remaining 500 (spare minus
                        // margin).
                        int spare = expiry - use;
                        if (warnSeconds >= spare) {
                            msg = String.format("查询密码时效过期：登录时间：%s 有效期：%d 秒  剩余时间：%d 秒", new Object[] { loginTime, Integer.valueOf(expiry), Integer.valueOf(spare - warnSeconds) });
                            Logger.logMessage(msg);
                            dialogShown = true;
                            ThreeButtonDialog.Builder builder = new ThreeButtonDialog.Builder(appEnv.getInstance().getCurrentActivity(), false);
                            builder.setTitle("温馨提示");
                            builder.setMessage("查询密码已超时，请重新验证");
                            builder.setMessage("您的查询密码时效过期，请重新进行登录");
                            builder.setNeutralButton("重新登录", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    PasswordExpiryChecker.this.relogin();
                                    dialogShown = false;
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();
                            // Returning here leaves nothing scheduled, so no further checks run
                            // until start is called again.
                            return;
                        }
                        msg = String.format("查询密码时效未过期：登录时间：%s 有效期：%d  剩余时间：%d", new Object[] { loginTime, Integer.valueOf(expiry), Integer.valueOf(spare - warnSeconds) });
                        Logger.logMessage(msg);
                    }
                }
            } else {
                msg = "查询密码时效检查已停止";
                Logger.logMessage(msg);
            }

            // Reached both after a check that is not yet due and while disabled, so the loop keeps
            // running every 30 seconds in either case.
            handler.postDelayed(checkTask, 30000L);
        }
    };
    private Context context;

    public PasswordExpiryChecker(Context context) {
        this.context = context;
    }

    // 要求重新登录
    private void relogin()
    {
        // The activity is read when the button is pressed; if none is registered, the dialog just
        // closes.
        activity = appEnv.getInstance().getCurrentActivity();
        if (activity != null) {
            try {
                activity.finishWithCardPwdExpired();
            } catch (Exception e) {
                e.printStackTrace();
                String msg = "查询密码到期，重新登录：加载时发生异常：" + e.toString();
                Logger.logMessage(msg);
            }
        }
        activity = null;
    }

    public void stop()
    {
        // Removes only pending runs; loginTime keeps its last value until setCardAccount receives
        // a non-null account.
        handler.removeCallbacks(checkTask);
        enabled = false;
        cardAccount = null;
    }

    public void setEnabled(boolean state)
    {
        enabled = state;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void start(OrderInfo cardAccount)
    {
        setCardAccount(cardAccount);

        // Each call posts another task, so repeated calls to start run parallel check loops.
        handler.postDelayed(checkTask, 500L);
    }

    public void setCardAccount(OrderInfo cardAccount)
    {
        this.cardAccount = cardAccount;
        // A null account leaves the previous loginTime in place.
        if(cardAccount!=null){
            loginTime = cardAccount.getUpdateTime();
        }
    }
}
