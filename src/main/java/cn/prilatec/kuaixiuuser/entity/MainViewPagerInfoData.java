/*
 * An empty class with no fields or methods.
 */
package cn.prilatec.kuaixiuuser.entity;

public class MainViewPagerInfoData {
}
