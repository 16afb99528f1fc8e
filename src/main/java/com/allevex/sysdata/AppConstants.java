/*
 * Collects application-wide constants in static fields: a configuration file name, a default
 * middle-server device id string, string identifiers for each business request, length and count
 * limits for SMS codes, passwords, card numbers, phone numbers and amount inputs, and request
 * codes for starting activities. All fields but one are static final literals, which Java copies
 * into the code that reads them, so changing such a value means recompiling every reader.
 * HINT_SIZE is the only mutable field and is changed through setHintSize. getUidName maps five of
 * the request identifiers to Chinese display names.
 */
package com.allevex.sysdata;

/**
 * No instance is needed because every member is static. Derived values are folded at compile time:
 * the SMS countdown 60 - 1 is 59 seconds, and the safe keyboard request code 0x100 + 1 is 257.
 */
public class AppConstants {
    /**
     * 产品配置文件
     */
    public final static String ConfigProperties = "config.properties";
    /**
     * 产品默认中间服务器识别编号
     */
    public final static String Default_Middle_Device_ID1 = "d494942494a614e42476b61786b6967493770324141554641414f43414158314d49494243476b43414155414b61634e6a5f473833655642637551593d40755d4f297444617670716249584a4c41566a4d465150386973397276424a72714977384153775a6c43774b2e635559695862397157797275374e693b6a407248425a433b645a5163313930787672545f4833737a49746b486678556930316449783768376036556f4871536e4a414e63496a586a773865626762554054314e67727f6c41626f25745052323f425348666532396659744f63657f6f2a697b697f624d4a74487430323169366c423e436c4032543a47684679703058664a55583b614b235e4256324c48507761573178536f62666745696c676757466b627f4e645c47487163473c64405f43686a4d6130774f2159636c4a59417a7a75656a6f23725167563a6f667145545841467372633b2b61397a5a4934627a45713b64583472667957557448784b66413b6461334545547467354730533c6541763a76317549747d415944414151424";


