/*
 * Constant table shared by the client's network layer: server base addresses, the text charset,
 * relative cache directory and file names, storage keys, service endpoint URIs and byte result
 * codes. Interface fields are implicitly public, static and final, so a class that implements the
 * interface, such as AuctionNetwork, reads them unqualified. Nearly every endpoint is BASE_URI
 * plus a path, so switching BASE_URI moves them all at once.
 */
package com.elsanex.client.android.http;

public interface AllUri {
	/**
	 * Both base addresses end with a slash, and every path appended below starts without one, so
	 * joining never doubles the separator.
	 */
	String FORMAL_URI = "http://203.0.113.10/sai_zd/";
	String TEST_URI = "http://203.0.113.11/sai_zd/";
	/**
	 * Charset name used to decode response bodies, for example by AuctionNetwork when it reads
	 * auction data text.
	 */
	String CHARTSET_NAME = "utf-8";

	/**
	 * An absolute address that is not derived from BASE_URI, so switching between the formal and
	 * test servers leaves it unchanged.
	 */
	String UPLOAD_IMG_URI = "http://203.0.113.12/imgParse/product/parse.do";

	/**
	 * Every URI below built as BASE_URI plus a path is a compile-time constant, and Java inlines
	 * such constants into the classes that use them. After pointing BASE_URI at TEST_URI, those
	 * classes must be recompiled to pick up the change.
	 */
	String BASE_URI = FORMAL_URI;
	// cache
	static final String uuid_name = "uuid.szd";
	static final String fix_dir = "fix";
	/**
	 * prize_dir, down_img and take_photo are built from fix_dir or temp_dir, so renaming a parent
	 * moves them too. medal_cache_dir spells its fix prefix out literally and would not follow.
	 */
	static final String prize_dir = fix_dir + "/prize";
	static final String down_img = fix_dir + "/down_img";
	static final String properties_dir = "properties";
	static final String temp_dir = "temp";
	/**
	 * The only directory name here that starts with a slash, so joining it to a base path behaves
	 * differently from the others.
	 */
	static final String month_bill_dir = "/month_bills";
	static final String take_photo = temp_dir + "/take_photo";
	static final String fail_dir = "upload_faile";
	static final String medal_cache_dir = "fix/medal_cache";

	// Activity共享参数 保存
	static final String user_info = "user_info";

	/**
	 * Lowercase names from here down are storage names and keys rather than URLs; user_head, like
	 * uuid_name, includes a file extension.
	 */
	static final String user_history = "history_list";

	static final String user_message = "message_list";

	static final String user_detail = "detail_list";

	static final String user_modify = "modify_name";

	static final String user_head = "user_head.szd";

	static final String user_version_look_time = "version_look_time";

	// 消费Stirng
	static final String expenses_list = "expenses_list";

	// 补充说明 普通用户是通过服务接口的(xml), 拍卖用户用的是json,作为网络请求..这里是兼容方案
	static final String old_user = "user";
	static final String old_user_info = "userInfo";
	static final String first_message = "first_message";
	static final String guide_first_show = "guide_first_show";

	static final String update_date = "update_date";

	// conversionList
	static final String conversion_list = "conversion_list";
	static final String auction_toast = "auction_toast";
	static final String first_employ_toast = "first_employ_toast";
	static final String first_takephoto_toast = "first_takephoto_toast";

	/**
	 * Equals -2, the same value AuctionNetwork puts in msg.what when the connection times out.
	 */
	static final byte CODE_UN_Available = -2;

	// 版本信息
	static final String APK_VERSION_URI = BASE_URI
			+ "service/app!version.cy?msg=android";

	// 系统推送
	static final String PLUSH_MSH_URI = BASE_URI + "service/app!push.cy";

	/**
	 * This and the endpoints after it keep the BASE_URI plus service action shape, so a new
	 * endpoint added the same way follows server switches.
	 */
	static final String APPLY_URI = BASE_URI + "service/app!openVoucher.cy";

	// 注册
	static final String REGISTER_URI = BASE_URI + "service/user!register.cy";

