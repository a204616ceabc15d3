package com.brasavo.smarty.sdk;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSDataType;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds details about error.
 */
public class Error {
	/**
	 * These codes are package-private and produced only by the factories below. ErrorPrinter gives
	 * USER_NAME_NOT_RECOGNIZED and WRONG_PASSWORD_FOR_USER the same message.
	 */
	static final String AUTHENTICATION_ERROR = "auth.error";
	static final String AUTHENTICATION_ERROR_API_VERSION_OBSOLETE = "auth.api_version_obsolete";
	static final String AUTHENTICATION_ERROR_USER_NAME_NOT_RECOGNIZED = "auth.user_name_not_recognized";
	static final String AUTHENTICATION_ERROR_WRONG_PASSWORD_FOR_USER = "auth.wrong_password_for_user";
	static final String CONNECTION_ERROR = "connection.error";

	/**
	 * Error code that represents facebook account is already connected error.
	 */
	public static final String FACEBOOK_ACCOUNT_ALREADY_CONNECTED = "user_profile.facebook.account_already_connected";

	/**
	 * Error code that represents error caused by inner Smarty error.
	 */
	public static final String INTERNAL_ERROR = "smarty.error";

	/**
	 * Error code that represents invalid request parameters error.
	 */
	public static final String INVALID_REQUEST_DATA = "request.invalid_params";

	/**
	 * Error code that represents unknown leaderboard error.
	 */
	public static final String LEADERBOARD_UNKNOWN = "leaderboard.identifier.unknown";

	/**
	 * Error code that represents server error.
	 */
	public static final String SERVER_ERROR = "request.internal_error";

	/**
	 * Error code that represents inner SmartFox error.
	 */
	static final String SMARTFOX_ERROR = "smartfox.error";
	/**
	 * Keys inside the params object of a SMARTFOX_ERROR.
	 */
	static final String SMARTFOX_ERROR_PARAM_ERROR_CODE = "errorCode";
	static final String SMARTFOX_ERROR_PARAM_ERROR_MSG = "msg";

	/**
	 * Error code that represents user email is already in use error.
	 */
	public static final String USER_EMAIL_ALREADY_IN_USE = "user_profile.email.already_in_use";

	/**
	 * Error code that represents user name is already taken error.
	 */
	public static final String USER_NAME_ALREADY_TAKEN = "user.name.already_taken";

	/**
	 * Error code that represents invalid user's name error.
	 */
	public static final String USER_NAME_WRONG_FORMAT = "user.name.invalid_format";

	/**
	 * Error code that represents invalid user's old password error.
	 */
	public static final String USER_OLD_PASSWORD_IS_INVALID = "auth.old_password_is_invalid";

	/**
	 * Error code that represents unknown user's profile variable error.
	 */
	public static final String USER_PROFILE_VARIABLE_UNKNOWN = "user_profile.variable.unknown";

	/**
	 * Error code that represents wrong user's profile value type error.
	 */
	public static final String USER_PROFILE_VARIABLE_WRONG_VALUE_TYPE = "user_profile.variable.invalid_type";

	/**
	 * Error code that represents non empty value expected error.
	 */
	public static final String VALIDATION_ERROR_EMPTY_VALUE_NOT_ALLOWED = "validation.empty_value_not_allowed";

	/**
	 * Error code that represents invalid email format error.
	 */
	public static final String VALIDATION_ERROR_INVALID_EMAIL_FORMAT = "validation.invalid_email_format";

	/**
	 * Error code that represents wrong value set error.
	 */
	public static final String VALIDATION_ERROR_VALUE_OUT_OF_SET = "validation.value_out_of_set";

	/**
	 * Error code that represents too short value error.
	 */
	public static final String VALIDATION_ERROR_VALUE_TOO_SHORT = "validation.value_too_short";

	/**
	 * Error code that represents invalid value length error.
	 */
	public static final String VALIDATION_ERROR_VALUE_WRONG_LENGTH = "validation.value_has_wrong_length";

	/**
	 * Layout of the wrapped object. isValidError requires "id" and "params"; "fieldName" is
	 * optional.
	 */
	private static final String KEY_ID = "id";
	private static final String KEY_PARAMS = "params";
	private static final String KEY_FIELD_NAME = "fieldName";

	private static final Logger logger = LoggerFactory.getLogger(Error.class);

	/**
	 * May be null or malformed when built from a server object. valid is computed once in init and
	 * never rechecked.
	 */
	private ISFSObject error;
	private boolean valid;

	static Error createConnectionError() {
		return new Error(CONNECTION_ERROR, new SFSObject(), null);
	}

	static Error createAuthenticationError() {
		return new Error(AUTHENTICATION_ERROR, new SFSObject(), null);
	}

