/*
 * Builds a user-facing message for an Error by mapping its id to an Android string resource and
 * filling that string's {{name}} placeholders. print checks the error, looks up the resource, and
 * passes its text with the error's params to formatMessage. formatMessage draws values first from
 * the app-wide params set up in the constructor, then from the error. A null or invalid error, an
 * unmapped id or an unresolved placeholder each give the internal-error message instead.
 */
package com.brasavo.smarty.sdk;

import android.content.Context;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Turns API error into human readable form (text).
 * @see Error
 */
public class ErrorPrinter {
	/**
	 * Maps an Error id to a string resource id; both authentication failures about a name or
	 * password share one message.
	 */
	private static final Map<String, Integer> ERROR_MESSAGES_IDS;
	private static final Pattern PLACEHOLDER_PATTERN;
	private static final Logger logger;

	static {
		Map<String, Integer> ids = new HashMap<String, Integer>();
		ids.put(Error.SERVER_ERROR, R.string.smarty__error_msg__server_error);
		ids.put(Error.INVALID_REQUEST_DATA, R.string.smarty__error_msg__invalid_request_data);
		ids.put(Error.VALIDATION_ERROR_EMPTY_VALUE_NOT_ALLOWED, R.string.smarty__error_msg__validation_error_empty_value_not_allowed);
		ids.put(Error.VALIDATION_ERROR_VALUE_WRONG_LENGTH, R.string.smarty__error_msg__validation_error_value_wrong_length);
		ids.put(Error.VALIDATION_ERROR_INVALID_EMAIL_FORMAT, R.string.smarty__error_msg__validation_error_invalid_email_format);
		ids.put(Error.VALIDATION_ERROR_VALUE_OUT_OF_SET, R.string.smarty__error_msg__validation_error_value_out_of_set);
		ids.put(Error.VALIDATION_ERROR_VALUE_TOO_SHORT, R.string.smarty__error_msg__validation_error_value_too_short);
		ids.put(Error.USER_PROFILE_VARIABLE_UNKNOWN, R.string.smarty__error_msg__user_profile_variable_unknown);
		ids.put(Error.USER_PROFILE_VARIABLE_WRONG_VALUE_TYPE, R.string.smarty__error_msg__user_profile_variable_wrong_value_type);
		ids.put(Error.USER_NAME_ALREADY_TAKEN, R.string.smarty__error_msg__user_name_already_taken);
		ids.put(Error.USER_EMAIL_ALREADY_IN_USE, R.string.smarty__error_msg__user_email_already_in_use);
		ids.put(Error.USER_OLD_PASSWORD_IS_INVALID, R.string.smarty__error_msg__user_old_password_is_invalid);
		ids.put(Error.USER_NAME_WRONG_FORMAT, R.string.smarty__error_msg__user_name_wrong_format);
		ids.put(Error.FACEBOOK_ACCOUNT_ALREADY_CONNECTED, R.string.smarty__error_msg__facebook_account_already_connected);
		ids.put(Error.LEADERBOARD_UNKNOWN, R.string.smarty__error_msg__leaderboard_unknown);
		ids.put(Error.SMARTFOX_ERROR, R.string.smarty__error_msg__smartfox_error);
		ids.put(Error.INTERNAL_ERROR, R.string.smarty__error_msg__internal_error);
		ids.put(Error.CONNECTION_ERROR, R.string.smarty__error_msg__connection_error);
		ids.put(Error.AUTHENTICATION_ERROR, R.string.smarty__error_msg__disconnected);
		ids.put(Error.AUTHENTICATION_ERROR_API_VERSION_OBSOLETE, R.string.smarty__error_msg__authentication_error_api_version_obsolete);
		ids.put(Error.AUTHENTICATION_ERROR_USER_NAME_NOT_RECOGNIZED, R.string.smarty__error_msg__authentication_error_user_name_or_password_is_incorrect);
		ids.put(Error.AUTHENTICATION_ERROR_WRONG_PASSWORD_FOR_USER, R.string.smarty__error_msg__authentication_error_user_name_or_password_is_incorrect);
		ERROR_MESSAGES_IDS = ids;
		// Matches {{name}} with a lazy group, so "{{a}} and {{b}}" yields the two names a and b
		// rather than one match spanning both.
		PLACEHOLDER_PATTERN = Pattern.compile("\\{\\{(.*?)\\}\\}");
		logger = LoggerFactory.getLogger(ErrorPrinter.class);
	}

	private Context context;
	private SFSObject globalParams;

	public ErrorPrinter(Context context) {
		this.context = context;
		this.globalParams = new SFSObject();

		// The app's label resource supplies the appName value, which any message format may use as
		// {{appName}}.
		int appNameResId = context.getApplicationInfo().labelRes;
		String appName = context.getString(appNameResId);
		globalParams.putUtfString("appName", appName);
	}

	public String print(Error error) {
		String message;
		// isValid means the error carries a string id and an object params, so getParams below is
		// not missing.
		if (error != null && error.isValid()) {
			String errorId = error.getId();
			Integer stringId = ERROR_MESSAGES_IDS.get(errorId);
			if (stringId != null) {
				ISFSObject params = error.getParams();
				String msgFormat = context.getString(stringId);
				String msg = formatMessage(msgFormat, params);
				if (msg != null) {
					message = msg;
				} else {
					// A format whose placeholders cannot all be filled falls back to the
					// internal-error text rather than showing a partial message.
					message = context.getString(ERROR_MESSAGES_IDS.get(Error.INTERNAL_ERROR));
				}
			} else {
				logger.error("Message text for error id {} doesn't exist.", errorId);
				message = context.getString(R.string.smarty__error_msg__internal_error);
			}
		} else if (error != null) {
			logger.error("Invalid error object. error: {}", error);
			message = context.getString(R.string.smarty__error_msg__internal_error);
		} else {
			logger.error("Missing error object.");
			message = context.getString(R.string.smarty__error_msg__internal_error);
		}
		return message;
	}

	/**
	 * Copies literal text between matches and replaces each match with a value, giving a null
	 * result if any name is unresolved. Example: format "Minimum is {{min}}" with params min=5, as
	 * createValueTooShortError builds, yields "Minimum is 5".
	 */
	private String formatMessage(String format, ISFSObject params) {
		String msg = "";
		Matcher matcher = PLACEHOLDER_PATTERN.matcher(format);
		int idx = 0;
		boolean ok = true;
		while (matcher.find()) {
			int start = matcher.start();
			int end = matcher.end();
			msg = msg + format.substring(idx, start);
			idx = end;
			String name = matcher.group(1);
			// Global params win over error params, so an error param named appName is never used.
			if (globalParams.containsKey(name) && !globalParams.isNull(name)) {
				msg = msg + globalParams.get(name).getObject().toString();
			} else if (params.containsKey(name) && !params.isNull(name)) {
				msg = msg + params.get(name).getObject().toString();
			} else {
				logger.error("Error object is missing '{}' param.", name);
				// "??" is still appended, but ok=false makes the whole result null below.
				msg = msg + "??";
				ok = false;
			}
		}
		// Appends the text after the last placeholder, or the whole format when it has none.
		if (idx < format.length()) {
			msg = msg + format.substring(idx, format.length());
		}
		if (!ok) {
			msg = null;
		}
		return msg;
	}
}
