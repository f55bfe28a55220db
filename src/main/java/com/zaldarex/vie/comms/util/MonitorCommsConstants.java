package com.zaldarex.vie.comms.util;

import java.net.HttpURLConnection;

/**
 * Shared constants for the HTTP status codes and X-GH- headers.
 */
public class MonitorCommsConstants {
	/** 200:OK */
	public static final int HTTP_CODE_EVENT_RECEIVED = HttpURLConnection.HTTP_OK;

	/** 404:Not Found */
	public static final int HTTP_CODE_EVENT_PARTIALLY_DISCARDED = HttpURLConnection.HTTP_NOT_FOUND;
	
	/** Common prefix of all GH-specific HTTP headers */
	public static final String HTTP_HEADER_PREFIX = "X-GH-"; //$NON-NLS-1$
	
	/** HTTP Header key into which we put the Rule Action, if there is one */
	public static final String HTTP_HEADER_ACTION = HTTP_HEADER_PREFIX + "Action"; //$NON-NLS-1$
	
	/** HTTP Header key into which we put the activity id  */
	public static final String HTTP_HEADER_ACTIVITY = HTTP_HEADER_PREFIX + "ActivityID"; //$NON-NLS-1$
	
	/** HTTP Header key into which we put the correlation id  */
	public static final String HTTP_HEADER_CORRELATION = HTTP_HEADER_PREFIX + "CorrelationID"; //$NON-NLS-1$
	
	/** HTTP Header key into which we put the pass-through value ERROR or PASSTHROUGH  */
	public static final String HTTP_HEADER_PASS_THROUGH = HTTP_HEADER_PREFIX + "PassThrough"; //$NON-NLS-1$
	
	/** HTTP Header key into which we put the source ID  */
	@Deprecated
	public static final String HTTP_HEADER_SOURCE = HTTP_HEADER_PREFIX + "Source"; //$NON-NLS-1$

	/** Pass through token for passing through */
	public static final String PASS_THROUGH_VAL_PASSTHROUGH = "PassThrough"; //$NON-NLS-1$

	/** Pass through token for passing through because of error*/
	public static final String PASS_THROUGH_VAL_ERROR = "Error"; //$NON-NLS-1$

	/** Constant for action intercept in the HTTP header */
	public static final String HTTP_HEADER_ACTION_VAL_INTERCEPT = "Intercept"; //$NON-NLS-1$

	/**
	 * Holds only constants, so it is not instantiable.
	 */
	private MonitorCommsConstants() {
	}
}
