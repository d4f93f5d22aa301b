/*
 * Holds the app's fixed settings as static constants: server endpoints, intent and application
 * extra keys, payment flags, database name and version, default drawable ids, default flower and
 * VIP price tables, and image ratios. The endpoint strings are built once, when the class is
 * initialised, from system properties or their defaults. URL, UPLOAD_URL and XMPP_HOST take the
 * release values at that moment. Nested interfaces group related keys, so callers write names such
 * as Constants.ActivityExtra.TYPE.
 */
package com.lanravio.rose;

/**
 * Static members of the framework Constants superclass can also be reached through this class
 * name, next to the ones declared here.
 */
public class Constants extends com.lanravio.framework.download.Constants {
	/**===========================================================
	 * URL 设置
	 * =============================================================*/
	//正式 (地址与端口可由系统属性rose.host、rose.port指定)
	private static final String RELEASED_HOST = System.getProperty("rose.host", "203.0.113.10");
	/**
	 * Host and port are read only once, during class initialisation, so the properties must be set
	 * before Constants is first touched. For example, with rose.host unset and rose.port set to
	 * 9090, RELEASED_URL becomes the default host, then port 9090, then the path /redRose/ex.do.
	 */
	private static final String RELEASED_PORT = System.getProperty("rose.port", "8080");
	public static String RELEASED_URL = "http://" + RELEASED_HOST + ":" + RELEASED_PORT + "/redRose/ex.do";
	public static String RELEASED_UPLOAD_URL = "http://" + RELEASED_HOST + ":" + RELEASED_PORT + "/redRose/fileUpload.do";//文件上传
	/**
	 * The XMPP server uses the same host as the HTTP endpoints but its own port, XMPP_PORT.
	 */
	public static String RELEASED_XMPP_HOST = RELEASED_HOST;//XMPP服务器地址
	//测试
	public static String TEST_URL = "http://203.0.113.20:8080/redRose/ex.do";//ip测试

	/**
	 * The test and LAN fields are separate values; only the RELEASED_ fields feed URL, UPLOAD_URL
	 * and XMPP_HOST below.
	 */
	public static String TEST_UPLOAD_URL = "http://203.0.113.20:8080/redRose/fileUpload.do";//ip测试

	public static String TEST_XMPP_HOST = "203.0.113.20";//XMPP服务器地址

	public static String TEST_URL_LAN = "http://172.17.27.1:8080/redRose/ex.do";
	public static String TEST_UPLOAD_URL_LAN = "http://172.17.27.1:8080/redRose/fileUpload.do";
	public static String TEST_XMPP_HOST_LAN = "172.17.27.1";


	
	/**
	 * These finals copy the RELEASED_ strings when the class is initialised. Assigning the
	 * non-final RELEASED_URL later does not change URL.
	 */
	public static final String URL = RELEASED_URL;
	public static final String UPLOAD_URL = RELEASED_UPLOAD_URL;
	public static final String XMPP_HOST = RELEASED_XMPP_HOST;
	/**
	 * Integer.getInteger falls back to 5222 when the property is missing or does not parse as an
	 * integer.
	 */
	public static final int XMPP_PORT = Integer.getInteger("rose.xmpp.port", 5222);

	/** Validate Code Length */
	public static final int VALIDATE_CODE_LENGTH = 4;	
	
	/** Message Extra Key */
	public static final String EXTRA_MESSAGE = "message";
	public static final String APPID = "YOUR_APP_ID";//应用Id
	
	//默认密码
	public static final String DEFAULT_PASSWORD = "88888888";
	public static final String ROSE_URL = "http://www.service.example";//接口域名
	public static final String BannerPosID = "YOUR_BANNER_POS_ID";//广点通横幅广告位ID
	public static final String InterteristalPosID = "YOUR_INTERSTITIAL_POS_ID";//广点通插屏广告位
	public static final String SplashPosID = "YOUR_SPLASH_POS_ID";//广点通开屏广告位ID
	public static final String USER_PROTOCOL_URL = "http://www.service.example:8080/redRose/zcxy.html";//用户协议
	public static final String BSMM_PROTOCOL_URL = "http://www.service.example:8080/baby/bsmmxy.html";//帮手妈妈用户协议
	public static final String BSMM_USE_INTRODUCE = "http://www.blog.example:8082/baby_m/zmblog.do?open_type=1&id=698";//帮手妈妈使用介绍
	public static final String BSMM_SKILLED_LIST_ID = "000000";
	public static final String USER_PROTOCOL = "使用条款";//用户协议
	public static final String BSMM_PROTOCOL = "帮手妈妈协议";//帮手妈妈协议
	public static final String XMPP_SERVER_NAME = "redrose";//服务器名称
	public static final String INVITE_POST_ID = "163";
	public static final int KEPP_ALIVE_INTERVAL = 1800000;//sendKeyPacket心跳间隔

