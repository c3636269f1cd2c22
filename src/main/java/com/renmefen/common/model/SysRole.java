package com.renmefen.common.model;

/**
 * 门户的角色
 */
public class SysRole {
}
