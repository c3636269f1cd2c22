/*
 * Logs a fixed marker followed by the given job text at info level, and does nothing else.
 */
package com.renmefen.report.web.schedule.service;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("report/testservice")
public class TestService {
    Logger logger = LoggerFactory.getLogger(TestService.class);
    public void helloworld(String job){
        logger.info("--------------test-----------------"+job);
    }
}
