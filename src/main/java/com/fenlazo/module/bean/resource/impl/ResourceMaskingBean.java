package com.fenlazo.module.bean.resource.impl;

import com.fenlazo.module.bean.resource.ResourceBean;

/**
 *  蒙版
 */
public class ResourceMaskingBean extends ResourceBean {
}
