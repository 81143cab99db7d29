/*
 * Gson target for a day's trips: errCode, errMsg and a result holding the list of trips, each with
 * start and end time strings and a mileage.
 */
package cn.fennevel.bosike.bean;

import java.util.List;

/**
 * 一天的行程应答
 */
public class DayInfoBean {
	private int errCode;
	private String errMsg;
	private ResultBean result;

	public int getErrCode() {
		return errCode;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public ResultBean getResult() {
		return result;
	}

	public static class ResultBean {
		private List<TravelListBean> travelList;

		public List<TravelListBean> getTravelList() {
			return travelList;
		}

		public static class TravelListBean {
			public String startTime;
			public String endTime;
			public double mileage;
		}
	}
}
