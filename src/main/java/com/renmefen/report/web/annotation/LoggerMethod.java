package com.renmefen.report.web.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Runtime retention on methods lets LoggerAspect read this by reflection at call time.
 */
@Documented
@Target(ElementType.METHOD)
@Inherited
@Retention(RetentionPolicy.RUNTIME)
public @interface LoggerMethod {

    /**
     * 操作类型  分为 查询(select) 修改(update) 新增(add) 删除(delete) 校验（check）
     * 生成报表或者图形(make) 加入定时任务(pool) 导入(import) 导出（export）
     * @return
     */
    String logTType() default "select";

    /**
     * 菜单名
     * @return
     */
    String menu();


}