	/**
	 * 消息发送成功
	 */
	public static final String POST_SUCCESS = "post_success";
	/**
	 * 帖子回复成功
	 */
	public static final String RPOST_SUCCESS = "re_post_success";
	/**
	 * 评价成功
	 */
	public static final String EVALUATION_OK = "evaluation_ok";
	public static final String PAY_SUCCESS = "pay_success";//支付成功
	public static final String USER_NICK_NAME = "user_nick_name";//昵称
	public static final String ROSE_NUMBER = "rose_number";
	public static final String DEFAULT_ADDRESS_ID = "52013";//默认收货地址ID
	public static final String OFFICIAL_ID = "100000";//官方帖子ID
	public static final String ATTENTIONS = "my_attentions";//我的关注
	/**
	 * The three payment codes are distinct. -1 sits apart from the two non-negative channel
	 * values.
	 */
	public static final int COINS_PAY = -1;//雾币支付标志
	public static final int ZFB_WAY = 0;//支付宝支付
	public static final int WX_WAY = 1;//微信支付
	/**
	 * A float, so withdrawal amounts with fractions compare directly against 50.0.
	 */
	public static final float MIN_MONEY = 50.0f;//最小提现金额
	/**
	 * 数据库配置
	 */
	public static final String DB_NAME = "rose.db"; // 数据库名称
	public static final int DB_VERSION = 1; // 数据库版本号

	/**
	 * This is a bare directory name, not a full path.
	 */
	public static final String VIDEO_DIR_NAME = "video_cache";//视频缓存目录名
	/**
	 * HTML entity text: the first is the escaped ampersand, the second the escaped pair of angle
	 * brackets.
	 */
	public static final String ESCAPECHARACTERFIR = "&amp;";//转义字符
	public static final String ESCAPECHARACTERSEC = "&lt;&gt;";
	
	/**
	 * 默认图片资源
	 */
	public interface ImageDefault {
		/**===========================================================
		 * Recangle ImageResource
		 * =============================================================*/
		public static final int RECTANGLE_LAND_HD = R.drawable.img_empty_list;
		/**
		 * Interface fields are implicitly public static final. Each one takes its id from the
		 * generated R.drawable class.
		 */
		public static final int RECTANGLE_LAND_BANER = R.drawable.img_empty_banner;
		public static final int RECTANGLE_MINI = R.drawable.img_empty_list_mini;
		public static final int RECTANGLE_AUTO_FIT = R.drawable.img_empty_list_auto;

		/**===========================================================
		 * Avatar ImageResource
		 * =============================================================*/
		public static final int AVATAR_MALE_NORMAL = R.drawable.icon_avatar_chat_male_b;
		/**
		 * Each avatar comes in a normal (_b) and a small (_s) drawable per gender, plus one
		 * official avatar.
		 */
		public static final int AVATAR_MALE_SMALL = R.drawable.icon_avatar_chat_male_s;

		public static final int AVATAR_FEMALE_NORMAL = R.drawable.icon_avatar_chat_female_b;
		public static final int AVATAR_FEMALE_SMALL = R.drawable.icon_avatar_chat_female_s;

		public static final int AVATAR_OFFICAL = R.drawable.icon_avatar_official;

		public static final int RECTANGLE_GRAY_DEDEDE = R.drawable.gray_dedede;
	}
	
	/**
	 * Keys for intent extras. Most are string names, but POST_REPLY_CODE and the SELECT_ codes are
	 * ints.
	 */
	public interface ActivityExtra {
		public static final String TYPE = "type";
		public static final String CONTENT = "content";
		public static final String TITLE = "title";
		public static final String URL = "url";
		public static final String LOCAL_URL = "localUrl";
		public static final String USER_ID = "user_id";
		public static final String USER_NAME = "user_name";
		public static final String CHANNEL = "channel";//频道
		public static final String CHANNEL_ID = "channelId";//频道ID
		public static final String IS_SELLER = "is_seller";
		public static final String IS_FROM_VIDEO_AUTH = "is_from_video_auth";//是否来自用户视频认证
		public static final String IS_FROM_CHAT = "is_from_chat";
		public static final String REFRESH = "refresh";
		public static final String GOODS_INFO = "goods_info";//物品信息
		public static final String GOODS_ID = "goods_id";//物品ID
		public static final String INTEREST_CHANNEL_REFRESH = "interest_channel_refresh";//刷新兴趣频道
		public static final String IS_MINE = "is_mine";//是否是自己的
		public static final String VIP_ITEM = "vip_item";//VIP项
		public static final String GOODS_ITEM = "goods_item";
		public static final String ROSE_ITEM = "rose_item";
		public static final String HINT_CONTENT = "hint_content";
		public static final String CHAT_CONTACT = "chat_contact";
		/**
		 * This is the same string as ApplicationExtra.CHAT_ENABLE, so both constants name the same
		 * key.
		 */
		public static final String CHAT_ENALBE = "chat_enable";
		public static final String LAUNCH_HOME = "launch_home";
		public static final String CHECK_POSITION = "check_position";
		public static final String FLOWER_COUNT = "flower_count";

