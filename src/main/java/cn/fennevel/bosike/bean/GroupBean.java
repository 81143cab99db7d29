/*
 * Holds only an empty nested Everygroup type with no fields.
 */
package cn.fennevel.bosike.bean;

/**
 * 分组信息
 */
public class GroupBean {

	public static class Everygroup {
	}
}
