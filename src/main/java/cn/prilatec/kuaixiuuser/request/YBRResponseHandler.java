/*
 * Base callback for network results. Subclasses get the raw YBRRequest and can pass data on to the
 * wrapped business handler.
 */
package cn.prilatec.kuaixiuuser.request;

/**
 * 
 * 处理网络请求结果
 */
public abstract class YBRResponseHandler<T> {
	/**
	 * Stays null under the no-argument constructor, so subclasses must check it.
	 */
	protected YBRDataRequestHandler<T> m_pDataRequestHandler = null;

	public YBRResponseHandler() {
	}
	public YBRResponseHandler(YBRDataRequestHandler<T> argHandler) {
		m_pDataRequestHandler = argHandler; 
	}

	/**
	 * 请求成功后的回调函数
	 */
	public abstract void OnSuccess(YBRRequest request);

	/**
	 * 请求失败后的回调函数
	 */
	public abstract void OnFailure(YBRRequest request);

}
