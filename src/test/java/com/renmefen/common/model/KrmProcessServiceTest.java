/*
 * Checks that KrmProcessService.doProcess calls the method named by __mdname on the bean named by
 * __csname, passing the input and output DTOs. When that method throws or does not exist, the
 * output carries __error = "0" and, for a thrown exception, its message under msg.
 */
package com.renmefen.common.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.renmefen.report.web.WebTestBase;

import javax.annotation.Resource;

import org.junit.Test;
import org.springframework.stereotype.Service;

public class KrmProcessServiceTest extends WebTestBase {

	/** A dispatched service, found by the program's component scan */
	@Service("test/echoService")
	public static class EchoService {
		public void echo(Dto in, DtoImpl out) {
			out.put("result", in.getString("value") + "!");
		}

		public void fail(Dto in, DtoImpl out) throws Exception {
			throw new Exception("no data");
		}
	}

	@Resource
	private KrmProcessService krmProcessService;

	/**
	 * Builds the control fields doProcess reads from the input DTO. value is the only business
	 * field and is echoed back.
	 */
	private DtoImpl process(String method) {
		DtoImpl in = new DtoImpl();
		in.put("__processType", 0);
		in.put("__csname", "test/echoService");
		in.put("__mdname", method);
		in.put("value", "hello");
		DtoImpl out = new DtoImpl();
		krmProcessService.doProcess(in, out);
		return out;
	}

	@Test
	public void callsTheNamedMethodOfTheNamedBean() {
		DtoImpl out = process("echo");
		assertEquals("hello!", out.getString("result"));
		assertNull(out.getString("__error"));
	}

	@Test
	public void reportsAThrownOrMissingMethodAsAnError() {
		DtoImpl out = process("fail");
		// The exception's message is copied into msg.
		assertEquals("0", out.getString("__error"));
		assertEquals("no data", out.getString("msg"));
		// A method name that the bean does not have is reported the same way as a thrown
		// exception.
		assertEquals("0", process("absent").getString("__error"));
	}
}
