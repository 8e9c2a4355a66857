/*
 * Stores a name and an id; the constructor takes the name first.
 */
package cn.prilatec.kuaixiuuser.entity;

public class MinJianEntity {
	private String name;
	private String id;

	public MinJianEntity(String name, String id) {
		this.name = name;
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public String getId() {
		return id;
	}
}
