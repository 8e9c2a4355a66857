/*
 * Business-level callback pair; success and failure each receive a typed bean.
 */
package cn.prilatec.kuaixiuuser.request;

public abstract class YBRDataRequestHandler<T> {
	/**
	 * 业务处理成功
	 */
	public abstract void OnSuccess(T bean);

	/**
	 * 业务处理失败
	 */
	public abstract void OnFailure(T bean);
}
