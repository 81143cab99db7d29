/*
 * EventBus payload carrying one group id as a public field.
 */
package cn.fennevel.bosike.event;

/**
 * 选中分组后通知主界面切换当前分组
 */
public class GroudIdEvent {
	public String GroudId;

	public GroudIdEvent(String groudId) {
		GroudId = groudId;
	}
}