	// 登陆
	static final String LOGIN_URI = BASE_URI
			+ "service/user!logInWithPhone.cy";

	// 绑定手机
	static final String BUNDLE_URI = BASE_URI
			+ "service/user!bindWithPhone.cy";

	// 获取手机验证码
	static final String PHONE_CODE_URI = BASE_URI
			+ "service/user!verifyPhone.cy";

	// 修改用户信息
	static final String MODIFY_USER_URI = BASE_URI
			+ "service/user!update.cy";

	// 用户个人信息
	static final String PERSONAL_URI = BASE_URI
			+ "service/user!detail.cy";

	// 填写邀请码
	static final String INPUT_CODE_URI = BASE_URI
			+ "service/user!commendedFrom.cy";

	// 忘记密码
	static final String FORGET_PWD_URI = BASE_URI
			+ "service/user!getPasswd.cy";

	// 补充说明 普通用户是通过服务接口的(xml), 拍卖用户用的是json,作为网络请求。这是兼容方案
	// 当前登录用户Id
	static final String current_user_id = "current_user_id";

	// 点评
	static final String PUBLISH_URI = BASE_URI + "service/comment!save3.cy";

	// SZD头条
	static final String SZD_SELECT_URI = BASE_URI
			+ "service/comment!percentageOfTheDay.cy";

	/**
	 * Same path as SZD_SELECT_URI, so both constants reach one endpoint; editing one string does
	 * not change the other.
	 */
	static final String GENERA_URI = BASE_URI
			+ "service/comment!percentageOfTheDay.cy";

	// 用户签到
	static final String SIGN_URI = BASE_URI
			+ "service/user!attendance.cy";

	// 回收站列表
	static final String RECYCLE_URI = BASE_URI
			+ "service/comment!deleteList.cy";

	static final String recycle_list = "recycle_list";

	// 回收站删除下
	static final String DELETE_BILL_URI = BASE_URI
			+ "service/comment!del.cy";
	// 点评列表
	static final String I_LIKE_URI = BASE_URI + "service/bill!leafHelp.cy";
	// 吉祥币点评分享
	static final String SHARE_PARISE_URI = BASE_URI
			+ "service/comment!shear.cy";

	// 新消息提示
	static final String COUNT_MESSAGE_URI = BASE_URI
			+ "service/msg!msgCount.cy";
	// 系统消息列表
	static final String MESSAGE_SYSTEM_URI = BASE_URI + "service/msg!list.cy";

	// 我的算券
	static final String MY_COUPON_URI = BASE_URI + "service/msg!billCount.cy";
	// 历史点评列表
	static final String EMBODY_LIST_URI = BASE_URI
			+ "service/comment!included.cy";

	// 头条分享加币
	static final String SHARE_TITLE_URI = "http://download.example/sai_zd/";

	static final String AUCTION_IN_URI = BASE_URI + "service/auction!goIn.cy";

	// 拍卖报名
	static final String INLIST_URI = BASE_URI
			+ "service/auction!auctionRegistration.cy";

	// 拍卖动态网址 前缀
	static final String AUCTION_DATA_URI = BASE_URI + "auctionData/";

	// 拍卖
	static final String AUCTION_URI = BASE_URI + "service/auction!auction.cy";

	// 拍卖列表
	static final String GOODS_LIST_URI = BASE_URI + "service/auction!list.cy";

	// 谁参与了本期抽奖
	static final String ALL_ACOTR_LIST = BASE_URI
			+ "service/lottery!participants.cy";

	// 拍卖退出
	static final String AUCTION_OUT_URI = BASE_URI + "service/auction!goOut.cy";

	// 奖券列表
	static final String PRIZE_LIST_URI = BASE_URI + "service/lottery!leaf.cy";

	// 奖券历史列表
	static final String PRIZE_HISTORY_URI = BASE_URI
			+ "service/lottery!historyLeaf.cy";

