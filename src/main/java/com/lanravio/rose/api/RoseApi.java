/*
 * Maps each server action code to the Gson type that its JSON reply is decoded into, and sends a
 * single request synchronously through Volley. init stores a default type and then one type per
 * code in the process-wide ResponseTypeProvider instance, keyed by the code strings held in the
 * constants below. performRequest posts the request's parameters, turns any Volley failure into an
 * HttpError, and passes the reply body text to the request's own parse method. The two methods
 * share no fields; what links them is the singleton provider that init fills.
 */
package com.lanravio.rose.api;

import android.annotation.SuppressLint;
import android.net.http.AndroidHttpClient;

import com.android.volley.HttpError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HttpStack;
import com.lanravio.rose.api.entity.GoodsItem;
import com.lanravio.rose.api.request.RoseListResponse;
import com.lanravio.rose.api.response.AddressResponse;
import com.lanravio.rose.api.response.Balance;
import com.lanravio.rose.api.response.BannerResponse;
import com.lanravio.rose.api.response.BriefInfoList;
import com.lanravio.rose.api.response.BuyVipResponse;
import com.lanravio.rose.api.response.Channels;
import com.lanravio.rose.api.response.ChatStatusResponse;
import com.lanravio.rose.api.response.EvaluationListResponse;
import com.lanravio.rose.api.response.GoodsListResponse;
import com.lanravio.rose.api.response.GoodsOrOrderListResponse;
import com.lanravio.rose.api.response.InstallSuccessResponse;
import com.lanravio.rose.api.response.IntegralWall;
import com.lanravio.rose.api.response.MarqueeMessageList;
import com.lanravio.rose.api.response.MyFlowersCount;
import com.lanravio.rose.api.response.MyWalletResponse;
import com.lanravio.rose.api.response.PageableResponse;
import com.lanravio.rose.api.response.PayDataResponse;
import com.lanravio.rose.api.response.Post;
import com.lanravio.rose.api.response.PostList;
import com.lanravio.rose.api.response.PostReplyList;
import com.lanravio.rose.api.response.PostResult;
import com.lanravio.rose.api.response.ReceiveFlowerList;
import com.lanravio.rose.api.response.RegisterResultResponse;
import com.lanravio.rose.api.response.ReplyPostResponse;
import com.lanravio.rose.api.response.Response;
import com.lanravio.rose.api.response.RoseCountResponse;
import com.lanravio.rose.api.response.SellerOrBuyerGoodsResponse;
import com.lanravio.rose.api.response.TradingDetailResponse;
import com.lanravio.rose.api.response.UpdateCheckResponse;
import com.lanravio.rose.api.response.UploadFiles;
import com.lanravio.rose.api.response.UserHomeInfoResponse;
import com.lanravio.rose.api.response.UserInfo;
import com.lanravio.rose.api.response.VipExpiredTime;
import com.lanravio.rose.api.response.VipList;
import com.google.gson.reflect.TypeToken;

import org.fans.http.frame.PojoRequest;
import org.fans.http.frame.ResponseTypeProvider;
import org.fans.http.frame.packet.ApiRequest;
import org.fans.http.frame.packet.ApiResponse;

/**
 * Holds only static members: a table of action codes, a registration routine and a blocking
 * request helper. It is never instantiated.
 */
