/*
 * Shared constants: the server base address, fixed app identifiers, the device model, a tolerance
 * for comparing doubles, and the path of each server endpoint. The paths are relative and carry no
 * leading slash, so a full address is formed by appending one to server_host.
 */
package cn.dalmerix.util;

import android.os.Build;

/**
 * 常量
 */
public class Constants {

	/**
	 * Ends in a slash, which the endpoint paths below rely on when they are appended.
	 */
	public static final String server_host = "http://api.paysvc.example/";	//服务器地址
	public static final String server_agent_id = "A0000000000001";	//代理商编号
	public static final String appId = "dalmerix";	//应用编号
	/**
	 * Read once, when this class is first loaded, from the running device's build information.
	 */
	public static final String CLIENTMODE = Build.MODEL;	//客户端机型
	/**
	 * Tolerance for treating doubles as equal: two amounts whose difference is below 0.000001
	 * count as the same.
	 */
	public static final double DEFAULT_DOUBLE_ERRORS = 0.000001;

	/**
	 * For example, server_host + server_login_url gives the full login address.
	 */
	public static final String server_version_url = "mobile/version.do";
	public static final String server_login_url = "mobile/login.do";
	public static final String server_queryMerInfo_url = "mobile/queryMerInfo.do";
	public static final String server_queryMerBal_url = "mobile/queryMerBal.do";
	public static final String server_queryLiqCard_url = "mobile/queryLiqCard.do";
	public static final String server_queryMerLiqCard_url = "mobile/queryMerLiqCard.do";
	public static final String server_queryMsgList_url = "mobile/queryMsgList.do";
	public static final String server_queryMerTotRebate_url = "mobile/queryMerTotRebate.do";
	public static final String server_queryMerFeeInfo_url = "mobile/queryMerFeeInfo.do";
	public static final String server_createpay_url = "mobile/createpay.do";
	public static final String server_doQrCode_url = "mobile/doQrCode.do";
	public static final String server_dopay_url = "mobile/dopay.do";
	public static final String server_queryHisPayAmt_url = "mobile/queryHisPayAmt.do";
	public static final String server_updateTransPwd_url = "mobile/updateTransPwd.do";
	public static final String server_getNextUseNumByRef_url = "mobile/getNextUseNumByRef.do";
	public static final String server_queryscoreInList_url = "mobile/queryscoreInList.do";
	public static final String server_doMerUpgrade_url = "mobile/doMerUpgrade.do";
	public static final String server_doRecvQrCode_url = "mobile/doRecvQrCode.do";
	public static final String server_turnOut_url = "mobile/turnOut.do";
	public static final String server_queryTransferList_url = "mobile/queryTransferList.do";
	public static final String server_extSysLogin_url = "mobile/extSysLogin.do";
	public static final String server_queryClientImg_url = "mobile/queryClientImg.do";
	public static final String server_queryPayList_url = "mobile/queryPayList.do";
	public static final String server_liq_url = "mobile/liq.do";
	public static final String server_rebateOut_url = "mobile/rebateOut.do";
	public static final String server_queryArtInfo_url = "mobile/queryArtInfo.do";
}
