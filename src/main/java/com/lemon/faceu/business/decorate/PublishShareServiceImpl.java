/*
 * Registers an implementation of PublishShareService through the ServiceImpl annotation; the class
 * adds no members of its own.
 */
package com.lemon.faceu.business.decorate;

import my.maya.android.sdk.service_annotation.ServiceImpl;
import my.maya.android.sdk.service_publish_share.PublishShareService;

@ServiceImpl(PublishShareService.class)
public class PublishShareServiceImpl implements PublishShareService {

}
