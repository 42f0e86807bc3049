/*
 * Returns a fixed package name and class name for the analytics module through instance getters;
 * neither value ever changes.
 */
package solnetia.android.channels.analyticsInfo;

public class solnetia_Channels_Info {
	
	private static final String PackageName = "solnetia.android.channels.Analytics";
	public String getPackageName(){
		return solnetia_Channels_Info.PackageName;
	}
	
	
	private static final String ClassName = "solnetia_Analytics";
	public String getClassName(){
		return solnetia_Channels_Info.ClassName;
	}
}
