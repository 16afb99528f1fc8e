/*
 * Shows the user's personal-center screen with rows for changing the login password, about, a
 * customer-service hotline, the app version and logout. onCreate fixes portrait mode, sets the
 * layout, toolbar and status bar, then initViews binds the rows, reads the account from the
 * launching intent's "params" bundle and attaches click handlers. The version row is drawn by
 * updateVersionView, which compares the installed version name with a latest version from either
 * the shared appUpdater listener or handleVersionResponse. Network results reach
 * handleVersionResponse through netCallback and messageHandler, gated by versionCheckState.
 * Logging out, chosen directly or after a password reset in the child screen, returns RESULT_OK
 * with action "logout" to the caller and finishes.
 */
package com.allevex.busimobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Map;

import com.allevex.net.SimpleHttpCallback;
import com.allevex.json.AppUtils;
import com.allevex.json.JsonUtils;
import com.allevex.json.Logger;
import com.allevex.customcontrols.AppToolBar;
import com.allevex.customcontrols.ThreeButtonDialog;
import com.allevex.helper.RequestHelper;
import com.allevex.model.CardInfo;
import com.allevex.model.ProtocolParser;
import com.allevex.model.VersionInfo;
import com.allevex.ui.ToastUtil;
import com.allevex.updateutils.VersionChecker;

public class PersonalCenterActivity extends BaseAppCompatActivity
{
	// 页面控件声明
	// 修改登录密码栏
	private LinearLayout modifyPwdLayout;
	// 关于栏
	private LinearLayout aboutLayout;
	// 联系我们栏
	private LinearLayout contactUsLayout;
	// 版本号栏
	private LinearLayout versionLayout;
	// 版本号栏-版本提示图标
	private ImageView versionNewImage;
	// 版本号栏-版本主提示
	private TextView versionText;
	// 版本号栏-版本详细提示
	private ImageView versionMoreImage;
	// 退出登录栏
	private LinearLayout quitLayout;
	// 移动客户端账号信息
	private CardInfo mobileAccount = null;
	// 版本检测状态标志
	private int versionCheckState = 0;

