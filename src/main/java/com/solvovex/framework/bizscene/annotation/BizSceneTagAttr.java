package com.solvovex.framework.bizscene.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @bizDesc 业务场景属性注解标签，标注在字段上，运行时可见
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface BizSceneTagAttr {

}