public class RoseApi {
	/**
	 * Each constant is an opaque action code. The codes are matched by exact string equality when
	 * registered in init, so editing a value here changes which reply type that action is decoded
	 * with.
	 */
	public static final String USER_REGISTER = "jzy001";
	public static final String USER_LOGIN = "jzy002";
	public static final String TOP_PAGE_BANNER = "jzy003";
	public static final String VERIFICATION_CODE = "jzy004";
	public static final String FIND_PASSWORD = "jzy017";
	public static final String COMPLATE_PROFILE = "jzy005";
	public static final String GOODS_LIST = "jzy006";
	public static final String POST_GOODS = "jzy007";
	public static final String GOODS_DETAIL_INFO = "jzy008";
	/**
	 * Balance payment, both third-party payment codes and both rose purchase codes all register
	 * the same PayDataResponse type in init.
	 */
	public static final String PAY_BY_BALANCE_IMMEDIATE = "jzy009";
	public static final String THIRD_PARTY_PAY_METHOD = "jzy010"; // 利用第三方支付
	public static final String WAIT_PAY_BY_THIRD_PARTY = "jzy011"; // 第三方支付走通后，用户再次查询订单号，去付款
	public static final String IF_CAN_CHAT = "jzy012";
	public static final String MY_ROSE_COUNT = "jzy013";
	public static final String SEND_ROSE = "jzy014";
	public static final String BUY_ROSE_BY_BALANCE = "jzy015";
	public static final String BUY_ROSE_BY_THIRD_PARTY = "jzy016";
	public static final String SELLER_HOME_PAGE = "jzy018";
	public static final String BUYER_HOME_PAGE = "jzy019";
	public static final String MY_EVALUATION = "jzy020";
	public static final String MY_WALLET = "jzy021";
	// 查看交易记录
	public static final String TRADING_DETAIL = "jzy022";
	// 待售/售卖中的物品列表
	public static final String MY_GOODS_MANAGE_LIST = "jzy023";
	// 编辑我的物品
	public static final String EDITOR_MY_GOODS = "jzy024";
	// 删除我的物品
	public static final String DELETE_MY_GOODS = "jzy025";
	// 卖家的订单管理列表
	public static final String MY_ORDER_MANAGE_SELLER = "jzy026";
	public static final String MY_ORDER_MANAGE_BUYER = "jzy027";
	public static final String CHANGE_ORDER_STATUS = "jzy028";
	public static final String DO_EVALUATION = "jzy029";
	public static final String GET_MY_ADDRESS = "jzy030";
	public static final String ADD_ADDRESS = "jzy031";
	public static final String CHANGE_ADDRESS = "jzy032";
	public static final String DELETE_ADDRESS = "jzy033";
	/**
	 * The numbering skips from 033 to 035 because 034 is split into the suffixed upload codes
	 * further down.
	 */
	public static final String SELLER_GOODS_LIST = "jzy035";
	public static final String BUYER_GOODS_LIST = "jzy036";
	// 海玫瑰列表
	public static final String ROSE_LIST = "jzy037";
	public static final String UPDATE_CHECK = "jzy038";
	public static final String TIP_OFF = "jzy039";
	// 海玫瑰直接折现到钱包
	public static final String ROSE_TO_BALANCE = "jzy040";
	public static final String WITHDRAW_CASH = "jzy041";
	public static final String VISITOR_REGISTER = "jzy042";
	// VIP会员列表
	public static final String VIP_LIST = "jzy045";
	// 用余额购买VIP
	public static final String BUY_VIP_BY_BALANCE = "jzy046";
	// 用第三方支付平台购买VIP
	public static final String BUY_VIP_BY_THIRD_PARTY = "jzy047";
	// 我的鲜花数
	public static final String MY_FLOWERS_COUNT = "jzy048";
	// vip过期时间
	public static final String VIP_EXPIRED_TIME = "jzy050";
	// 收花排行
	public static final String RECEIVE_FLOWERS_RANK = "jzy051";
	// 跑马灯文字
	public static final String MARQUEE_MESSAGES = "jzy052";
	// 获取用户简要信息列表
	public static final String GET_USERS_BRIEF_INFO = "jzy053";
	public static final String REFRESH_USER_INFO = "jzy054";
	// 我关注的频道列表
	public static final String INTEREST_CHANNEL_OF_MINE = "jzy055";
	// 推荐的频道列表
	public static final String INTEREST_CHANNEL_OF_MORE = "jzy056";
	public static final String TOPIC_LIST = "jzy057";
	public static final String TOPIC_REPLY_LIST = "jzy058";
	// 发表新贴子
	public static final String POST_NEW_TOPIC = "jzy059";
	public static final String POST_TOPIC_REPLY = "jzy060";
	// 贴子中的文和文加图混和列表
	public static final String POST_AND_REPLY = "jzy061";
	public static final String ATTENTION_CHANNEL = "jzy062";
	// 举报贴子或回复
	public static final String TIPS_OFF_POST = "jzy063";
	// 删除贴子或回复
	public static final String DELETE_POST_OR_REPLY = "jzy064";
	// 积分墙链接
	public static final String INTEGRALL_WALL = "jzy067";
	// 积分墙安装成功
	public static final String INSTALL_SUCCESS = "jzy068";
	// 贴子详情
	public static final String TOPIC_DETAIL = "jzy069";
	// 更多回复
	public static final String TOPIC_REPLY_MORE = "jzy070";

