/*
 * Key names used to read the status code and message fields of a server reply.
 */
package cn.prilatec.kuaixiuuser.contants;

public class Response {
	/**服务器返回的状态码**/
	public static final String CODE = "code";
	/**服务器返回的文本信息**/
	public static final String MASSAGE = "message";
}