	/**
	 * Only codes 0, 2 and 3 get specific ids. Every other code, negative ones included, falls back
	 * to the generic AUTHENTICATION_ERROR.
	 */
	static Error createAuthenticationError(short errorCode) {
		Error e;
		switch (errorCode) {
			case 0:
				e = new Error(AUTHENTICATION_ERROR_API_VERSION_OBSOLETE, new SFSObject(), null);
				break;

			case 2:
				e = new Error(AUTHENTICATION_ERROR_USER_NAME_NOT_RECOGNIZED, new SFSObject(), null);
				break;

			case 3:
				e = new Error(AUTHENTICATION_ERROR_WRONG_PASSWORD_FOR_USER, new SFSObject(), null);
				break;

			default:
				e = new Error(AUTHENTICATION_ERROR, new SFSObject(), null);
		}
		return e;
	}

	static Error createInternalError() {
		return new Error(INTERNAL_ERROR, new SFSObject(), null);
	}

	static Error createValueTooShortError(int minLength, String fieldName) {
		ISFSObject params = new SFSObject();
		params.putInt("min", minLength);
		return new Error(VALIDATION_ERROR_VALUE_TOO_SHORT, params, fieldName);
	}

	/**
	 * errorCode is unboxed to a short by putShort, so a null errorCode throws
	 * NullPointerException.
	 */
	static Error createSmartFoxError(Short errorCode, String msg) {
		ISFSObject params = new SFSObject();
		params.putShort(SMARTFOX_ERROR_PARAM_ERROR_CODE, errorCode);
		params.putUtfString(SMARTFOX_ERROR_PARAM_ERROR_MSG, msg);
		return new Error(SMARTFOX_ERROR, params, null);
	}

	/**
	 * Wraps a server-sent error object as is. A null or malformed object is accepted and only
	 * marks the instance invalid.
	 */
	Error(ISFSObject error) {
		init(error);
	}

	/**
	 * "fieldName" is always written, as an explicit null when absent. A null params is replaced by
	 * an empty object. So the result is valid whenever name is non-null.
	 */
	Error(String name, ISFSObject params, String fieldName) {
		ISFSObject err = new SFSObject();
		err.putUtfString(KEY_ID, name);
		if (fieldName != null) {
			err.putUtfString(KEY_FIELD_NAME, fieldName);
		} else {
			err.putNull(KEY_FIELD_NAME);
		}
		if (params == null) {
			err.putSFSObject(KEY_PARAMS, new SFSObject());
		} else {
			err.putSFSObject(KEY_PARAMS, params);
		}
		init(err);
	}

	private void init(ISFSObject err) {
		error = err;
		valid = isValidError(err);
	}

	@Override
	public String toString() {
		// Prints "null" instead of throwing when no object is wrapped.
		return String.format(Locale.US, "{%s error: %s}", getClass().getSimpleName(), error == null ? error : error.getDump(false));
	}

	/**
	 * Returns identifier of error.
	 * <p>To use it properly, pair it to constants like {@link Error#INTERNAL_ERROR} and {@link Error#VALIDATION_ERROR_VALUE_OUT_OF_SET}.
	 * @return Error id.
	 */
	public String getId() {
		String id;
		// Invalid objects report INTERNAL_ERROR, so callers comparing against the constants always
		// get a non-null id.
		if (valid) {
			id = error.getUtfString(KEY_ID);
		} else {
			if (logger.isErrorEnabled()) {
				logger.error("Invalid error object. error: {}", error == null ? null : error.getDump(true));
			}
			id = INTERNAL_ERROR;
		}
		return id;
	}

	/**
	 * These accessors do no validity check. Call them only when isValid() is true, or a null or
	 * malformed object throws.
	 */
	ISFSObject getParams() {
		return error.getSFSObject(KEY_PARAMS);
	}

	Short getShortParam(String name) {
		return error.getSFSObject(KEY_PARAMS).getShort(name);
	}

	Integer getIntParam(String name) {
		return error.getSFSObject(KEY_PARAMS).getInt(name);
	}

	/**
	 * Returns null both when the key holds an explicit null and when no field is involved.
	 */
	String getFieldName() {
		return error.getUtfString(KEY_FIELD_NAME);
	}

	boolean isValid() {
		return valid;
	}

	String getDump(boolean format) {
		return error.getDump(format);
	}

	private boolean isValidError(ISFSObject error) {
		boolean valid;
		// The conditions short-circuit in order, so get() is only called on keys known to exist.
		if (error != null
				&& error.containsKey(KEY_ID)
				&& error.get(KEY_ID).getTypeId() == SFSDataType.UTF_STRING
				&& !error.isNull(KEY_ID)
				&& error.containsKey(KEY_PARAMS)
				&& error.get(KEY_PARAMS).getTypeId() == SFSDataType.SFS_OBJECT) {
			valid = true;
		} else {
			valid = false;
		}
		return valid;
	}
}
