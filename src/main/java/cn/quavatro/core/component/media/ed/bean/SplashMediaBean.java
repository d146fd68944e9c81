package cn.quavatro.core.component.media.ed.bean;

/**
 * INFO: 开屏广告数据
 */

public class SplashMediaBean extends EdBaseMediaBean{
}