	@Deprecated
	public static final String THRID_PART_LOGIN = "???";

	/**
	 * The upload codes share one prefix and differ only in the suffix after the underscore. All
	 * eight are registered with the same Response<UploadFiles> reply type.
	 */
	public static final String UPLOAD_USER_AVATAR = "jzy034_1";
	public static final String UPLOAD_USER_COVER = "jzy034_2";
	public static final String UPLOAD_GOODS_PICTURE = "jzy034_3";

	public static final String UPLOAD_CHATTING_FILE = "jzy034_4";
	public static final String UPLOAD_GOODS_VOICE = "jzy034_5";
	public static final String UPLOAD_AUTH_VIDEO = "jzy034_6";
	public static final String UPLOAD_POST_PHOTO = "jzy034_7";
	public static final String UPLOAD_REPLY_PHOTO = "jzy034_8";
	
	
	

	/**
	 * Has to run before replies are decoded by type. Each call below stores a
	 * java.lang.reflect.Type built from an anonymous TypeToken subclass. Gson needs that subclass
	 * because generic arguments such as the element type in Response<UserInfo> are erased at
	 * runtime and can only be recovered from a superclass signature. Running init a second time
	 * repeats the same key-to-type pairs.
	 */
	public static void init() {
		// Sets the raw Response type, with no type argument, as the default. A reply decoded with
		// it has only the envelope typed, and its payload is left to Gson's generic handling.
		ResponseTypeProvider.getInstance().setDefaultType(
				new TypeToken<Response>() {
				}.getType());

		// Ordinary registration and guest registration both use RegisterResultResponse, so their
		// replies can be handled by the same code.
		ResponseTypeProvider.getInstance().registerResponseType(
				RoseApi.USER_REGISTER,
				new TypeToken<Response<RegisterResultResponse>>() {
				}.getType());
		// REFRESH_USER_INFO registers this same UserInfo payload further down. A refreshed profile
		// therefore arrives in the same shape as the one returned at login.
		ResponseTypeProvider.getInstance().registerResponseType(
				RoseApi.USER_LOGIN,
				new TypeToken<Response<UserInfo>>() {
				}.getType());
		ResponseTypeProvider.getInstance().registerResponseType(
				RoseApi.TOP_PAGE_BANNER,
				new TypeToken<Response<BannerResponse>>() {
				}.getType());

		// A wildcard argument gives the payload no concrete class. Gson falls back to generic maps
		// and lists for the data part, and callers of these codes can rely only on the envelope
		// fields. This applies to every Response<?> registration below.
		ResponseTypeProvider.getInstance().registerResponseType(
				RoseApi.VERIFICATION_CODE,
				new TypeToken<Response<?>>() {
				}.getType());
		
		ResponseTypeProvider.getInstance().registerResponseType(
				RoseApi.FIND_PASSWORD,
				new TypeToken<Response<?>>() {
				}.getType());
		
		ResponseTypeProvider.getInstance().registerResponseType(
				RoseApi.COMPLATE_PROFILE,
				new TypeToken<Response<?>>() {
				}.getType());

		// List endpoints use PageableResponse instead of Response. The wrapper type is what
		// selects the paged envelope shape when decoding, so moving a code between the two
		// wrappers changes how its reply is parsed.
		ResponseTypeProvider.getInstance().registerResponseType(
				RoseApi.GOODS_LIST,
				new TypeToken<PageableResponse<GoodsListResponse>>() {
				}.getType());
		ResponseTypeProvider.getInstance().registerResponseType(
				RoseApi.POST_GOODS,
				new TypeToken<Response<?>>() {
				}.getType());
		// Product detail is decoded straight into the GoodsItem entity, not into a class from the
		// response package.
		ResponseTypeProvider.getInstance().registerResponseType(
				RoseApi.GOODS_DETAIL_INFO,
				new TypeToken<Response<GoodsItem>>() {
				}.getType());

		ResponseTypeProvider.getInstance().registerResponseType(
				RoseApi.PAY_BY_BALANCE_IMMEDIATE,
				new TypeToken<Response<PayDataResponse>>() {
				}.getType());
		// This code and the one after it register the same PayDataResponse type as the balance
		// payment code above. Callers can therefore read the payment result the same way whichever
		// route was used.
		ResponseTypeProvider.getInstance().registerResponseType(
				RoseApi.THIRD_PARTY_PAY_METHOD,
				new TypeToken<Response<PayDataResponse>>() {
				}.getType());

		ResponseTypeProvider.getInstance().registerResponseType(
				RoseApi.WAIT_PAY_BY_THIRD_PARTY,
				new TypeToken<Response<PayDataResponse>>() {
				}.getType());

		ResponseTypeProvider.getInstance().registerResponseType(
				RoseApi.IF_CAN_CHAT,
				new TypeToken<Response<ChatStatusResponse>>() {
				}.getType());

		// Querying the rose count and sending a rose both return RoseCountResponse. This lets the
		// caller show the updated count from the send reply itself.
		ResponseTypeProvider.getInstance().registerResponseType(
				RoseApi.MY_ROSE_COUNT,
				new TypeToken<Response<RoseCountResponse>>() {
				}.getType());

		ResponseTypeProvider.getInstance().registerResponseType(
				RoseApi.SEND_ROSE,
				new TypeToken<Response<RoseCountResponse>>() {
				}.getType());
		
		ResponseTypeProvider.getInstance().registerResponseType(
				RoseApi.BUY_ROSE_BY_BALANCE,
				new TypeToken<Response<PayDataResponse>>() {
				}.getType());
		
		ResponseTypeProvider.getInstance().registerResponseType(
				RoseApi.BUY_ROSE_BY_THIRD_PARTY,
				new TypeToken<Response<PayDataResponse>>() {
				}.getType());
		
		// The seller and buyer home page codes share UserHomeInfoResponse, so one parser serves
		// both home pages.
		ResponseTypeProvider.getInstance().registerResponseType(
				RoseApi.SELLER_HOME_PAGE,
				new TypeToken<Response<UserHomeInfoResponse>>() {
				}.getType());
		
		ResponseTypeProvider.getInstance().registerResponseType(
				RoseApi.BUYER_HOME_PAGE,
				new TypeToken<Response<UserHomeInfoResponse>>() {
				}.getType());
		ResponseTypeProvider.getInstance().registerResponseType(
				RoseApi.MY_EVALUATION,
				new TypeToken<PageableResponse<EvaluationListResponse>>() {
				}.getType());
		
		ResponseTypeProvider.getInstance().registerResponseType(
				RoseApi.MY_WALLET,
				new TypeToken<Response<MyWalletResponse>>() {
				}.getType());
		
		ResponseTypeProvider.getInstance().registerResponseType(
				RoseApi.TRADING_DETAIL,
				new TypeToken<PageableResponse<TradingDetailResponse>>() {
				}.getType());

		// The goods management list and both the seller and buyer order lists decode into the same
		// paged GoodsOrOrderListResponse.
		ResponseTypeProvider.getInstance().registerResponseType(
				RoseApi.MY_GOODS_MANAGE_LIST,
				new TypeToken<PageableResponse<GoodsOrOrderListResponse>>() {
				}.getType());
		
		ResponseTypeProvider.getInstance().registerResponseType(
				RoseApi.EDITOR_MY_GOODS,
				new TypeToken<Response<?>>() {
				}.getType());
		
		ResponseTypeProvider.getInstance().registerResponseType(
				RoseApi.DELETE_MY_GOODS,
				new TypeToken<Response<?>>() {
				}.getType());
		
		ResponseTypeProvider.getInstance().registerResponseType(
				RoseApi.MY_ORDER_MANAGE_SELLER,
				new TypeToken<PageableResponse<GoodsOrOrderListResponse>>() {
				}.getType());
		
		ResponseTypeProvider.getInstance().registerResponseType(
				RoseApi.MY_ORDER_MANAGE_BUYER,
				new TypeToken<PageableResponse<GoodsOrOrderListResponse>>() {
				}.getType());
		
		ResponseTypeProvider.getInstance().registerResponseType(
				RoseApi.CHANGE_ORDER_STATUS,
				new TypeToken<Response<?>>() {
				}.getType());
		
		ResponseTypeProvider.getInstance().registerResponseType(
				RoseApi.DO_EVALUATION,
				new TypeToken<Response<?>>() {
				}.getType());
		ResponseTypeProvider.getInstance().registerResponseType(
				RoseApi.GET_MY_ADDRESS,
				new TypeToken<Response<AddressResponse>>() {
				}.getType());
		
		ResponseTypeProvider.getInstance().registerResponseType(
				RoseApi.ADD_ADDRESS,
				new TypeToken<Response<?>>() {
				}.getType());
		
		ResponseTypeProvider.getInstance().registerResponseType(
				RoseApi.CHANGE_ADDRESS,
				new TypeToken<Response<?>>() {
				}.getType());
		
		ResponseTypeProvider.getInstance().registerResponseType(
				RoseApi.DELETE_ADDRESS,
				new TypeToken<Response<?>>() {
				}.getType());
		
		// Each of the eight upload codes gets its own registration, even though all eight use the
		// identical Response<UploadFiles> type.
		ResponseTypeProvider.getInstance().registerResponseType(
				RoseApi.UPLOAD_USER_AVATAR,
				new TypeToken<Response<UploadFiles>>() {
				}.getType());
		ResponseTypeProvider.getInstance().registerResponseType(
				RoseApi.UPLOAD_USER_COVER,
				new TypeToken<Response<UploadFiles>>() {
				}.getType());
		ResponseTypeProvider.getInstance().registerResponseType(
				RoseApi.UPLOAD_GOODS_PICTURE,
				new TypeToken<Response<UploadFiles>>() {
				}.getType());
		ResponseTypeProvider.getInstance().registerResponseType(
				RoseApi.UPLOAD_CHATTING_FILE,
				new TypeToken<Response<UploadFiles>>() {
				}.getType());
		ResponseTypeProvider.getInstance().registerResponseType(
				RoseApi.UPLOAD_GOODS_VOICE,
				new TypeToken<Response<UploadFiles>>() {
				}.getType());
		ResponseTypeProvider.getInstance().registerResponseType(
				RoseApi.UPLOAD_AUTH_VIDEO,
				new TypeToken<Response<UploadFiles>>() {
				}.getType());
		
		ResponseTypeProvider.getInstance().registerResponseType(
				RoseApi.UPLOAD_POST_PHOTO,
				new TypeToken<Response<UploadFiles>>() {
				}.getType());
		
		ResponseTypeProvider.getInstance().registerResponseType(
				RoseApi.UPLOAD_REPLY_PHOTO,
				new TypeToken<Response<UploadFiles>>() {
				}.getType());
		
		// The seller and buyer goods lists share the paged SellerOrBuyerGoodsResponse type.
		ResponseTypeProvider.getInstance().registerResponseType(
				RoseApi.SELLER_GOODS_LIST,
				new TypeToken<PageableResponse<SellerOrBuyerGoodsResponse>>() {
				}.getType());
		ResponseTypeProvider.getInstance().registerResponseType(
				RoseApi.BUYER_GOODS_LIST,
				new TypeToken<PageableResponse<SellerOrBuyerGoodsResponse>>() {
				}.getType());
		
		ResponseTypeProvider.getInstance().registerResponseType(
				RoseApi.VISITOR_REGISTER,
				new TypeToken<Response<RegisterResultResponse>>() {
				}.getType());

		// A cash withdrawal returns a Balance payload, while converting roses to balance returns
		// only the untyped envelope.
		ResponseTypeProvider.getInstance().registerResponseType(
				RoseApi.WITHDRAW_CASH, new TypeToken<Response<Balance>>() {
				}.getType());
		ResponseTypeProvider.getInstance().registerResponseType(
				RoseApi.ROSE_TO_BALANCE, new TypeToken<Response<?>>() {
				}.getType());
		// RoseListResponse is imported from the request package rather than the response package,
		// unlike the other payload types.
		ResponseTypeProvider.getInstance().registerResponseType(
				RoseApi.ROSE_LIST,
				new TypeToken<PageableResponse<RoseListResponse>>() {
				}.getType());
		// Registered with the paged wrapper but with a wildcard item type, so no list element
		// class is bound for this code.
		ResponseTypeProvider.getInstance().registerResponseType(
				RoseApi.TIP_OFF,
				new TypeToken<PageableResponse<?>>() {
				}.getType());
		ResponseTypeProvider.getInstance().registerResponseType(
				RoseApi.UPDATE_CHECK,
				new TypeToken<Response<UpdateCheckResponse>>() {
				}.getType());

		// The VIP list, and both purchase codes that follow it, use their own VIP payload classes.
		ResponseTypeProvider.getInstance().registerResponseType(
				RoseApi.VIP_LIST,
				new TypeToken<PageableResponse<VipList>>() {
				}.getType());

		ResponseTypeProvider.getInstance().registerResponseType(
				RoseApi.BUY_VIP_BY_BALANCE,
				new TypeToken<Response<BuyVipResponse>>() {
				}.getType());

		ResponseTypeProvider.getInstance().registerResponseType(
				RoseApi.BUY_VIP_BY_THIRD_PARTY,
				new TypeToken<Response<BuyVipResponse>>() {
				}.getType());

		ResponseTypeProvider.getInstance().registerResponseType(
				RoseApi.MY_FLOWERS_COUNT,
				new TypeToken<Response<MyFlowersCount>>() {
				}.getType());
		
		ResponseTypeProvider.getInstance().registerResponseType(
				RoseApi.VIP_EXPIRED_TIME,
				new TypeToken<Response<VipExpiredTime>>() {
				}.getType());
		
		ResponseTypeProvider.getInstance().registerResponseType(
				RoseApi.RECEIVE_FLOWERS_RANK,
				new TypeToken<PageableResponse<ReceiveFlowerList>>() {
				}.getType());
		
		ResponseTypeProvider.getInstance().registerResponseType(
				RoseApi.MARQUEE_MESSAGES,
				new TypeToken<Response<MarqueeMessageList>>() {
				}.getType());

		ResponseTypeProvider.getInstance().registerResponseType(
				RoseApi.GET_USERS_BRIEF_INFO,
				new TypeToken<Response<BriefInfoList>>() {
				}.getType());
		
		ResponseTypeProvider.getInstance().registerResponseType(
				RoseApi.REFRESH_USER_INFO,
				new TypeToken<Response<UserInfo>>() {
				}.getType());
		
		ResponseTypeProvider.getInstance().registerResponseType(
				RoseApi.INTEREST_CHANNEL_OF_MINE,
				new TypeToken<PageableResponse<Channels>>() {
				}.getType());
		
		ResponseTypeProvider.getInstance().registerResponseType(
				RoseApi.INTEREST_CHANNEL_OF_MORE,
				new TypeToken<PageableResponse<Channels>>() {
				}.getType());
		
		// Topic lists and the mixed post-and-reply list further down both decode as
		// PageableResponse<PostList>.
		ResponseTypeProvider.getInstance().registerResponseType(
				RoseApi.TOPIC_LIST,
				new TypeToken<PageableResponse<PostList>>() {
				}.getType());
		
		
		
		// The first page of replies and the "more replies" code registered last both decode as
		// PageableResponse<PostReplyList>, so paging code can treat them alike.
		ResponseTypeProvider.getInstance().registerResponseType(
				RoseApi.TOPIC_REPLY_LIST,
				new TypeToken<PageableResponse<PostReplyList>>() {
				}.getType());
		
		// Posting a new topic returns PostResult, while posting a reply returns the different
		// ReplyPostResponse type.
		ResponseTypeProvider.getInstance().registerResponseType(
				RoseApi.POST_NEW_TOPIC,
				new TypeToken<Response<PostResult>>() {
				}.getType());
		
		ResponseTypeProvider.getInstance().registerResponseType(
				RoseApi.POST_TOPIC_REPLY,
				new TypeToken<Response<ReplyPostResponse>>() {
				}.getType());
		
		ResponseTypeProvider.getInstance().registerResponseType(
				RoseApi.POST_AND_REPLY,
				new TypeToken<PageableResponse<PostList>>() {
				}.getType());
		
		ResponseTypeProvider.getInstance().registerResponseType(
				RoseApi.ATTENTION_CHANNEL,
				new TypeToken<Response<?>>() {
				}.getType());
		
		ResponseTypeProvider.getInstance().registerResponseType(
				RoseApi.TIPS_OFF_POST,
				new TypeToken<Response<?>>() {
				}.getType());
		
		ResponseTypeProvider.getInstance().registerResponseType(
				RoseApi.DELETE_POST_OR_REPLY,
				new TypeToken<Response<?>>() {
				}.getType());
		
		// The integral wall is fetched as a paged list. Reporting a successful install returns a
		// separate typed payload.
		ResponseTypeProvider.getInstance().registerResponseType(
				RoseApi.INTEGRALL_WALL,
				new TypeToken<PageableResponse<IntegralWall>>() {
				}.getType());
		
		ResponseTypeProvider.getInstance().registerResponseType(
				RoseApi.INSTALL_SUCCESS,
				new TypeToken<Response<InstallSuccessResponse>>() {
				}.getType());
		
		// Topic detail decodes a single Post, not a list.
		ResponseTypeProvider.getInstance().registerResponseType(
				RoseApi.TOPIC_DETAIL,
				new TypeToken<Response<Post>>() {
				}.getType());
		
		ResponseTypeProvider.getInstance().registerResponseType(
				RoseApi.TOPIC_REPLY_MORE,
				new TypeToken<PageableResponse<PostReplyList>>() {
				}.getType());
	}

