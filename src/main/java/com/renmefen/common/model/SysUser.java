package com.renmefen.common.model;

/**
 * 门户的用户
 */
public class SysUser {
}
