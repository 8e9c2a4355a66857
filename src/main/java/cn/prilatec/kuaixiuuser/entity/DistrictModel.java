/*
 * Stores a district's id, its name and the id of its city, the lowest level under province and
 * city.
 */
package cn.prilatec.kuaixiuuser.entity;

public class DistrictModel {
	private String id;
	private String name;
	private String city_id;

	public DistrictModel(String id, String name, String city_id) {
		this.id = id;
		this.name = name;
		this.city_id = city_id;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getCity_id() {
		return city_id;
	}
}
