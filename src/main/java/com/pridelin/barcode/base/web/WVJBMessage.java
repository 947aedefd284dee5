/*
 * Holds one bridge message: handler name, payload, callback and response ids.
 */
package com.pridelin.barcode.base.web;

public class WVJBMessage {
	public String callbackId;
	public String responseId;
	public Object responseData;
	public Object data;
	public String handlerName;
}
