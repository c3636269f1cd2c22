/*
 * Dispatches a service call named in the input Dto to a Spring bean method taking (in, out). Every
 * registered ProcessEventable is called before and after the call, and the after-events run even
 * when the call failed. Any failure in bean lookup, method lookup or invocation is caught and
 * recorded in out instead of being rethrown, so callers such as Result.dtoResult read success from
 * out.
 */
package com.renmefen.common.model;

import com.renmefen.common.utils.SpringContextHolder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 服务分发：按 __csname(服务bean名)、__mdname(方法名) 调用 method(in, out)，
 * 调用前后通知各 ProcessEventable；出错时 out 中 __error 为 "0"，msg 与 __errorMsg 为错误信息。
 */
@Service("krmProcessService")
public class KrmProcessService {

	private static final Logger logger = LoggerFactory.getLogger(KrmProcessService.class);

	@Autowired(required = false)
	private Collection<ProcessEventable> events = Collections.emptyList();

	public void doProcess(DtoImpl in, DtoImpl out) {
		String csname = in.getString("__csname");
		String mdname = in.getString("__mdname");
		for (ProcessEventable event : events) {
			try {
				// A failing listener is only logged and does not stop the call or the other
				// listeners.
				event.beforeEvent(in, out);
			} catch (Exception e) {
				logger.error("beforeEvent error", e);
			}
		}
		try {
			Object service = SpringContextHolder.getBean(csname);
			findMethod(service, mdname).invoke(service, in, out);
		} catch (Exception e) {
			// Reflection wraps the service's own exception, so it is unwrapped to report the real
			// cause.
			Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
			logger.error("process " + csname + "." + mdname + " error", cause);
			// Falls back to toString for exceptions without a message, so msg is never null.
			String msg = cause.getMessage() != null ? cause.getMessage() : cause.toString();
			out.put("__error", "0");
			out.put("msg", msg);
			out.put("__errorMsg", msg);
		}
		for (ProcessEventable event : events) {
			try {
				event.afterEvent(in, out);
			} catch (Exception e) {
				logger.error("afterEvent error", e);
			}
		}
	}

	private Method findMethod(Object service, String name) throws NoSuchMethodException {
		for (Method method : service.getClass().getMethods()) {
			Class<?>[] types = method.getParameterTypes();
			// Picks the first public method with this name whose two parameters can both accept a
			// DtoImpl; which overload wins, if several match, follows getMethods order.
			if (method.getName().equals(name) && types.length == 2
					&& types[0].isAssignableFrom(DtoImpl.class) && types[1].isAssignableFrom(DtoImpl.class)) {
				return method;
			}
		}
		throw new NoSuchMethodException(service.getClass().getName() + "." + name);
	}
}