    /**
     * 业务ID请求码-获取密钥
     */
    public final static String Busi_Request_Id_Get_Aes_Key = "CreateKey";
    /**
     * 业务ID请求码-获取业务Token
     */
    public final static String Busi_Request_Id_Trading_Token_Request = "GetToken";
    /**
     * 业务ID请求码-获取广告信息
     */
    public final static String Busi_Request_Id_Get_AdInfo = "AdvertisementQuery";
    /**
     * 业务ID请求码-获取验证码
     */
    public final static String Busi_Request_Id_Get_Auth_Code = "SendVerificationCode";
    /**
     * 业务ID请求码-手机号注册
     */
    public final static String Busi_Request_Id_Mobile_Account_Register = "PhoneReg";
    /**
     * 业务ID请求码-手机号登录
     */
    public final static String Busi_Request_Id_Mobile_Account_Login = "PhoneLogin";
    /**
     * 业务ID请求码-手机号登录密码修改
     */
    public final static String Busi_Request_Id_Mobile_Account_Login_Pwd_Modify = "PhoneModiPwd";
    /**
     * 业务ID请求码-手机号登录密码重置
     */
    public final static String Busi_Request_Id_Mobile_Account_Login_Pwd_Reset = "PhoneResetPwd";
    /**
     * 业务ID请求码-手机账户已绑定卡查询
     */
    public final static String Busi_Request_Id_Mobile_Account_CardBoundList_Query = "AppBindListQuery";
    /**
     * 业务ID请求码-手机账户绑定卡
     */
    public final static String Busi_Request_Id_Mobile_Account_Binding_Card = "PhoneAddCard";
    /**
     * 业务ID请求码-手机账户删除绑定卡
     */
    public final static String Busi_Request_Id_Mobile_Account_Release_Card = "PhoneDelCard";
    /**
     * 业务ID请求码-CFCA分离签密-机构证书签名
     */
    public final static String Busi_Request_Id_CFCA_Organization_Signature = "YztApplyCertBefore";
    /**
     * 业务ID请求码-CFCA分离签密-P7数字信封
     */
    public final static String Busi_Request_Id_CFCA_Packet_Signature = "YztApplyCertSign";
    /**
     * 业务ID请求码-验证手机账户是否存在
     */
    public final static String Busi_Request_Id_Mobile_Account_Exist_Check = "PhoneIsRegister";
    /**
     * 业务ID请求码-卡账户登录
     */
    public final static String Busi_Request_Id_Card_Account_Login = "CardLogin";
    /**
     * 业务ID请求码-卡账户登录密码修改
     */
    public final static String Busi_Request_Id_Card_Account_Modify_Password = "CardModiPwd";
    /**
     * 业务ID请求码-卡账户登录密码重置
     */
    public final static String Busi_Request_Id_Card_Account_Reset_Password = "CardResetPwd";
    /**
     * 业务ID请求码-卡账户登录-卡号+查询密码
     */
    public final static String Busi_Request_Id_Card_Account_Login_CertNoPwd = "CardLoginByAccoCert";
    /**
     * 业务ID请求码-卡账户完整卡号查询
     */
    public final static String Busi_Request_Id_Card_Account_Full_CardNo_Query = "QueryCardByCardOpenID";
    /**
     * 业务ID请求码-卡账户绑定状态查询
     */
    public final static String Busi_Request_Id_Card_Bound_State_Query = "CardIsBindingQuery";
    /**
     * 业务ID请求码-卡账户登录状态查询
     */
    public final static String Busi_Request_Id_CardAccount_Login_State = "CardHeartbeatTest";
    /**
     * 业务ID请求码-设备登录状态查询
     */
    public final static String Busi_Request_Id_Device_Login_State = "HeartbeatTest";
    /**
     * 业务ID请求码-应用版本检测
     */
    public final static String Busi_Request_Id_Application_Version_Check = "GetVersionInformation";
    /**
     * 业务ID请求码-卡账户业务编码列表查询
     */
    public final static String Busi_Request_Id_Card_Business_Code_List_Query = "BusinessIDQuery";
    /**
     * 业务ID请求码-卡账户业务类型列表查询
     */
    public final static String Busi_Request_Id_Card_Business_List_Query = "BusinessTypeQuery";
    /**
     * 用户ID请求码-卡账户登录(创建卡账户登录网络请求)
     */
    public final static String UID_Card_Account_Login = "uid_cardLogin";
    /**
     * 用户ID请求码-获取业务Token(创建获取业务Token网络请求)
     */
    public final static String UID_Get_Busi_Token = "uid_getToken";
    /**
     * 业务ID请求码-PC卡账户(圈存)支付费用
     */
    public final static String Busi_Request_Id_Pay_Cost = "[业务ID]";
    /**
     * 业务ID请求码-圈存验密控件随机数获取
     */
    public final static String Busi_Request_Id_PasswordControlRandom = "PasswordControlRandom";
    /**
     * 业务ID请求码-圈存金额限额查询
     */
    public final static String Busi_Request_Id_Fill_Limit_Max = "QueryCardRechargeQuota";
    /**
     * 业务ID请求码-圈存银联充值记录生成
     */
    public final static String Busi_Request_Id_Unionpay_Fill = "NewUnionPayOrder";
    /**
     * 卡内业务查询前缀
     */
    public final static String Busi_Request_Id_Card_Owe_List_Query = "querysel-";

