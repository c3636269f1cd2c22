/*
 * Wraps every method annotated with LoggerMethod in around advice that writes an operation log
 * line before the method runs. When the report.open.businessLog property is true, it pairs each
 * parameter name with its argument and fetches the current user name from the portal service bean.
 * For the "select" operation type, it writes one line of the form user@@time@@menu@@JSON-params to
 * the logger named "secondLogger". The target is then run through proceed() and its result is
 * returned unchanged, whether or not a line was logged.
 */
package com.renmefen.report.web.Aspect;

import com.alibaba.fastjson.JSONObject;
import com.renmefen.common.service.PortalService;
import com.renmefen.common.utils.DateUtils;
import com.renmefen.common.utils.SpringContextHolder;
import com.renmefen.report.web.annotation.LoggerMethod;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.Signature;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * @Description:日志操作埋点
 */
@Aspect
@Component("LoggerAspect")
public class LoggerAspect {

    /**
     * Comes from the report.open.businessLog property and is unboxed on every call, so it decides
     * per invocation whether any logging work is done.
     */
    @Value("${report.open.businessLog}")
    private Boolean isOpen;
    /**
     * Fetched by the name "secondLogger" rather than by class, so these lines go wherever the
     * logging configuration routes that name; they are written at error level.
     */
    Logger logger = LoggerFactory.getLogger("secondLogger");

    /**
     * Matches any method carrying LoggerMethod; the empty body only gives the pointcut a name for
     * the advice below.
     */
    @Pointcut("@annotation(com.renmefen.report.web.annotation.LoggerMethod)")
    private void loggerMethod(){};

    @Around(value = "loggerMethod()")
    public Object aroundAdvice(ProceedingJoinPoint joinPoint) throws Throwable {
        Signature signature = joinPoint.getSignature();
        MethodSignature methodSignature = (MethodSignature)signature;
        Method method = methodSignature.getMethod();
        // Looks the method up again on the target's concrete class by name and parameter types, so
        // the annotation is read from the implementing class's declaration; getDeclaredMethod
        // throws NoSuchMethodException if that class only inherits the method.
        method = joinPoint.getTarget().getClass().getDeclaredMethod(signature.getName(), method.getParameterTypes());
        LoggerMethod loggerMethod = method.getAnnotation(LoggerMethod.class);
        if (isOpen){
            String menuName = loggerMethod.menu();
            Map<String, Object> params = new HashMap<>();
            // Names and arguments are paired by index; for example, query(String code, int page)
            // called with ("A1", 2) yields code→"A1" and page→2.
            String[] paramsName = methodSignature.getParameterNames();
            Object[] param = joinPoint.getArgs();
            for (int i = 0; i < paramsName.length; i++) {
                params.put(paramsName[i], param[i]);
            }

            // Looks the bean up by name on every call instead of injecting it.
            PortalService portalService = SpringContextHolder.getBean("portalServiceImpl");
            String userName = portalService.getPortalInfo("userName");
            String nowTime = DateUtils.getDateTime();
            //记录操作日志规则  用户名@@时间@@菜单名@@参数
            if (loggerMethod.logTType().equalsIgnoreCase("select")) {
                //1.查询进行日志输出
                logger.error(userName + "@@" + nowTime + "@@" + menuName + "@@" + JSONObject.toJSONString(params));
            }
            if (loggerMethod.logTType().equalsIgnoreCase("update")) {
                //2.修改进行日志输出


            }
            if (loggerMethod.logTType().equalsIgnoreCase("add")) {
                //3.新增进行日志输出


            }
            if (loggerMethod.logTType().equalsIgnoreCase("delete")) {
                //4.删除进行日志输出


            }
            if (loggerMethod.logTType().equalsIgnoreCase("check")) {
                //5.校验进行日志输出


            }
            if (loggerMethod.logTType().equalsIgnoreCase("make")) {
                //6.生成报表、图形进行日志输出


            }
            if (loggerMethod.logTType().equalsIgnoreCase("pool")) {
                //7.加入定时任务进行日志输出


            }
            if (loggerMethod.logTType().equalsIgnoreCase("import")) {
                //8.导入进行日志输出


            }
            if (loggerMethod.logTType().equalsIgnoreCase("export")) {
                //9.导出进行日志输出


            }

        }
        // Runs after any logging, so a line is already written even if the target then throws;
        // exceptions from the target propagate unchanged.
        return joinPoint.proceed();
    }

}
