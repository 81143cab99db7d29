/*
 * Serializable as a whole only because its TrackDetail and Target fields are Serializable too.
 */
package cn.fennevel.bosike.bean;

import java.io.Serializable;

/**
 * 打开轨迹详情时传递的查询条件
 */
public class MomentBean implements Serializable {
	public String mStartTIme;
	public String mEndTIme;
	public int totleCount;
	public TrackBean.Result.TrackDetail mDetail;
	public TargetBean.Result.Target target;
}
