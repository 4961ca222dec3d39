/*
 * Receives an HTTPAdapter request's decoded body or a bare failure notice.
 */
package com.obrivo.http;

public interface HTTPCallback
{
	public void onRequsetSucceded(String result);
	public void onRequestFailed();
}
