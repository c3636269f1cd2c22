package com.renmefen.report.web.blue.service;

import org.springframework.stereotype.Service;

@Service("report/approveService")
public class ApproveService {

	/**
	 * Empty body: calling this changes no status at all.
	 */
	public void updateStatus() {

	}

}
