/*
 * Static entry points that forward each kind of login (third-party Facebook-style, guest, portal
 * and Twitter) to the LoginManager singleton. When the debug flag is set, each first logs its
 * arguments. Every overload that takes a Context is deprecated, ignores the Context and delegates
 * to the variant without it. The Twitter variant differs from the others: it packs the id, user
 * name and token into one JSON object and passes that object's string to the generic login call.
 */
package com.zaltavik.account;

import android.content.Context;

import com.zaltavik.analysis.sdk.api.ALYSDKConstant;
import com.zaltavik.analysis.settings.SettingsValidator;
import com.zaltavik.analysis.utils.Logger;
import com.zaltavik.login.LoginManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ALYLogin {
	/**
	 * Kept for callers that still pass a Context; the Context is never read.
	 */
	@Deprecated
	public static void facebookLogin(Context context, String player_id, String open_id, String open_token) {
		facebookLogin(player_id, open_id, open_token);
	}

	/**
	 * 第三方登录
	 */
	public static void facebookLogin(String player_id, String open_id, String open_token) {
		if (ALYSDKConstant.debug)
			Logger.log("===> facebookLogin playerId:" + player_id + ", openId:" + open_id + ", openToken:" + open_token);

		LoginManager.getInstance().facebookLogin(player_id, open_id, open_token);
	}

	@Deprecated
	public static void guestLogin(Context context, String player_id) {
		guestLogin(player_id);
	}

	/**
	 * 游客登录
	 */
	public static void guestLogin(String player_id) {
		if (ALYSDKConstant.debug)
			Logger.log("===> guestLogin playerId:" + player_id);

		LoginManager.getInstance().guestLogin(player_id);
	}

	@Deprecated
	public static void portalLogin(Context context, String player_id, String portal_id) {
		portalLogin(player_id, portal_id);
	}

	/***
	 * 门户登录
	 */
	public static void portalLogin(String player_id, String portal_id) {
		if (ALYSDKConstant.debug)
			Logger.log("===> portalLogin playerId:" + player_id + " portalId:" + portal_id);

		LoginManager.getInstance().portalLogin(player_id, portal_id);
	}

	@Deprecated
	public static void twitterLogin(Context context, String player_id, long twitter_id, String twitter_user_name, String twitter_auth_token) {
		twitterLogin(player_id, twitter_id, twitter_user_name, twitter_auth_token);
	}

	/**
	 * Twitter 登录，账号信息以 JSON 形式传递
	 */
	public static void twitterLogin(String player_id, long twitter_id, String twitter_user_name, String twitter_auth_token) {

		if (ALYSDKConstant.debug)
			Logger.log("===> twitterLogin playerId:" + player_id + ", twitterId:" + twitter_id + ", twitterUserName:" + twitter_user_name
					+ ", twitterAuthToken:" + twitter_auth_token);

		JSONObject twitterInfo = new JSONObject();
		// Any JSONException is swallowed, so whatever fields were added before it are still sent.
		try {
			twitterInfo.put(SettingsValidator.KEY_TWITTER_ID, twitter_id);
			twitterInfo.put(SettingsValidator.KEY_TWITTER_USER_NAME, twitter_user_name);
			twitterInfo.put(SettingsValidator.KEY_TWITTER_AUTH_TOKEN, twitter_auth_token);
		} catch (JSONException e) {
		}

		// Unlike the other kinds, the Twitter login goes through the generic login call, with the
		// account fields serialized as a single JSON string.
		LoginManager.getInstance().login(player_id, twitterInfo.toString());
	}

}
