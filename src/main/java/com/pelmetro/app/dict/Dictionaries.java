/*
 * Fixed lookup tables from integer codes to Chinese display labels for gender, marriage status,
 * driving years, car type and audit status, filled once by the static block when the class loads.
 */
package com.pelmetro.app.dict;

import java.util.LinkedHashMap;
import java.util.Map;

public class Dictionaries {

	/**
	 * LinkedHashMap keeps insertion order, so iteration yields codes 0, 1, 2 and so on in that
	 * order. The references are final, but entries can still be changed.
	 */
	public final static Map<Integer, String> genders = new LinkedHashMap<Integer, String>();
	public final static Map<Integer, String> marriageStatuses = new LinkedHashMap<Integer, String>();
	public final static Map<Integer, String> drivingYears = new LinkedHashMap<Integer, String>();
	public final static Map<Integer, String> carTypes = new LinkedHashMap<Integer, String>();
	public final static Map<Integer, String> auditStatuses = new LinkedHashMap<Integer,String>();

	static {
		genders.put(0, "未知");
		genders.put(1, "男");
		genders.put(2, "女");
		marriageStatuses.put(0, "未知");
		marriageStatuses.put(1, "单身");
		marriageStatuses.put(2, "恋爱");
		marriageStatuses.put(3, "结婚");
		drivingYears.put(0, "未知");
		drivingYears.put(1, "不到1年");
		drivingYears.put(2, "1-2年");
		drivingYears.put(3, "3-5年");
		drivingYears.put(4, "5-10年");
		drivingYears.put(5, "10年以上");
		carTypes.put(0, "未知");
		carTypes.put(1, "小型车");
		carTypes.put(2, "大型车");
		auditStatuses.put(0, "待审核");
		auditStatuses.put(1, "已同意");
		auditStatuses.put(2, "已拒绝");
		auditStatuses.put(3, "已取消");
	}
	
}
