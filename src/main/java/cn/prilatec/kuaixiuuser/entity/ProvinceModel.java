/*
 * Top level of the province, city and district data: a province's id and name, with its city list
 * only when the three-argument constructor built it; otherwise getCityList returns null.
 */
package cn.prilatec.kuaixiuuser.entity;

import java.util.List;

public class ProvinceModel {
	private String id;
	private String name;
	private List<CityModel> cityList;

	public ProvinceModel(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public ProvinceModel(String id, String name, List<CityModel> cityList) {
		this.id = id;
		this.name = name;
		this.cityList = cityList;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public List<CityModel> getCityList() {
		return cityList;
	}
}
