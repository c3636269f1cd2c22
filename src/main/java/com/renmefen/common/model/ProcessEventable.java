package com.renmefen.common.model;

/**
 * 服务调用前后的事件
 */
public interface ProcessEventable {

	/**
	 * Exceptions thrown by listeners are logged by KrmProcessService and never stop the call.
	 */
	void beforeEvent(Dto in, Dto out);

	void afterEvent(Dto in, Dto out);
}