	// 奖券查看历史
	static final String NUMBER_DETAIL_URI = BASE_URI
			+ "service/lottery!detail.cy";
	// 可参与次数
	static final String GOODS_URI_COUNT_URI = BASE_URI
			+ "service/lottery!transferTo.cy";

	// 吉祥币详情
	static final String GOLD_DETAIL_URI = BASE_URI
			+ "service/conRecode!list.cy";
	// 选号说明
	static final String SELECT_NUMBER_URI = BASE_URI
			+ "service/lottery!lottery.cy";
	// 我的奖券
	static final String PRIZE_My_URI = BASE_URI
			+ "service/lottery!myWinningLeaf.cy";
	// 分享后获取吉祥币
	static final String SHARE_PRIZE_GOLD_URI = BASE_URI
			+ "service/lottery!shear.cy";

	/**
	 * Points to a properties file under BASE_URI rather than to a service action.
	 */
	static final String SHARE_INVITE_MSG_URI = BASE_URI + "properties/app.properties";

	// 开奖
	static final String OPEN_WINNER_URI = BASE_URI
			+ "service/lottery!winningNo.cy";
	
	// 朕要领奖
	static final String PRIZE_ACCEPT_URI = BASE_URI + "service/lottery!settle.cy";
	
	// 立即领取
	static final String ACCEPT_PRIZE_URI = BASE_URI + "service/auction!settle.cy";
	
	/**
	 * An absolute page address outside BASE_URI, like the employ, bill share and cadge page
	 * addresses further down; all of them stay fixed when BASE_URI changes.
	 */
	static final String SHARE_PRIZE_PAGE_URI = "http://io.example/sai_zd/view/lottery/page.html";
	
	static final String prize_list = "prize_list";

	static final String prize_history_list = "prize_history_list";

	static final String my_prize_history_list = "my_prize_history_list";

	static final String prize_info = "prize_info";

	static final String help_count = "help_count";

	static final String is_input_invite_code = "is_input_invite_code";

	static final String sign_index = "sign_index";
	static final String sign_list = "sign_list";

	static final String MONTH_BILL_URI = BASE_URI
			+ "service/bill!leafOfMonth.cy";
	
	static final String month_bill_list = "month_bill_list";

	static final String MY_MEDAL = BASE_URI + "service/comment!list.cy";
	// 邀请码分享
	static final String EMPLOY_SHARE_URI = "http://download.example/sai_zd/view/employ/employ.html?uid=";
	// 推荐人
	static final String EMPLOY_URI = BASE_URI
			+ "service/billMarket!employ.cy";

	// 补充说明 : 点评分享
	static final String SHARE_BILL_PAGE_URI = "http://io.example/sai_zd/view/shear/prize.html?recommendedId=";

	// 雇佣信息返回地址
	static final String EMPLOY_SEND_URI = BASE_URI
			+ "service/billMarket!callUp.cy";

	/**
	 * Identical path to EMPLOY_SEND_URI, so both constants resolve to the same call-up action.
	 */
	static final String EMPLOY_GOLD_URI = BASE_URI
			+ "service/billMarket!callUp.cy";

	// 获得雇佣分享条目
	static final String MY_EMPLOY_LIST_URI = BASE_URI
			+ "service/billMarket!employees.cy";

	static final String my_employ = "my_employ_list";

	// 获取用户详单
	static final String user_szd_count = "szd_count";

	// 算币市场信息
	static final String user_martket = "billmark_info";

	static final String BILL_MARKET_URI = BASE_URI
			+ "service/billMarket!index.cy";
	// 算币市场头条数据
	static final String TODAY_MONEY_URI = BASE_URI
			+ "service/billMarket!todayProfit.cy";
	// 收益列表
	static final String today_profit_list = "today_profit_list";

	static final String user_history_embody = "history_list_embody";

	// 点评分享
	static final String SHARE_BILL_GOLD_URI = BASE_URI
			+ "service/comment!shear.cy";

	static final String CADGE_IMG_URI = BASE_URI
			+ "service/user!doBegH.cy";
	