    /**
     * 业务ID请求码-卡账户交易记录查询
     */
    public final static String Busi_Request_Id_Card_Business_Trading_Record_Query = "CardTransactionHistoryQuery";
    /**
     * 业务ID请求码-圈存银联-代开户签约
     */
    public final static String Busi_Request_Id_Convenient_Card_Account_Bound_Query = "JFYPayCodeQuery";
    /**
     * 业务ID请求码-圈存银联-代扣设置
     */
    public final static String Busi_Request_Id_Convenient_Set_Auto_Agency = "SetAutoPayByCardOpenID";
    /**
     * 业务ID请求码-圈存银联-代扣查询
     */
    public final static String Busi_Request_Id_Convenient_Charge_Number_Bound_Query = "JFYIsBindPayCodeQuery";
    /**
     * 业务ID请求码-圈存银联-代扣缴费号解绑
     */
    public final static String Busi_Request_Id_Convenient_Charge_Number_Remove = "DeleteSignByCardOpenID";
    /**
     * 业务ID请求码-圈存银联-代扣缴费号绑定
     */
    public final static String Busi_Request_Id_Convenient_Charge_Number_Bound = "AddSignByCardOpenID";
    /**
     * 业务ID请求码-圈存记录查询
     */
    public final static String Busi_Request_Id_Convenient_ChargeNumber_HistoryRecord_Query = "JFYPayHistoryQuery";
    /**
     * 业务ID请求码-代开户记录查询
     */
    public final static String Busi_Request_Id_Convenient_Trading_Record_Query = "JFYInsteadOfPayHistoryQuery";
    /**
     * 业务ID请求码-代开户业务明细查询
     */
    public final static String Busi_Request_Id_Agency_Trading_Record_Detail = "invoiceNew";
    /**
     * 短信验证码长度
     */
    public static final int SM_AUTH_CODE_LENGTH = 6;
    /**
     * 短信验证码倒计时时长,单位：秒
     */
    public static final int SM_AUTH_CODE_COUNT_DOWN = 60 - 1;
    /**
     * 短信验证码在倒计时完成时，自动失效标志
     */
    public static final boolean SM_AUTH_CODE_COUNT_DOWN_STOP_MODE_VALID = true;
    /**
     * 短信验证码获取禁止发送此条请求标志
     */
    public static final boolean SM_AUTH_CODE_Not_Request_Input_Enable = true;
    /**
     * 卡账户密码最小长度
     */
    public static final int CARD_ACCOUNT_PWD_MIN_LENGTH = 6;
    /**
     * 卡账户密码最大长度
     */
    public static final int CARD_ACCOUNT_PWD_MAX_LENGTH = 6;
    /**
     * 卡编号最小长度
     */
    public static final int CARD_ACCOUNT_NUMBER_MIN_LENGTH = 10;
    /**
     * 卡编号最大长度
     */
    public static final int CARD_ACCOUNT_NUMBER_MAX_LENGTH = 10;
    /**
     * 卡账户用户绑定卡最大数量
     */
    public static final int CARD_BOUND_MAX_NUMBER = 8;
    /**
     * 手机账户登陆密码最小长度
     */
    public static final int MOBILE_ACCOUNT_PWD_MIN_LENGTH = 6;
    /**
     * 手机账户登陆密码最大长度
     */
    public static final int MOBILE_ACCOUNT_PWD_MAX_LENGTH = 12;
    /**
     * 手机号码长度
     */
    public static final int MOBILE_NUMBER_LENGTH = 11;
    /**
     * 界面无数据显示的提示文案字号
     */
    public static int HINT_SIZE = 14;
    /**
     * 充值缴费号码输入框最大长度
     */
    public static final int Max_Length_Charge_Number_EditText = 30;
    /**
     * 充值金额输入框整数最大长度
     */
    public static final int Max_Length_Money_EditText_Integer = 4;
    /**
     * 充值金额输入框小数最大长度
     */
    public static final int Max_Length_Money_EditText_Decimal = 7;
    /**
     * 应用程序请求码-安全键盘界面
     */
    public static final int Request_Code_Safe_Keyboard_Activity = 0x100 + 1;
    /**
     * 应用程序请求码-代开户更新
     */
    public static final int Request_Code_Agency_Trading_Record_Detail_Activity = 0x100 + 2;
    /**
     * 应用程序请求码-更新界面
     */
    public static final int Request_Code_App_Version_Update_Activity = 0x100 + 2;

    /**
     * 设置无数据提示文案字号
     *
     * @param size 无数据提示文案字号
     */
    public static void setHintSize(int size) {
        // Overwrites the process-wide hint size, which starts at 14, without a range check. Code
        // that reads HINT_SIZE after this call gets the new size, while values already copied out
        // keep the old one.
        HINT_SIZE = size;
    }

    /**
     * 根据业务请求ID获取名称
     *
     * @param uid 业务请求Uid
     */
    public static String getUidName(String uid) {
        // The comparison is case-insensitive, so "gettoken" matches "GetToken" and returns
        // "获取业务Token". uid must not be null, because equalsIgnoreCase is called on it and a null
        // throws NullPointerException. The five compared identifiers all differ, so at most one
        // branch can match and the order of the checks does not change the result.
        if (uid.equalsIgnoreCase(AppConstants.Busi_Request_Id_CFCA_Packet_Signature)) {
            return "交易报文P1签名";
        } else if (uid.equalsIgnoreCase(AppConstants.Busi_Request_Id_CFCA_Organization_Signature)) {
            return "签名云随机数";
        } else if (uid.equalsIgnoreCase(AppConstants.Busi_Request_Id_PasswordControlRandom)) {
            // This branch matches the same "PasswordControlRandom" value that
            // Busi_Request_Id_PasswordControlRandom holds, in any letter case.
            return "获取服务器随机数";
        } else if (uid.equalsIgnoreCase(AppConstants.Busi_Request_Id_Trading_Token_Request)) {
            // The check compares with "GetToken", not with UID_Get_Busi_Token ("uid_getToken"), so
            // passing the latter falls through to the default.
            return "获取业务Token";
        } else if (uid.equalsIgnoreCase(AppConstants.Busi_Request_Id_Card_Account_Login)) {
            // Likewise "CardLogin" is matched here, while UID_Card_Account_Login ("uid_cardLogin")
            // is not and falls through.
            return "卡账户登录";
        }
        // Any other identifier, such as "PhoneLogin", gets the fixed text "uid" rather than the
        // value passed in, so this result cannot tell unknown identifiers apart.
        return "uid";
    }
}