    /**
     * Silences the lint check that flags API calls above the module's minimum SDK level.
     */
    @SuppressLint("NewApi")
    public static ApiResponse<?> performRequest(ApiRequest request)
            throws HttpError {
        // A new client is built on every call and closed after it, so no connection or cookie
        // state is shared between requests. The argument becomes the User-Agent header.
        AndroidHttpClient httpClient = AndroidHttpClient.newInstance("volley/0");
        // Adapts the Apache-based AndroidHttpClient to the HttpStack interface that BasicNetwork
        // expects.
        HttpStack stack = new HttpClientStack(httpClient);
        
        // Built without a byte-array pool argument, so Volley's own default pool is used.
        BasicNetwork network = new BasicNetwork(stack);
        // Every action is sent as POST, with the body taken from the request's parameter builder.
        // The listener is null because the reply is read directly from the return value below and
        // is never delivered through a callback.
        PojoRequest<?> rq = new PojoRequest(Method.POST, request.getParamsBuilder(), null);
        // Uses the string form of the ApiRequest as the PojoRequest key. Two requests with the
        // same string form therefore carry the same key.
        rq.setKey(request.toString());
        NetworkResponse nwr;
        try {
            // Performs the whole exchange, including any retries under the request's retry policy.
            // It either returns the raw NetworkResponse or throws.
            nwr = network.performRequest(rq);
        } catch (VolleyError e) {
            // An HttpError passes through unchanged. Any other VolleyError, such as a timeout or a
            // connection failure, is wrapped in a new HttpError, so callers only have to handle
            // the single declared exception type.
            throw e instanceof HttpError ? (HttpError) e : new HttpError(e);
        } finally {
            // Runs on both success and failure, and before a caught error reaches the caller, so
            // the per-call client is released on every path. nwr is read only after this block,
            // and it is always assigned by then because the catch branch always throws.
            httpClient.close();
        }
        // new String(byte[]) decodes with the platform default charset and does not consult any
        // charset in the response headers.
        String responseData = new String(nwr.data);
        // The ApiRequest decodes its own reply, so each request object controls how its body text
        // becomes an ApiResponse.
        return request.parse(responseData);
    }
}