	/**
	 * Both cadge share addresses end with '?', so a caller appends the query directly without
	 * adding another '?'. They share a path but use different hosts.
	 */
	static final String CADGE_SHARE_TEST_URI = "http://download.example/sai_zd/view/beggingOrder/beggingOrder.jsp?";
	static final String CADGE_SHARE_URI = "http://io.example/sai_zd/view/beggingOrder/beggingOrder.jsp?";

	/**
	 * Same path as CHANGE_BILL_TYPE on the next lines, so the two names are interchangeable.
	 */
	static final String UPDATA_BILL_TYPE = BASE_URI
			+ "service/bill!changedCategory.cy";
	
	static final String CHANGE_BILL_TYPE = BASE_URI + "service/bill!changedCategory.cy";
	
	static final String UPDATA_BILL_TIME = BASE_URI + "service/bill!update.cy";
	
	static final String AUDITING_BILL_URI = BASE_URI + "service/bill!verifySpendingTime.cy";

	// 待雇佣集合
	static final String direct_employ_list = "direct_employ_list";

	static final String I_LIKE_HELP_URI = BASE_URI
			+ "service/bill!helpIndex.cy";

	static final String MY_EMPLOY_DIRECT_URI = BASE_URI
			+ "service/billMarket!listFree.cy";

	static final String PHOTO_WALL_URI = BASE_URI + "service/bill!imgIndex.cy";

	static final String hand_employer_list = "hand_employer_list";

	// 雇佣
	static final String HANDLE_EMPLYER_URI = BASE_URI
			+ "service/billMarket!over.cy";

	// 我的赎回
	static final String RANSOM_URI = BASE_URI
			+ "service/billMarket!ransom.cy";

	// 聊我的点评
	static final String MESSAGE_RECOMMENT_URI = BASE_URI
			+ "service/msg!saveSysMsg.cy";

	static final String PUT_PHONE_URI = BASE_URI
			+ "service/admin!putPhone.cy";

	// 兑换商品列表
	static final String CONVERSION_GOODS_URI = BASE_URI
			+ "service/conversion!list.cy";
	// 兑换
	static final String CONVERSION_URI = BASE_URI
			+ "service/conversion!convert.cy";
	// 感兴趣
	static final String INTERESTED_URI = BASE_URI
			+ "service/conversion!interested.cy";
	// 取消感兴趣
	static final String INTERESTED_CNACLE_URI = BASE_URI
			+ "service/conversion!uninterested.cy";
	// 连续签到
	static final String SIGNIN_PARISE_URI = BASE_URI
			+ "service/user!signIn.cy";
	// 连续签到天数
	static final String EVERY_DAY_SIGN_DAY = BASE_URI
			+ "service/user!attendanceList.cy";
	
	

	static final String RECHANGE_PHONE_URI = BASE_URI + "service/userPlus!onlineOrder.cy";
	
	static final String COUNT_CONVERSION_DETAIL_URI = BASE_URI + "service/conversion!transferTo.cy";
	
	/**
	 * Result codes. The network codes are 1 and -1, the service codes are 0, 3, 4 and 5, and
	 * CODE_TIME_OUT also equals 0. Because CODE_TIME_OUT and CODE_SERVICE_SUCCESS share that
	 * value, a single switch cannot list both as case labels, and a bare 0 is told apart only by
	 * the context in which it is compared.
	 */
	static final byte CODE_SERVICE_LIMIT = 3;
	static final byte CODE_SERVICE_PARAMETER = 4;
	static final byte CODE_TIME_OUT = 0;
	static final byte CODE_NETWORK_SUCCESS = 1;
	static final byte CODE_NETWORK_FAILE = -1;
	static final byte CODE_SERVICE_SUCCESS = 0;
	static final byte CODE_SERVICE_UNKONW = 5;
		
	/**
	 * Built from BASE_URI like the other service actions, so it also follows a switch to TEST_URI
	 * once the code is recompiled.
	 */
	static final String UPLOAD_LOG_URI = BASE_URI + "service/app!log.cy";

}