	// 设置工具栏
	private void setupToolbar(String title)
	{
		// The lookup only finds the toolbar because onCreate calls setContentView before
		// setupToolbar; otherwise findViewById would return null.
		AppToolBar tool_bar = (AppToolBar) this.findViewById(R.id.appToolBar);
		initToolBar(tool_bar);
		tool_bar.setMainTitle(title);
		// 左侧标题点击关闭页面
		tool_bar.setLeftTitleClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Closing from the toolbar sets no result, so the caller receives Android's
				// default RESULT_CANCELED rather than the "logout" result.
				PersonalCenterActivity.this.finish();
			}
		});
	} // end private void setupToolbar(String title)

	// 更新版本号显示函数
	private void updateVersionView(String latestVersion)
	{
		// 获取当前的版本号
		String curVersion = AppUtils.getVersionName(this);

		// 设置版本号
		if (latestVersion == null || latestVersion.length() <= 0)
		{
			// A null or empty latest version means there is no server information, so only the
			// installed version is shown, e.g. "v1.2.0", with both icons hidden.
			versionNewImage.setVisibility(View.GONE);
			versionText.setText(String.format("v%s", curVersion));
			versionMoreImage.setVisibility(View.GONE);
		}
		else
		{
			// 设置版本号
			if (latestVersion.length() > 0 && !curVersion.equals(latestVersion))
			{
				// 设置新版本图片显示
				versionNewImage.setVisibility(View.VISIBLE);
				// Versions are compared as exact strings, so installed "1.2.0" against latest
				// "1.3.0" lands here and shows the new-version text with both icons; any textual
				// difference counts as newer.
				versionText.setText(String.format("新版本v%s可用", latestVersion));
				versionMoreImage.setVisibility(View.VISIBLE);
			}
			else
			{
				// Matching strings show the up-to-date text built from the installed version and
				// hide both icons.
				versionNewImage.setVisibility(View.GONE);
				versionText.setText(String.format("已是最新版本：v%s", curVersion));
				versionMoreImage.setVisibility(View.GONE);
			}
		}
	} // end private void updateVersionView(String latestVersion)

	// 拨打电话函数
	private void dialPhone(String strPhone)
	{
		// ACTION_DIAL only opens the dialer with the number filled in; the user still has to press
		// call.
		Intent myIntentDiat = new Intent("android.intent.action.DIAL",
				Uri.parse("tel:" + strPhone));
		myIntentDiat.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(myIntentDiat);
	} // end private void dialPhone(String strPhone)

	// 处理版本返回信息
	private void handleVersionResponse(String messageValue)
	{
		// A null message leaves the version row as it was.
		if (messageValue == null)
			return;
		// 解析网络业务响应数据包字符串
		int netCode = JsonUtils.getIntFromJsonText(messageValue, "resultCode");
		String netMessage = JsonUtils.getStringFromJsonText(messageValue,
				"resultMsg");

		// One-element array used as an out-parameter: when parseResult returns true, descBody[0]
		// holds the unwrapped body, and resultCode and resultMsg are read again from it so that
		// the inner values replace the outer ones.
		String[] descBody = { null };
		// 解析并截取响应报文
		if (ProtocolParser.parseResult(messageValue, descBody))
		{
			// 移动端协议处理正确
			Logger.logMessage("转换后的响应报文=" + descBody[0]);
			messageValue = descBody[0];
			netCode = JsonUtils.getIntFromJsonText(messageValue, "resultCode");
			netMessage = JsonUtils.getStringFromJsonText(messageValue,
					"resultMsg");
		} // end if (ProtocolParser.parseResult(messageValue, descBody))
		// Any nonzero resultCode, from the outer or the unwrapped packet, ends processing with
		// only a log entry.
		if (netCode != 0)
		{
			Logger.logMessage("版本检测返回失败：" + netMessage);
			return;
		}
		// On success resultMsg carries the encrypted business packet; its decrypted JSON text is
		// both turned into a map for the signature check and read field by field below.
		String strJsonPack = RequestHelper.decryptValue(netMessage);
		Logger.logMessage("版本检测返回的JSON：" + strJsonPack);

		// 解析加密后的业务子包字符串
		Map<String, String> jsonMap = RequestHelper.parseJsonToMap(strJsonPack);
		// 验证下载数据包的校验签名
		if (!RequestHelper.verifySign(jsonMap))
			return;

		// Fields are read only after verifySign accepts the map, so an unsigned or altered packet
		// never reaches the view.
		int bizCode = JsonUtils.getIntFromJsonText(strJsonPack, "code");
		JsonUtils.getStringFromJsonText(strJsonPack, "description");
		JsonUtils.getStringFromJsonText(strJsonPack, "md5");
		String strRespId = JsonUtils.getStringFromJsonText(strJsonPack,
				"responseid");
		String strTime = JsonUtils.getStringFromJsonText(strJsonPack, "time");

		// 业务错误无需解析子包数据
		if (bizCode != 0 || !strRespId.equals("GetVersionInformation"))
			return;

		// Reached only when the business code is 0 and the response id is "GetVersionInformation".
		Logger.logMessage("版本检测返回成功");

		// 获取版本信息二维数组
		String busiExts = JsonUtils.getStringFromJsonText(strJsonPack,
				"BusiExtend");
		// BusiExtend holds a two-dimensional string array; only its first row is used, with
		// columns 0 to 4 taken in order as latest version, update notes, force flag, minimum
		// version and extra.
		String[][] arrVerInfo = JsonUtils.parseStringArray2D(busiExts);
		VersionInfo versionInfo;
		versionInfo = new VersionInfo();
		// An empty array or a first row with fewer than five columns leaves versionInfo with the
		// values set by its constructor.
		if (arrVerInfo.length >= 1 && arrVerInfo[0].length >= 5)
		{
			versionInfo.setLatestVersion(arrVerInfo[0][0]);
			versionInfo.setUpdateNotes(arrVerInfo[0][1]);
			versionInfo.setForceUpdate(arrVerInfo[0][2]);
			versionInfo.setMinVersion(arrVerInfo[0][3]);
			versionInfo.setExtra(arrVerInfo[0][4]);
		}

		// 设置版本号
		updateVersionView(versionInfo.getLatestVersion());
		// 显示更多的版本详细信息
		if (versionInfo.getLatestVersion().length() > 0)
		{
			// 获取当前的版本号
			String curVersion = AppUtils.getVersionName(this);
			@SuppressWarnings("unused")
			boolean isUpdate = !versionInfo.getLatestVersion()
					.equalsIgnoreCase(curVersion);
		}
	} // end private void handleVersionResponse(String messageValue)

	// 从UI控件中获取相关信息函数
	private void bindViews()
	{
		// Every id must exist in activity_personal_center, which onCreate sets before initViews
		// calls this method.
		this.modifyPwdLayout = (LinearLayout) this
				.findViewById(R.id.linearLayoutModiLogonPwd);
		this.aboutLayout = (LinearLayout) this.findViewById(R.id.linearLayoutAbout);
		this.contactUsLayout = (LinearLayout) this
				.findViewById(R.id.linearLayoutContactUs);
		this.versionLayout = (LinearLayout) this.findViewById(R.id.linearLayoutVersion);
		this.versionNewImage = (ImageView) this.findViewById(R.id.imageViewVersionNew);
		this.versionText = (TextView) this.findViewById(R.id.textViewVersion);
		this.versionMoreImage = (ImageView) this
				.findViewById(R.id.imageViewVersionMore);
		this.quitLayout = (LinearLayout) this.findViewById(R.id.linearLayoutQuit);
	} // end private void bindViews()

	// 初始化控件事件处理
	private void initViews()
	{
		// 从UI控件中获取相关信息
		this.bindViews();

		// 加载传入的客户登录账号信息
		this.loadAccountFromIntent();

		// 显示默认的版本号信息
		this.showDefaultVersion();

		// 修改登录密码
		this.modifyPwdLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Passes the account under "mobileAccount" inside a "params" bundle, the same
				// layout loadAccountFromIntent reads; request code 1 is the one onActivityResult
				// handles.
				Intent intent = new Intent(PersonalCenterActivity.this,
						ModifyMobileLoginPwdActivity.class);
				Bundle bundle = new Bundle();
				bundle.putParcelable("mobileAccount",
						PersonalCenterActivity.this.mobileAccount);
				intent.putExtra("params", bundle);
				PersonalCenterActivity.this.startActivityForResult(intent, 1);
			}
		});

		// 关于
		this.aboutLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Request code 2 has no branch in onActivityResult, so whatever the about screen
				// returns is ignored.
				Intent intent = new Intent(PersonalCenterActivity.this,
						AboutActivity.class);
				Bundle bundle = new Bundle();
				bundle.putParcelable("mobileAccount",
						PersonalCenterActivity.this.mobileAccount);
				intent.putExtra("params", bundle);
				PersonalCenterActivity.this.startActivityForResult(intent, 2);
			}
		});

		// 联系我们
		this.contactUsLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				PersonalCenterActivity.this.showServiceDialog();
			}
		});

		// 版本号
		this.versionLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 设置当前的版本号状态
				PersonalCenterActivity.this.resetVersionView();
				// 发出请求，解析版本号返回包
				appEnv.getInstance().appUpdater
						.setListener(new VersionChecker.UpdateListener()
						{
							// The listener removes itself on its first callback, so one click
							// gives one view update; onDestroy also removes it in case no callback
							// arrives.
							@Override
							public void onUpdateInfo(VersionInfo info)
							{
								appEnv.getInstance().appUpdater
										.setListener(null);
								if (info == null)
								{
									// A null result restores the installed-version text that
									// resetVersionView blanked.
									PersonalCenterActivity.this
											.showDefaultVersion();
								}
								else
								{
									PersonalCenterActivity.this
											.updateVersionView(info
													.getLatestVersion());
								}
							}
						});
				appEnv.getInstance().appUpdater
						.setRetryDelay(1000);
			}
		});

		// 退出登录
		this.quitLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				PersonalCenterActivity.this.showLogoutDialog();
			}
		});
	} // end private void initViews()

	// 服务函数
	// 加载传入的用户登录账号信息
	private void loadAccountFromIntent()
	{
		// 获取传入的参数
		Intent intent = this.getIntent();
		Bundle bundle;
		// 获取打包的参数
		bundle = intent.getBundleExtra("params");
		// With no "params" bundle or no "mobileAccount" key, mobileAccount stays null and is
		// handed on as null to child screens and setMobileAccount.
		if (bundle == null)
			return;
		if (bundle.containsKey("mobileAccount"))
			this.mobileAccount = bundle.getParcelable("mobileAccount");
	} // end private void loadAccountFromIntent()

	// 重置版本号显示控件
	private void resetVersionView()
	{
		// Blanks the text and hides both icons so the row stays empty while a check is pending.
		this.versionNewImage.setVisibility(View.GONE);
		this.versionText.setText(String.format(""));
		this.versionMoreImage.setVisibility(View.GONE);
	}

	// 显示默认的版本号信息
	private void showDefaultVersion()
	{
		// The empty string selects updateVersionView's no-information branch.
		this.updateVersionView("");
	} // end private void showDefaultVersion()

	// 显示客服热线对话框
	private void showServiceDialog()
	{
		ThreeButtonDialog.Builder builder = new ThreeButtonDialog.Builder(this,
				true);
		builder.setTitle("客服热线");
		// The shown message and the dialed number come from the same string resource, so what the
		// user reads is what gets dialed.
		builder.setMessage(this.getResources().getString(R.string.servicetel_number));

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});

		builder.setNeutralButton("呼叫", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				String strPhone = PersonalCenterActivity.this.getResources()
						.getString(R.string.servicetel_number);
				PersonalCenterActivity.this.dialPhone(strPhone);

				dialog.dismiss();
			}
		});
		builder.create().show();
	} // end private void showServiceDialog()

	// 显示退出登录对话框
	private void showLogoutDialog()
	{
		ThreeButtonDialog.Builder builder = new ThreeButtonDialog.Builder(this,
				true);
		builder.setTitle("温馨提示");
		builder.setMessage("确定要退出登录吗？");

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});

		// Only the confirm button logs out; cancel just dismisses the dialog.
		builder.setNeutralButton("确定", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				PersonalCenterActivity.this.logout();

				dialog.dismiss();
			}
		});
		builder.create().show();
	} // end private void showLogoutDialog()

	// 退出登录处理
	private void logout()
	{
		// The caller must read getBundleExtra("result") and check its "action" value for "logout";
		// the same result is sent after a password reset.
		Intent intentReturnState = new Intent();

		// 设置返回信息给请求端主界面
		Bundle mBundle = new Bundle();
		mBundle.putString("action", "logout");
		intentReturnState.putExtra("result", mBundle);
		this.setResult(Activity.RESULT_OK, intentReturnState);
		this.finish();
	} // end private void logout()

	// 重载函数
	// 响应请求代码函数
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// 处理登录密码修改回调
		if (requestCode == 1 && resultCode == Activity.RESULT_OK)
		{
			// Reached only for request code 1 with RESULT_OK; the nested "result" bundle may be
			// absent, in which case nothing happens.
			Bundle bundle = data.getBundleExtra("result");
			if (bundle != null)
			{
				if (bundle.containsKey("action"))
				{
					// Both sides are lowercased and then compared ignoring case, so "Modify" or
					// "RESET" match as well.
					if (bundle.getString("action")
							.toLowerCase()
							.equalsIgnoreCase("modify".toLowerCase()))
					{
						ToastUtil.showToast("  登录密码修改成功  ");
					}
					else if (bundle.getString("action")
							.toLowerCase()
							.equalsIgnoreCase("reset".toLowerCase()))
					{
						// A reset in the child screen chains into logout, so this screen closes
						// too and reports "logout" to its own caller.
						this.logout();
					}
				} // end if (bundle.containsKey("action"))
			} // end if (bundle != null)
		} // end if (requestCode == 1 && resultCode == Activity.RESULT_OK)
	} // end protected void onActivityResult(int requestCode, int resultCode,
		// Intent data)

	// 版本验证事件处理服务对象
	private SimpleHttpCallback netCallback = new SimpleHttpCallback()
	{
		@SuppressLint("DefaultLocale")
		@Override
		public void onResult(int netCode, int bizCode, String message)
		{
			// Copies the three values into a Bundle and posts them to messageHandler, so they are
			// processed on the thread the handler was created on, the main thread where the
			// activity is constructed.
			Logger.logMessage(String.format(
					"业务网络回调数据：netCode=%d serverCode=%d serverMessage=%s",
					netCode, bizCode, message));
			// 利用bundle对象传输服务器回调的数据，转发到其他类型Handler对象中
			Bundle bundle = new Bundle();
			bundle.putInt("netCode", netCode);
			bundle.putInt("ServerCode", bizCode);
			bundle.putString("ServerMessage", message);
			Message msg = new Message();
			msg.setData(bundle);
			PersonalCenterActivity.this.messageHandler.sendMessage(msg);
		}
	};

	// 消息处理函数
	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			Bundle bundle = msg.getData();
			// Service层数据
			int netCode = bundle.getInt("netCode");
			int serverCode = bundle.getInt("ServerCode");
			String serverMessage = bundle.getString("ServerMessage");

			// Any code other than 200 shows the connection-failure toast, whether or not a version
			// check is pending.
			if (netCode != 200)
			{
				ToastUtil.showToast("连接服务器失败");
			}
			// 版本检测返回
			if (PersonalCenterActivity.this.versionCheckState == 1)
			{
				PersonalCenterActivity.this.versionCheckState = 0;
				if (netCode == 200)
				{
					PersonalCenterActivity.this
							.handleVersionResponse(serverMessage);
				}
				else
				{
					Logger.logMessage("版本检查时通信错误：netCode=" + netCode);
				}
				return;
			}
		}
	}; // end private Handler messageHandler = new Handler()

	// 页面创建函数
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// 设备默认竖屏
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// The layout must be set before setupToolbar and initViews, since both look up views in
		// it.
		this.setContentView(R.layout.activity_personal_center);

		this.setStatusBarColor(Color.parseColor("#ffffff"));
		// 工具栏显示
		this.setupToolbar("个人中心");

		// 初始化控件事件处理
		this.initViews();
		// 显示默认的版本号信息
		this.showDefaultVersion();
	} // end protected void onCreate(Bundle savedInstanceState)

	@Override
	protected void onResume()
	{
		super.onResume();
		// Each return to the foreground hands the current account, possibly null, to
		// setMobileAccount.
		setMobileAccount(this.mobileAccount);
	} // end protected void onResume()

	@Override
	protected void onDestroy()
	{
		// 页面销毁时解除版本检测监听
		appEnv.getInstance().appUpdater.setListener(null);
		// The listener is cleared before super.onDestroy so appUpdater keeps no callback into this
		// activity's views after it is gone.
		super.onDestroy();
	} // end protected void onDestroy()
}
