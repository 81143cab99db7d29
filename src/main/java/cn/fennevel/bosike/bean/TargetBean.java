/*
 * Device list reply. Only the nested Target is Serializable, because single Targets are passed in
 * Intent extras, not the whole reply.
 */
package cn.fennevel.bosike.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 设备列表应答
 */
public class TargetBean {
	public int errCode;
	public Result result;

	public static class Result {
		public List<Target> targetInfoList;

		public static class Target implements Serializable {
			public String termId;
			public String name;

			public String getTermId() {
				return termId;
			}
		}
	}
}