		/**
		 * INDEX, RESULT and PRICE_INPUT are generic key names that can be shared across screens.
		 */
		public static final String INDEX = "index";
		public static final String RESULT = "result";
		public static final String PRICE_INPUT = "price_input";

		public static final String IS_FEMALE = "is_female";
		/**
		 * 帖子
		 */
		public static final String POST = "post";
		/**普通回复*/
		public static final String POST_TYPE_FIRST = "1";
		/**二级回复*/
		public static final String POST_TYPE_SEC = "2";
		/**回复二级时的帖子Id*/
		public static final String POST_ID = "post_id";

		public static final String EXTRA_REPLYPOST_ITEM = "extra_replypost_item";
		public static final String EXTRA_REPLYPOST_FLOOR = "extra_replypost_floor";
		/*** 最大选择图片数  */
		public static final String MAX_SIZE = "max_size";
		/**
		 * 0X0B is hexadecimal for 11.
		 */
		public static final int POST_REPLY_CODE = 0X0B;

		public static final String FREEZE_AMOUNT = "freeze_amount";
		/**
		 * 视频播放时长
		 */
		public static final String VIDEO_PLAY_TIME = "play_time";
		/**
		 * 是否需要填写地区
		 */
		public static final String IS_NEED_AREA = "is_need_area";

		/**缩略图地址URI*/
		public static final String THUMB_PATH = "thumbPath";

		/**
		 * 直辖市：省信息
		 */
		public static final int SELECT_PROVINCE_NAME = 0X1110;
		/**
		 * 直辖市,省,直接:市信息
		 */
		public static final int SELECT_CITY_NAME = 0X1111;
		/**
		 * 区信息
		 */
		public static final int SELECT_AREA_NAME = 0X1112;
		/**
		 * The three SELECT_ codes above are consecutive, 0X1110 to 0X1112 (4368 to 4370), so a
		 * province, city or area result can be told apart by its code.
		 */
		public static final String ADDRESS = "address";

	}
	
	/**
	 * TYPE and USER_ID repeat the same strings as in ActivityExtra, so a value stored under either
	 * constant is found under the other.
	 */
	public interface FragmentExtra {
		public static final String TYPE = "type";
		public static final String USER_ID = "user_id";
	}
	/**
	 * Extra in Application
	 */
	public interface ApplicationExtra {
		/**
		 * Key names for application-level state and notices, not intent extras.
		 */
		public static final String IS_UPDATED = "is_updated";
		public static final String FINISH_SELECT_PHOTO = "finish_select_photo";
		public static final String FINISH_GOODS_DETAIL = "finish_goods_detail";//通知finish跳蚤详情页
		public static final String CHAT_ENABLE = "chat_enable";
		/**
		 * 鲜花Tiems
		 */
		public static final String ROSE_TIEMS = "roseItems";
		/**
		 * vip选项Tiems
		 */
		public static final String VIP_TIEMS = "vipItems";
		/**
		 * 是否弹出用户视频认证dialog
		 */
		public static final String SHOW_VIDEO_AUTH_DIALOG = "show_video_auth_dialog";
	}

	//默认价格
	public static final int[] DEFAULT_FLOWERS_COUNT_ARRAY = {1,11,99,520};
	/**
	 * The flower count and price arrays each hold four entries, so one index is valid in both. For
	 * example, index 2 gives 99 flowers and price 80.
	 */
	public static final int[] DEFAULT_FLOWERS_PRICE_ARRAY = {1,9,80,365};
	public static final int[] DEFAULT_VIP_MONTH_ARRAY = {1,3,6,12};
	/**
	 * The VIP month and price arrays also have four entries each. Index 3 gives 12 months and
	 * price 258.
	 */
	public static final int[] DEFAULT_VIP_PRICE_ARRAY = {30,80,146,258};
	/**
	 * 图片默认比例
	 */
	public interface PicDefRatio {
		/**
		 * 帖子列表
		 */
		public static final float PIC_SPECIAL_HEADER = 3.0f;
		/**
		 * 海淘列表
		 */
		public static final float PIC_HAITAO_LIST = 3.0f;
		/**
		 * The order-list ratio below, 1.2857143, is 630 divided by 490 rounded to float precision.
		 */
		public static final float PIC_GOODS_DETAIL_HEADER = 1.5625f; // 1/0.64
		/**===========================================================
		 * 订单列表界面头部图片大小:630*490
		 * =============================================================*/
		public static final float PIC_ORDER_LIST = 1.2857143f;

		/**
		 * 宝宝计划默认封面比例 1080*1080
		 */
		public static final float PIC_BABY_PLAN_COVER = 1.0f;
	}
	
}
