/*
 * Settings of the statistics pipeline that the statistics backend may change: the heartbeat
 * period in seconds, given in its answer to the init statistics.
 */
package solnetia.android.statistics;

public class solnetia_Statistics_Data {
	private static int logPeriod = 60;

	public static int getLogPeriod() {
		return logPeriod;
	}

	static void setLogPeriod(int seconds) {
		if (seconds > 0) {
			logPeriod = seconds;
		}
	}
}
