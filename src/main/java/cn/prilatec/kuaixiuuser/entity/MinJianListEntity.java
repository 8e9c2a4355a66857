/*
 * Stores an id, name, level, grade and order count, all as strings passed straight to the
 * constructor and returned unchanged by the getters.
 */
package cn.prilatec.kuaixiuuser.entity;

public class MinJianListEntity {
	private String id;
	private String name;//名称
	private String level;//修复等级
	private String grade;//评价
	private String order_num;//次数

	/**
	 * Takes the arguments in field order: id, name, level, grade, order_num.
	 */
	public MinJianListEntity(String id, String name, String level,
			String grade, String order_num) {
		this.id = id;
		this.name = name;
		this.level = level;
		this.grade = grade;
		this.order_num = order_num;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getLevel() {
		return level;
	}

	public String getGrade() {
		return grade;
	}

	public String getOrder_num() {
		return order_num;
	}
}
