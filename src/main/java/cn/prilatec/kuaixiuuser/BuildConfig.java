package cn.prilatec.kuaixiuuser;

public final class BuildConfig {
	
	public static final boolean DEBUG = true;
}
