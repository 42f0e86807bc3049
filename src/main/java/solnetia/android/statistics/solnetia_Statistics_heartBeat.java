/*
 * Runs a background loop that sends a heartbeat log every getLogPeriod() seconds while a running
 * flag is set; CreateStatisticsHeartBeat sets the flag and starts at most one thread, and
 * DestroyStatisticsHeartBeat clears it and ends that thread, so a later create runs only its own.
 */
package solnetia.android.statistics;

import solnetia.tools.android.logs.Logs;

/**
 * 实现 Runnable接口的线程。 作用：实现定时发送心跳日志。
 */
public class solnetia_Statistics_heartBeat implements Runnable{
	private volatile Thread mThread = null;
	private volatile boolean running = false;

	@Override
	public void run() {
		while(running && mThread == Thread.currentThread()){
			try{
				// The period is read again each round, and the loop waits before sending, so the
				// first heartbeat comes one full period after start.
				Thread.sleep(solnetia_Statistics_Data.getLogPeriod() * 1000);		//心跳间隔（秒），乘以1000转换成毫秒
				new solnetia_Statistics_Mode().sendHeartBeatLog();
			} catch (InterruptedException e) {
				e.printStackTrace();
				// 重新设置中断标志位
				Thread.currentThread().interrupt();
				Logs.i("info", "solnetia_Statistics_heartBeat is Interrupte error, e = " + e);
			}catch (Exception e){
				Logs.i("info", "solnetia_Statistics_heartBeat is error, e = " + e);
			}

		}
	}

	/**
	 * 创建埋点并开始发送心跳
	 */
	public void CreateStatisticsHeartBeat() {
		try{
			running = true;
			if (mThread == null) {
				// 开启线程，传入qjvxwemk_Statistics_heartBeat（the Runnable）
				mThread = new Thread(this);
				mThread.start();
				Logs.i("info", "solnetia_Statistics_heartBeat onCreate... ");
			}
		}catch (Exception e){
			Logs.e("info","solnetia_Statistics_heartBeat onCreate Exception ="+e);
		}

	}

	public void DestroyStatisticsHeartBeat(){
		Logs.i("info", "solnetia_Statistics_heartBeat onDestroy... ");
		// The sleeping thread is woken and ends at its next check; a heartbeat already past its
		// sleep may still be sent.
		running = false;
		if (mThread != null) {
			mThread.interrupt();
		}
		mThread = null;
	}
}
