/*
 * One page of track points: totalCount covers the whole query, and trkList holds this page's
 * points with time, coordinates and address.
 */
package cn.fennevel.bosike.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 轨迹点分页应答
 */
public class TrackBean {
	public int errCode;
	public Result result;

	@Override
	public String toString() {
		// Reports the size of trkList, or 0 when result is null.
		return "TrackBean{errCode=" + errCode + ", count=" + (result == null ? 0 : result.trkList.size()) + "}";
	}

	public static class Result {
		public int totalCount;
		public ArrayList<TrackDetail> trkList;

		public static class TrackDetail implements Serializable {
			public String termId;
			public String time;
			public double lat;
			public double lon;
			/** 逆地理编码得到的地址 */
			public String adress;
		}
	}
}
