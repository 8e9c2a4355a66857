/*
 * Stores the id, display name and level (province or city) of one area entry, none of which can
 * change after construction.
 */
package cn.prilatec.kuaixiuuser.entity;

public class AreaEntity {

	/**
	 * Tells whether an entry's id names a province or a city.
	 */
	public enum AreaType {
		PROVINCE, CITY
	}

	private String id;
	private String areaName;
	private AreaType areaType;

	public AreaEntity(String id, String areaName, AreaType areaType) {
		this.id = id;
		this.areaName = areaName;
		this.areaType = areaType;
	}

	public String getId() {
		return id;
	}

	public String getAreaName() {
		return areaName;
	}

	public AreaType getAreaType() {
		return areaType;
	}
}
