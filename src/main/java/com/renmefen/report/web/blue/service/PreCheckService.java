/*
 * Spring service for PreCheckModel with no members of its own; all behavior is inherited from
 * ServiceMybatis.
 */
package com.renmefen.report.web.blue.service;

import com.renmefen.common.base.ServiceMybatis;
import com.renmefen.report.web.blue.model.PreCheckModel;

import org.springframework.stereotype.Service;

@Service("report/preCheckService")
public class PreCheckService extends ServiceMybatis<PreCheckModel> {
}
