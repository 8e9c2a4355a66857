/*
 * Plain holder for four text fields of a detail row: name, grade, pingdu and times. The count in
 * times is kept as a String too.
 */
package cn.prilatec.kuaixiuuser.entity;

public class MinJianDetialEntity {
	private String name;//名称
	private String grade;//修复等级
	private String pingdu;//单台评价
	private String times;//次数
	
	
	@Override
	public String toString() {
		return "MinJianDetialEntity [name=" + name + ", grade=" + grade
				+ ", pingdu=" + pingdu + ", times=" + times + "]";
	}
	/**
	 * Leaves all four fields null until the setters fill them.
	 */
	public MinJianDetialEntity() {
	}
	/**
	 * Takes its arguments in field order: name, grade, pingdu, times. All are String, so a swapped
	 * pair still compiles.
	 */
	public MinJianDetialEntity(String name, String grade, String pingdu,
			String times) {
		super();
		this.name = name;
		this.grade = grade;
		this.pingdu = pingdu;
		this.times = times;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getGrade() {
		return grade;
	}
	public void setGrade(String grade) {
		this.grade = grade;
	}
	public String getPingdu() {
		return pingdu;
	}
	public void setPingdu(String pingdu) {
		this.pingdu = pingdu;
	}
	public String getTimes() {
		return times;
	}
	public void setTimes(String times) {
		this.times = times;
	}
	
}
