/*
 * Log prefixes that mark whether a line came from the server side or the client side.
 */
package com.dallavan.esb.socket.mina;

public class SocketConstants {

	public static final String SERVER_PRINT  = "<Server>";

	public static final String CLIENT_PRINT = "<Client>";
}
