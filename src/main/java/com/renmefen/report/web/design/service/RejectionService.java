/*
 * Stores and reads Rejection records through the inherited ServiceMybatis insert, select and
 * delete, and scopes the read to the logged-in user.
 */
package com.renmefen.report.web.design.service;

import com.renmefen.common.base.ServiceMybatis;
import com.renmefen.common.service.PortalService;
import com.renmefen.common.utils.SpringContextHolder;
import com.renmefen.report.web.design.model.Rejection;

import java.util.List;

import org.springframework.stereotype.Service;

@Service("report/rejectionService")
public class RejectionService extends ServiceMybatis<Rejection> {

    public int addRejectio(Rejection rejection) {
        int count = insert(rejection);
        return count;
    }
    
    public List<Rejection> getUserRejection(){
        Rejection rejection = new Rejection();
        // The user code is the only field this method sets on the probe, and it is the current
        // portal user name, so select works from that user.
        rejection.setUserCode(SpringContextHolder.<PortalService>getBean(
                "portalServiceImpl").getPortalInfo("userName"));
        return select(rejection);
    }

    public int delRejectio(Rejection rejection) {
        
        return delete(rejection);
    }
}
