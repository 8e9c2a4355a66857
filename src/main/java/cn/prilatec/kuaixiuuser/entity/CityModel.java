/*
 * Holds a city's id and name with either its parent province id or its list of districts,
 * depending on which constructor built it; the value the chosen constructor does not set stays
 * null.
 */
package cn.prilatec.kuaixiuuser.entity;

import java.util.List;

public class CityModel {
	private String id;
	private String name;
	/**
	 * Null when the district-list constructor was used.
	 */
	private String res_province_id;
	private List<DistrictModel> districtList;

	public CityModel(String id, String name, String res_province_id) {
		this.id = id;
		this.name = name;
		this.res_province_id = res_province_id;
	}

	public CityModel(String id, String name, List<DistrictModel> districtList) {
		this.id = id;
		this.name = name;
		this.districtList = districtList;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getRes_province_id() {
		return res_province_id;
	}

	public List<DistrictModel> getDistrictList() {
		return districtList;
	}
}
