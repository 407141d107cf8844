package cn.com.solvovex.bacchus.modules.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 自定义注解-用于标记js2androidcontroller中的组件处理类
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ComponentController {
    /**
     * 组件调用名
     */
    String value();
}
